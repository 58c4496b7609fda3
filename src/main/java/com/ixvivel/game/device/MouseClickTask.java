/*
 * Polls the cursor position on a timer and hands it to the overlay. Under the client's timerLock,
 * it acts only when the client is connected, the client's own mouseConnected flag is false, and
 * Device reports a mouse. It sends a zero-movement MouseInputEvent, either through the client's
 * transport in activate mode or through DeviceInputManager otherwise. It then takes x and y from
 * the reply and queues an InputClient.OverlayTask on AsyncTask's serial executor.
 */
package com.ixvivel.game.device;

import android.os.AsyncTask;

import app.detect.DeviceInputManager;
import app.shared.Message2;
import shared.MouseInputEvent;
import app.transport.TransportSelector;

import com.ixvivel.game.util.AppUtils;
import com.ixvivel.game.util.Device;

import java.util.TimerTask;

public final class MouseClickTask extends TimerTask {
    public final InputClient client;

    @Override
    public final void run() {
        // Holding timerLock keeps a run from overlapping any other code that locks the same object
        // on the client.
        synchronized(this.client.timerLock) {
            if(!this.client.mouseConnected && this.client.isConnected() && Device.getInstance().mouseConnected) {
                try {
                    Message2 response;
                    if(this.client.isActivateMode()) {
                        TransportSelector transport = this.client.transport;
                        MouseInputEvent request = new MouseInputEvent(0.0f, 0.0f);
                        // transport.lock makes sure that only one request at a time uses the
                        // shared transport.
                        synchronized(transport.lock) {
                            response = transport.transport.request(request);
                        }
                    } else {
                        response = DeviceInputManager.getInstance().dispatchCommand(new MouseInputEvent(0.0f, 0.0f));
                    }
                    // A reply that is not a MouseInputEvent throws ClassCastException here, and
                    // the catch below logs it.
                    final MouseInputEvent structInputEventMouse = (MouseInputEvent)response;
                    // The boolean given to OverlayTask is the inverse of useOverlay, so the two
                    // branches differ only in that flag.
                    if(this.client.overlay.useOverlay) {
                        new InputClient.OverlayTask(this.client, false, structInputEventMouse.x, structInputEventMouse.y).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, new Void[0]);
                        return;
                    }
                    new InputClient.OverlayTask(this.client, true, structInputEventMouse.x, structInputEventMouse.y).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, new Void[0]);
                }
                catch(Exception ex) {
                    // Catching every exception keeps the Timer thread alive, since an exception
                    // escaping a TimerTask would stop all of that timer's later runs.
                    AppUtils.logException("mouse exception", ex);
                }
            }
        }
    }

    public MouseClickTask(InputClient client) {
        super();
        this.client = client;
    }
}
