/*
 * Offers a spinner of the current config's simulated keys and stores the chosen key's first
 * protocol byte in the shared device's bindEvent flags. keyNames and keyCodes are filled in the
 * same loop, so spinner position i matches keyCodes index i. The constructor preselects the entry
 * whose code equals the flags already stored.
 */
package app.minenex;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import com.ixvivel.game.R;
import com.ixvivel.game.util.DeviceManager;
import com.ixvivel.game.util.Device;

import java.util.ArrayList;

public final class SingleTouchFireSimulatorView extends RelativeLayout
{
    /**
     * The same object as globalState.device.bindEvent, so writing flags changes the shared device
     * directly.
     */
    public final KeyMappingItem fireSettings;
    public final ArrayList<Integer> keyCodes = new ArrayList<>();

    public SingleTouchFireSimulatorView(Context context)
    {
        super(context);

        LayoutInflater.from(context).inflate(R.layout.floatview_property_key_singletouch_fire_simulator, this);

        DeviceManager globalState = DeviceManager.getInstance();
        fireSettings = globalState.device.bindEvent;

        Device.DeviceConfig config = globalState.getConfig();

        ArrayList<String> keyNames = new ArrayList<>();
        for (String name: config.getKeyNames())
        {
            if (config.isSimulated(name))
            {
                keyNames.add(config.getLabel(name));
                // Only the first protocol key is used, narrowed to a byte and widened back to int.
                // A value of 200 therefore becomes -56, and the flags are compared against these
                // signed values.
                keyCodes.add((int) config.getProtocolKeyList(name).get(0).byteValue());
            }
        }

        Spinner spinner = findViewById(R.id.simulator_key_spinner);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(context, R.layout.settings_spinner_item, R.id.text, keyNames);
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                spinner.setSelection(position);
                fireSettings.flags = keyCodes.get(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });
        // Picks the first matching entry. For example, flags 5 with codes [3, 5] selects position
        // 1. If nothing matches, the spinner's default selection is left as it is.
        for (int i = 0; i < keyCodes.size(); ++ i)
        {
            if (keyCodes.get(i) == fireSettings.flags)
            {
                spinner.setSelection(i);
                break;
            }
        }
    }

    @Override
    public void onAttachedToWindow()
    {
        super.onAttachedToWindow();
    }

    @Override
    public void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
    }
}
