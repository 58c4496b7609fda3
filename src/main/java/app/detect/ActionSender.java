package app.detect;

import android.content.Context;

/** Sends the device actions that the app handles (HANDLE_ACTION) through the app's context. */
public final class ActionSender {
    public final Context context;

    public ActionSender(Context context) {
        this.context = context;
    }
}
