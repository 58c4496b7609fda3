/*
 * Builds the mouse function panel. A function spinner maps each position to a byte code that is
 * stored in device.slotFlag. Code 9 reveals a CPI slider and code 12 an assist spinner, and both
 * of those write device.slotLimit. The CPI range and step come from the first device config that
 * reports isMouse. The two sub-layouts get their visibility once at build time and again on each
 * function selection.
 */
package app.minenex;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import com.ixvivel.game.R;
import com.ixvivel.game.util.Device;
import com.ixvivel.game.util.DeviceManager;

import java.util.ArrayList;

public final class MouseFunctionView extends RelativeLayout {
    public MouseFunctionView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.floatview_property_key_singletouch_mouse_function, this);

        final DeviceManager deviceManager = DeviceManager.getInstance();

        final Resources res = this.getResources();

        final ArrayList<String> functionArrayValue = new ArrayList<>();
        final ArrayList<Byte> functionArrayKey = new ArrayList<>();

        // The first mouse config found is used; any later ones are ignored.
        Device.DeviceConfig[] allDeviceConfigs = Device.getInstance().configs;
        Device.DeviceConfig mouseConfig = null;
        for(Device.DeviceConfig config : allDeviceConfigs) {
            if(config.isMouse()) {
                mouseConfig = config;
                break;
            }
        }
        int[] cpiRange = mouseConfig.getCpiRange();

        int cpiStep = mouseConfig.getCpiStep();
        int currentSlotLimit = deviceManager.device.slotLimit;
        // The stored limit is clamped into the CPI range only for the slider's start;
        // device.slotLimit itself is not changed here. With a range of 400 to 16000, a limit of 50
        // starts at 400.
        int min_cpi = cpiRange[0];
        if (currentSlotLimit < min_cpi) {
            currentSlotLimit = min_cpi;
        }
        int max_cpi = cpiRange[1];
        if (currentSlotLimit > max_cpi) {
            currentSlotLimit = max_cpi;
        }

        /*
         * cpi선택
         */
        final View resolutionLayout = findViewById(R.id.ll_mouse_function_resolution);
        // The slider runs in step units: a range of 400 to 16000 with step 100 gives 4 to 160, and
        // a start of 850 gives 8 by integer division. ResolutionCallback multiplies back by the
        // step.
        new ValueSliderView(findViewById(R.id.mouse_function_resolution_seekbar), cpiRange[0] / cpiStep, cpiRange[1] / cpiStep, currentSlotLimit / cpiStep, 0, new ResolutionCallback(deviceManager, cpiStep));

        /*
         * assist selection
         */
        final View assistLayout = findViewById(R.id.ll_mouse_function_choose_assist);
        Spinner assistSpinner = (Spinner) findViewById(R.id.mouse_function_choose_assist);
        assistSpinner.setOnItemSelectedListener(new AssistSelectListener(deviceManager));

        final ArrayList<String> assistedSelectedArray = new ArrayList<>();
        assistedSelectedArray.add(res.getString(R.string.mouse_intensity_value1));
        assistedSelectedArray.add(res.getString(R.string.mouse_intensity_value2));
        assistedSelectedArray.add(res.getString(R.string.mouse_intensity_value3));
        assistedSelectedArray.add(res.getString(R.string.mouse_intensity_value4));
        assistedSelectedArray.add(res.getString(R.string.mouse_intensity_value5));

        ArrayAdapter<String> adapter = new ArrayAdapter<>(context, R.layout.settings_spinner_item, R.id.text, assistedSelectedArray);

        assistSpinner.setAdapter(adapter);
        // The modulo keeps the index within the five entries: a slotLimit of 800 selects position
        // 0, and one of 7 selects position 2.
        assistSpinner.setSelection(deviceManager.device.slotLimit % assistedSelectedArray.size());

        // Labels and codes sit in parallel lists in the same order, so spinner position i stands
        // for functionArrayKey.get(i). The codes are not in numeric order; position 4, for
        // example, holds code 10.
        functionArrayValue.add(res.getString(R.string.no_config));
        functionArrayKey.add((byte) 0);
        functionArrayValue.add(res.getString(R.string.mouse_key_mapping_function_toggle_cpi));
        functionArrayKey.add((byte) 1);
        functionArrayValue.add(res.getString(R.string.mouse_key_mapping_function_next_cpi));
        functionArrayKey.add((byte) 2);
        functionArrayValue.add(res.getString(R.string.mouse_key_mapping_function_previous_cpi));
        functionArrayKey.add((byte) 3);
        functionArrayValue.add(res.getString(R.string.property_setting_mouse_function_next_step_cpi));
        functionArrayKey.add((byte) 10);
        functionArrayValue.add(res.getString(R.string.property_setting_mouse_function_previous_step_cpi));
        functionArrayKey.add((byte) 11);
        functionArrayValue.add(res.getString(R.string.mouse_key_mapping_function_toggle_assist));
        functionArrayKey.add((byte) 4);
        functionArrayValue.add(res.getString(R.string.mouse_key_mapping_function_choose_assist));
        functionArrayKey.add((byte) 12);
        functionArrayValue.add(res.getString(R.string.mouse_key_mapping_function_next_assist));
        functionArrayKey.add((byte) 5);
        functionArrayValue.add(res.getString(R.string.mouse_key_mapping_function_previous_assist));
        functionArrayKey.add((byte) 6);
        functionArrayValue.add(res.getString(R.string.mouse_key_mapping_function_press_cpi));
        functionArrayKey.add((byte) 9);

        Spinner functionSpinner = (Spinner) findViewById(R.id.function_spinner);
        functionSpinner.setAdapter(new ArrayAdapter<>(context, R.layout.settings_spinner_item, R.id.text, functionArrayValue));

        functionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapter, View view, int i, long l) {
                // Each selection stores the code, then shows the resolution layout only for 9 and
                // the assist layout only for 12.
                deviceManager.device.slotFlag = functionArrayKey.get(i).byteValue();
                if (functionArrayKey.get(i).byteValue() == (byte) 9) {
                    resolutionLayout.setVisibility(View.VISIBLE);
                } else {
                    resolutionLayout.setVisibility(View.GONE);
                }
                if (functionArrayKey.get(i).byteValue() == (byte) 12) {
                    assistLayout.setVisibility(View.VISIBLE);
                } else {
                    assistLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        // Selects the first position whose code equals slotFlag. If no code matches, the spinner
        // stays at position 0, and once that position reaches the listener, slotFlag becomes 0.
        for (int i = 0; i < functionArrayKey.size(); i++) {
            byte function = functionArrayKey.get(i);
            if (function == deviceManager.device.slotFlag) {
                functionSpinner.setSelection(i);
                break;
            }
        }
        // A zero flag already matches position 0 in the loop above; this repeats that choice.
        if (deviceManager.device.slotFlag == 0) {
            functionSpinner.setSelection(0);
        }

        // Visibility is set from the current position here too, so the layouts match the selection
        // when the view is built rather than depending on when the listener first fires.
        if (functionArrayKey.get(functionSpinner.getSelectedItemPosition()) == (byte) 9) {
            resolutionLayout.setVisibility(View.VISIBLE);
        } else {
            resolutionLayout.setVisibility(View.GONE);
        }
        if (functionArrayKey.get(functionSpinner.getSelectedItemPosition()) == (byte) 12) {
            assistLayout.setVisibility(View.VISIBLE);
        } else {
            assistLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Converts between slider positions and CPI values: position 8 with step 100 shows "800" and
     * stores 800 in slotLimit. The tag argument is not used.
     */
    static final class ResolutionCallback implements ValueSliderView.ValueCallback {
        private final DeviceManager deviceManager;
        private final int cpiStep;

        ResolutionCallback(DeviceManager deviceManager, int cpiStep) {
            this.deviceManager = deviceManager;
            this.cpiStep = cpiStep;
        }

        @Override
        public final String formatValue(int value) {
            return String.valueOf(value * cpiStep);
        }

        @Override
        public final void onValueChanged(int value, int tag) {
            this.deviceManager.device.slotLimit = value * this.cpiStep;
        }
    }

    /**
     * Stores the chosen assist position directly as slotLimit, the same field the CPI slider
     * writes, so the field holds whichever was set last.
     */
    static final class AssistSelectListener implements AdapterView.OnItemSelectedListener {
        private final DeviceManager deviceManager;

        AssistSelectListener(DeviceManager deviceManager) {
            this.deviceManager = deviceManager;
        }

        @Override
        public final void onItemSelected(AdapterView<?> adapterView, View view, int i, long j) {
            this.deviceManager.device.slotLimit = i;
        }

        @Override
        public final void onNothingSelected(AdapterView<?> adapterView) {
        }
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    public final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }
}
