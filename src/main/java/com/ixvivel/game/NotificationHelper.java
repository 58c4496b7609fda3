/*
 * Static one-line wrappers, each forwarding to a single platform call on notifications,
 * notification actions or icons, with no null or version checks of their own.
 */
package com.ixvivel.game;

import android.app.Notification;
import android.app.Person;
import android.graphics.drawable.Icon;
import android.net.Uri;

public final class NotificationHelper {

    public static Uri getIconUri(Icon icon) {
        return icon.getUri();
    }

    public static void addPerson(Notification.Builder builder, Person person) {
        builder.addPerson(person);
    }

    public static void setActionSemantic(Notification.Action.Builder builder, int action) {
        builder.setSemanticAction(action);
    }
}
