/*
 * Overlay panel for naming and saving a mapping configuration. The constructor inflates the layout
 * and looks up the stored config for the current config name, device and game. It prefills the
 * title from that config unless a new one is being made. Each button gets a listener that holds
 * this view and works on its public fields, such as titleEdit, coverLayout and hintLayout. close
 * broadcasts the outcome and removes the guide overlay; the back key calls it as a cancel.
 */
package app.minenex;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvivel.game.R;
import com.ixvivel.game.device.MouseConfig;
import com.ixvivel.game.floatview.GameConfig;
import com.ixvivel.game.util.DeviceManager;

import java.util.ArrayList;

public final class SaveConfigView extends RelativeLayout {
    public final Context context;
    public final EditText titleEdit;
    public final Handler callback;
    public final RelativeLayout coverLayout;
    public final RelativeLayout hintLayout;
    /**
     * Result of resolveConfig; its second element is shown as the title. It may be null, in which
     * case the title keeps its inflated text.
     */
    public Pair<Integer,String> savedConfig;
    public boolean isNewConfig;
    public ArrayList<MouseConfig> entries;
    /**
     * Starts false; its current value is sent as the close extra of the broadcast in close.
     */
    public boolean closeRequested = false;

    public SaveConfigView(Context context, boolean isNewConfig, BigFloatView.ConfigHandler handler) {
        super(context);
        this.context = context;
        this.isNewConfig = isNewConfig;

        callback = handler;
        LayoutInflater.from(context).inflate(R.layout.floatview_layout_save_config, this);
        titleEdit = findViewById(R.id.edit_title);
        DeviceManager deviceManager = DeviceManager.getInstance();
        DbManager db = DbManager.getInstance();
        final String gmName = GameConfig.getInstance().currentName;
        savedConfig = db.resolveConfig(deviceManager.getConfigName(), deviceManager.getDeviceName(), gmName);
        // A new config starts with an empty title; otherwise the resolved name is shown when there
        // is one.
        if (this.isNewConfig) {
            titleEdit.setText("");
        } else if (savedConfig != null) {
            titleEdit.setText(savedConfig.second);
        }

        Button clear = findViewById(R.id.btn_clear_text);
        clear.setOnClickListener(new ClearTextListener(this));
        TextView cancelAdd = findViewById(R.id.tv_cancel);
        cancelAdd.setOnClickListener(new ShowAddClickListener(this));
        TextView okAdd = findViewById(R.id.tv_ok);
        okAdd.setOnClickListener(new ApplyClickListener(this));
        TextView cancelEdit = findViewById(R.id.tv_cancel_2);
        cancelEdit.setOnClickListener(new HideClickListener(this));
        TextView okEdit = findViewById(R.id.tv_ok_2);
        okEdit.setOnClickListener(new SaveClickListener(this));
        TextView cancelHint = findViewById(R.id.tv_cancel_3);
        cancelHint.setOnClickListener(new ShowEditClickListener(this));
        TextView okHint = findViewById(R.id.tv_ok_3);
        okHint.setOnClickListener(new HintCloseListener(this));

        // HintCloseListener reads hintLayout only when clicked, so assigning it after the listener
        // is attached still sets it before any click can use it.
        coverLayout = findViewById(R.id.cover_layout);
        hintLayout = findViewById(R.id.hint_layout);
    }

    /**
     * With cancel true the handler message is skipped. The broadcast is sent either way, carrying
     * both flags. Any guide overlay held by OverlayManager is removed and its reference cleared,
     * so a repeated call has nothing more to remove there.
     */
    public final void close(boolean cancel) {
        if (!cancel && callback != null) {
            callback.sendEmptyMessage(0);
        }
        Intent intent = new Intent("com.ixvivel.game.floatview.FloatViewSaveConfig");
        intent.putExtra("close", closeRequested);
        intent.putExtra("cancel", cancel);
        context.sendBroadcast(intent);
        OverlayManager om = OverlayManager.getInstance();
        if (om.guideHolder != null) {
            om.removeOverlayView(om.guideHolder);
            om.guideHolder = null;
        }
    }

    @Override
    public final boolean dispatchKeyEvent(KeyEvent event) {
        // Back is consumed on both down and up, but close(true) runs only on ACTION_UP, so one
        // press closes once.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                close(true);
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

}
