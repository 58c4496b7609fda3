package ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.ixvivel.game.R;

/**
 * The app's toast: the text in the floatview_toast layout, with its icon shown or left out.
 * The caller sets the gravity if it wants and calls show().
 */
public final class ToastUtil {

    public static Toast makeToast(Context context, String text, boolean showIcon) {
        View view = LayoutInflater.from(context).inflate(R.layout.floatview_toast, null);
        ((android.widget.TextView) view.findViewById(R.id.tv_content)).setText(text);
        if (!showIcon) {
            view.findViewById(R.id.iv_icon).setVisibility(View.GONE);
        }
        Toast toast = new Toast(context);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(view);
        return toast;
    }

    public static Toast makeText(Context context, String text, boolean showIcon) {
        return makeToast(context, text, showIcon);
    }

    public static Toast makeSuccessToast(Context context, String text, boolean showIcon) {
        return makeToast(context, text, showIcon);
    }

    public static Toast makeErrorToast(Context context, String text, boolean showIcon) {
        return makeToast(context, text, showIcon);
    }

    public static Toast makeWarningToast(Context context, String text, boolean showIcon) {
        return makeToast(context, text, showIcon);
    }
}
