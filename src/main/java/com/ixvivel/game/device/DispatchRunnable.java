package com.ixvivel.game.device;

import android.graphics.Bitmap;

import com.ixvivel.input.EventHub;

import app.ota.service.DfuServiceHost;
import androidx.core.app.NotificationCompat;
import melnozo.TouchSimulator;

/**
 * taskId selects the work. 0 means OTA finished, 1 means a notification icon is ready, and any
 * other value is a simulator key down. first and second must match the types cast for that id.
 */
public final class DispatchRunnable implements Runnable {
    public final int taskId;
    public final Object first;
    public final Object second;

    public DispatchRunnable(int taskId, Object first, Object second) {
        this.taskId = taskId;
        this.first = first;
        this.second = second;
    }

    @Override
    public final void run() {
        switch (taskId) {
            case 0: {
                // Update finished: release the service and clear the updating state
                OtaCompletionCallback completion = (OtaCompletionCallback) this.first;
                // A failing stop is ignored so the updating flag is always cleared.
                try {
                    DfuServiceHost.getInstance().stop();
                } catch (Exception exception) {
                }
                completion.ota.callback.outer.setUpdating(false);
                return;
            }
            case 1: {
                NotificationService.BitmapCallback cb = (NotificationService.BitmapCallback) this.first;
                android.graphics.Bitmap bitmap = (android.graphics.Bitmap) this.second;
                NotificationCompat.Builder builder = cb.outer.notificationBuilder;
                // A null builder means the icon was already applied. Only the first bitmap starts
                // the foreground notification.
                if (builder != null) {
                    builder.setLargeIcon(bitmap);
                    NotificationService service = cb.outer;
                    service.startForeground(1, service.notificationBuilder.build());
                    // Clearing the builder keeps later bitmaps from calling startForeground again.
                    cb.outer.notificationBuilder = null;
                }
                return;
            }
            default: {
                TouchSimulator simulator = (TouchSimulator) this.first;
                TouchSimulator.TouchPointer pointer = (TouchSimulator.TouchPointer) this.second;
                synchronized (simulator.lock) {
                    // pointerId is narrowed to a byte, so only its low 8 bits reach the event hub.
                    EventHub.event_hub_touch_event(pointer.device, (byte) pointer.pointerId, (byte) 0, 0, 0, simulator);
                }
                // The payload puts pointerId in the high 16 bits and device in the low 16. For
                // example, pointer 2 and device 5 give 0x20005 (131077).
                simulator.server.sendBroadcast("com.ixvivel.input.api.action.SIMULATOR_KEY_DOWN", (pointer.pointerId << 16) | pointer.device, null);
                return;
            }
        }
    }
}
