package com.ixvivel.game.device;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.ixvivel.game.util.AppUtils;

import java.io.File;

import com.ixvivel.game.device.MouseSettingsActivity.PositionFrame.MouseSettingsFocusListener;

import app.ota.gatt.OtaSession;
import task.OtaErrorTask;
import wch.OtaConfig;

/**
 * taskId selects the work. 0 starts WCH OTA on a file, 1 focuses an edit field for
 * MouseSettingsActivity, and any other value does the same from a focus listener. The three fields
 * are cast per id.
 */
public final class UiTaskRunnable implements Runnable {
    public final Object first;
    public final Object second;
    public final Object third;
    public final int taskId;

    public UiTaskRunnable(Object first, Object second, Object third, int taskId) {
        this.taskId = taskId;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override
    public final void run() {
        switch (taskId) {
            case 0: {
                FileResultHandler handler = (FileResultHandler) this.first;
                OtaSession session = (OtaSession) this.second;
                File file = (File) this.third;
                try {
                    // The config is read inside the try, so a failing getConfig also reaches the
                    // error path.
                    OtaConfig config = session.getConfig();
                    AppUtils.logLong("WCH OTA: " + config);
                    session.startOta(file, config, new OtaCompletionCallback(handler, session));
                } catch (Exception exception) {
                    AppUtils.logLong("dfu error: " + exception);
                    // The error task (code 1) is posted to the owner's handler rather than run
                    // here.
                    handler.callback.outer.handler.post(new OtaErrorTask(1, handler, session));
                }
                return;
            }
            case 1: {
                MouseSettingsActivity activity = (MouseSettingsActivity) this.first;
                InputClient inputClient = (InputClient) this.second;
                EditText editText = (EditText) this.third;
                // Only portrait needs the keyboard shown explicitly
                if (inputClient.getRotatedHeight() > inputClient.getRotatedWidth()) {
                    // In portrait, a missing input method manager means the field gets no focus at
                    // all.
                    InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        editText.requestFocus();
                        imm.showSoftInput(editText, 0);
                    }
                } else {
                    // In landscape, or when the sizes are equal, only focus is requested and no
                    // keyboard is forced.
                    editText.requestFocus();
                }
                return;
            }
            default: {
                MouseSettingsFocusListener listener = (MouseSettingsFocusListener) this.first;
                InputClient inputClient = (InputClient) this.second;
                EditText editText = (EditText) this.third;
                // Same portrait rule as task 1, with the context taken from the listener's owner.
                if (inputClient.getRotatedHeight() > inputClient.getRotatedWidth()) {
                    InputMethodManager imm = (InputMethodManager) listener.outer.context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        editText.requestFocus();
                        imm.showSoftInput(editText, 0);
                    }
                } else {
                    editText.requestFocus();
                }
                return;
            }
        }
    }
}
