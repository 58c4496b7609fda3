package androidx.appcompat.widget;

import android.content.Context;
import android.widget.EditText;

/**
 * The app's own short helpers for its key pad and key buttons, reached under this name.
 */
public final class TextInputHelper {

    /** Puts source's text followed by text into target: a key pad press types one digit. */
    public static void appendAndSet(EditText target, StringBuilder builder, String text, EditText source) {
        target.setText(builder.append(source.getText().toString()).append(text).toString());
    }

    public static boolean matchesResourceString(Context context, int stringId, String text) {
        return context.getString(stringId).equals(text);
    }
}
