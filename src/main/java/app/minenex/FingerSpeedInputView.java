package app.minenex;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvivel.game.R;
import com.ixvivel.game.util.DeviceManager;

final public class FingerSpeedInputView extends RelativeLayout {
    public EditText input;
    public Context context;

    public FingerSpeedInputView(Context context) {
        super(context);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.floatview_layout_finger_speed_input, this);
        input = (EditText) findViewById(R.id.edit_title);
        ((Button) findViewById(R.id.btn_clear_text)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                input.setText("");
            }
        });
        ((TextView) findViewById(R.id.tv_cancel)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                teardown();
            }
        });
        ((TextView) findViewById(R.id.tv_ok)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String speed = input.getText().toString();
                // Blank input keeps the view open. Zero or negative values close it without
                // storing anything.
                if (speed != null && !TextUtils.isEmpty(speed.trim())) {
                    int speedInt = Integer.valueOf(speed.trim());
                    if (speedInt > 0) {
                        // Stored as ten times the input: 5 becomes 50. The broadcast follows, so
                        // receivers see the new value.
                        DeviceManager.getInstance().device.fingerSpeed = speedInt * 10;
                        Intent intent = new Intent("com.ixvivel.game.floatview.FloatViewPropertyFingerSpeedInput");
                        FingerSpeedInputView.this.context.sendBroadcast(intent);
                    }
                    teardown();
                }
            }
        });
    }

    /**
     * Removes the manager's current fullscreen view, if any, and clears the fullscreen view and
     * edgeParams together.
     */
    private void teardown() {
        OverlayManager manager = OverlayManager.getInstance();
        FingerSpeedInputView fslv = manager.fullscreenView;
        if (fslv != null) {
            manager.removeOverlayView(fslv);
            manager.fullscreenView = null;
            manager.edgeParams = null;
        }
    }

    @Override
    public final boolean dispatchKeyEvent(KeyEvent event) {
        // Back is consumed on both down and up so it goes no further. Closing only on up means one
        // press tears down once.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                teardown();
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }
}
