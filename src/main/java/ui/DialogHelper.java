package ui;

import android.app.Dialog;
import android.content.Context;
import android.widget.Toast;

/**
 * Message toasts of the account and settings screens, and showing a built dialog.
 */
public final class DialogHelper {

    public static Toast make(Context context, String text, boolean showIcon) {
        return ToastUtil.makeToast(context, text, showIcon);
    }

    public static Toast makeToast(Context context, String text, boolean showIcon) {
        return ToastUtil.makeToast(context, text, showIcon);
    }

    public static Toast makeText(Context context, String text, boolean showIcon) {
        return ToastUtil.makeToast(context, text, showIcon);
    }

    public static Toast createToast(Context context, String text, boolean showIcon) {
        return ToastUtil.makeToast(context, text, showIcon);
    }

    public static Toast successToast(Context context, String text, boolean showIcon) {
        return ToastUtil.makeToast(context, text, showIcon);
    }

    public static Toast makeSuccessToast(Context context, String text, boolean showIcon) {
        return ToastUtil.makeToast(context, text, showIcon);
    }

    public static Toast makeSavedToast(Context context, String text, boolean showIcon) {
        return ToastUtil.makeToast(context, text, showIcon);
    }

    public static Toast errorToast(Context context, String text, boolean showIcon) {
        return ToastUtil.makeToast(context, text, showIcon);
    }

    public static Toast makeErrorToast(Context context, String text, boolean showIcon) {
        return ToastUtil.makeToast(context, text, showIcon);
    }

    public static Toast makeFailToast(Context context, String text, boolean showIcon) {
        return ToastUtil.makeToast(context, text, showIcon);
    }

    public static Toast createDialog(Context context, String text, boolean showIcon) {
        return ToastUtil.makeToast(context, text, showIcon);
    }

    /** A plain system toast for a short notice. */
    public static Toast createDialog(Context context, String text) {
        return Toast.makeText(context, text, Toast.LENGTH_SHORT);
    }

    public static Toast createMessageDialog(Context context, String text) {
        return createDialog(context, text);
    }

    public static void show(Dialog dialog) {
        dialog.show();
    }

    public static void showDialog(Dialog dialog) {
        dialog.show();
    }
}
