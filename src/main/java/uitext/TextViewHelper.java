package uitext;

import android.content.Context;
import android.widget.TextView;

/**
 * Sets a view's text from a string resource.
 */
public final class TextViewHelper {

    public static void setText(Context context, int stringId, TextView textView) {
        textView.setText(context.getString(stringId));
    }
}
