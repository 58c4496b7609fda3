/*
 * Builds one on-screen key cell of a given pixel size from a layout, showing a key label, an
 * optional description and a paused badge. The label text and its color come from KeyUtils for the
 * DeviceConfig passed in. The key's own color is remembered so setPressed can switch to the accent
 * color while pressed and restore it on release. shape chooses between two sets of background
 * drawables, which setShape applies and setPressed reuses, and setPaused swaps the label for the
 * paused badge.
 */
package app.minenex;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvivel.game.R;
import com.ixvivel.game.util.Device;
import com.ixvivel.game.util.KeyUtils;

public final class SimulatorKeyView extends RelativeLayout
{

    /**
     * Only forwarded to KeyUtils in setText, which looks up the label and color for a key name
     * against it.
     */
    public final Device.DeviceConfig deviceConfig;
    public final TextView pausedText;
    public String keyName;
    public final TextView descText;
    public int deviceId;
    public final TextView keyText;
    /**
     * 0 selects the simulator_key_bg drawables and any other value selects the rect variants;
     * setPressed reads it, so setShape should run before the key is pressed.
     */
    public int shape;
    public final int pressedTextColor;
    public final int normalTextColor;
    /**
     * The color restored on release; it starts as normalTextColor and is replaced by the KeyUtils
     * color each time setText runs.
     */
    private int keyTextColor;
    public final RelativeLayout rootLayout;

    public SimulatorKeyView(Context context, Device.DeviceConfig config, int width, int height)
    {
        super(context);
        this.keyName = "";
        // -1 marks that no device is assigned until setDeviceId is called, and keyName starts
        // empty rather than null.
        this.deviceId = -1;
        this.shape = 0;
        this.deviceConfig = config;

        LayoutInflater.from(context).inflate(R.layout.floatview_simulator, this);
        this.keyText = findViewById(R.id.tv_key);
        this.descText = findViewById(R.id.ic_desc);
        this.pausedText = findViewById(R.id.tv_paused);
        this.rootLayout = findViewById(R.id.root_layout);

        // The inner root child is resized, not this view itself, so the drawn cell is exactly
        // width by height pixels whatever params the parent gives this view.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) this.rootLayout.getLayoutParams();
        params.width = width;
        params.height = height;
        this.rootLayout.setLayoutParams(params);

        // The layout's text color is captured before setText applies any key-specific color.
        // setPressed restores the key's current color on release, which starts as this color.
        normalTextColor = this.keyText.getCurrentTextColor();
        keyTextColor = normalTextColor;
        pressedTextColor = context.getResources().getColor(R.color.colorAccent);
    }

    public int getDeviceId()
    {
        return this.deviceId;
    }

    public String getKeyName()
    {
        return this.keyName;
    }

    public void setDesc(String desc)
    {
        if (this.descText != null)
        {
            // The text is cleared as well because setPaused decides whether to show the
            // description by checking whether its text is empty.
            if (TextUtils.isEmpty(desc))
            {
                this.descText.setVisibility(GONE);
                this.descText.setText("");
            }
            else
            {
                this.descText.setVisibility(VISIBLE);
                this.descText.setText(desc);
            }
        }
    }

    public void setDeviceId(int deviceId)
    {
        this.deviceId = deviceId;
    }

    public void setPaused(boolean paused)
    {
        this.pausedText.setVisibility(paused ? VISIBLE : GONE);
        this.keyText.setVisibility(paused ? GONE : VISIBLE);
        // On unpause the description comes back only if it holds text, so one hidden by setDesc
        // stays hidden.
        this.descText.setVisibility(paused || TextUtils.isEmpty(this.descText.getText()) ? GONE : VISIBLE);
    }

    @Override
    public void setPressed(boolean pressed)
    {
        int resId;

        if (pressed)
        {
            // The pressed color and background overwrite the current ones without saving them;
            // release restores keyTextColor and the shape's normal drawable, not any background
            // set by other code.
            this.keyText.setTextColor(this.pressedTextColor);

            if (shape == 0)
                resId = R.drawable.simulator_key_bg_pressed;
            else
                resId = R.drawable.simulator_key_rect_bg_pressed;

            this.rootLayout.setBackgroundResource(resId);
        }
        else
        {
            this.keyText.setTextColor(this.keyTextColor);

            if (shape == 0)
                resId = R.drawable.simulator_key_bg;
            else
                resId = R.drawable.simulator_key_rect_bg;

            this.rootLayout.setBackgroundResource(resId);
        }
    }

    public void setShape(int shape)
    {
        this.shape = shape;
        int resId;

        // The paused badge background also follows the shape, so pausing a key shows a badge drawn
        // for the same shape.
        if (shape == 0)
        {
            resId = R.drawable.simulator_key_bg;
            this.rootLayout.setBackgroundResource(resId);
            this.pausedText.setBackgroundResource(R.drawable.simulator_paused_bg);
        }
        else
        {
            resId = R.drawable.simulator_key_rect_bg;
            this.rootLayout.setBackgroundResource(resId);
            this.pausedText.setBackgroundResource(R.drawable.simulator_paused_rect_bg);
        }
    }

    public void setText(String keyName)
    {
        if (this.keyText != null)
        {
            String text = KeyUtils.getKeyLabel(this.deviceConfig, keyName);
            this.keyText.setText(text);
            // getColor receives the label's current color as its base, so the stored color depends
            // on what the label shows at the moment of the call.
            this.keyTextColor = KeyUtils.getColor(this.keyText.getCurrentTextColor(), this.deviceConfig, keyName);
            this.keyText.setTextColor(this.keyTextColor);
        }
        // keyName is stored even when keyText is null, so getKeyName still reports the last
        // requested key.
        this.keyName = keyName;
    }
}
