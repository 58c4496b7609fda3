/*
 * Runnable whose work is picked by kind. Kind 0 gives focus to an edit field and, when the rotated
 * height exceeds the rotated width, also opens the soft keyboard for it. Any other kind starts a
 * new thread that runs a UiTaskRunnable built from an OTA callback, a transfer and a file.
 */
package com.ixvivel.game.device;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.io.File;

public final class FocusRunnable implements Runnable {
    public final int kind;
    public final Object source;
    public final Object target;
    public final Object third;

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                DeviceListPanel.FocusHideListener listener = ((DeviceListPanel.FocusHideListener) this.source);
                InputClient listAdapter = (InputClient) this.target;
                EditText editText = (EditText) this.third;

                // Only bring up the keyboard in portrait orientation
                if (listAdapter.getRotatedHeight() > listAdapter.getRotatedWidth()) {
                    InputMethodManager imm = (InputMethodManager) listener.outer.outer.outer.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    // If no input method service is returned, this branch neither focuses the
                    // field nor shows the keyboard.
                    if (imm != null) {
                        editText.requestFocus();
                        imm.showSoftInput(editText, 0);
                    }
                } else {
                    editText.requestFocus();
                }
                break;
            }
            default: {
                OtaListener callback = ((OtaListener) this.source);
                UsbDevice2.OtaTransfer transfer = ((UsbDevice2.OtaTransfer) this.target);
                // The transfer work runs on a fresh thread, not on the caller's thread.
                new Thread(new UiTaskRunnable(callback, transfer, (File) this.third, 0)).start();
                break;
            }
        }
    }

    /**
     * Unlike the dialog listeners here, kind is the last argument, after the three objects.
     */
    public FocusRunnable(Object obj, Object obj2, Object obj3, int type) {
        this.kind = type;
        this.source = obj;
        this.target = obj2;
        this.third = obj3;
    }
}
