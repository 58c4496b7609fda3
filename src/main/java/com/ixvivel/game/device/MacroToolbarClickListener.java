/*
 * Toolbar click handler shared by the settings and macro screens, with action choosing the
 * behaviour. Action 0 and the default forward to the host's onBackPressed, cast to
 * MouseSettingsActivity or MouseMacroActivity. Action 1 opens a save-as dialog with an EditText.
 * On save the text goes to a ConfigNameListener, and on cancel to a ConfigDialogClickListener. A
 * ShowKeyboardRunnable posted on the view asks the InputClient to show the keyboard.
 */
package com.ixvivel.game.device;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.ixvivel.game.BaseActivity;
import com.ixvivel.game.R;

public final class MacroToolbarClickListener implements View.OnClickListener{
    public final BaseActivity host;
    public final int action;

    /**
     * @param action
     * 0 - mouse settings: back
     * 1 - mouse settings: save as
     * other - mouse macro editor: back
     */
    public MacroToolbarClickListener(
            BaseActivity host,
            int action
    ) {
        this.host = host;
        this.action = action;
    }

    @Override
    public final void onClick(View v) {
        switch (action) {
            // Actions 0 and 1 cast host to MouseSettingsActivity, so host must be that type there.
            case 0:
                ((MouseSettingsActivity) host).onBackPressed();
                return;
            case 1:
                MouseSettingsActivity activity = (MouseSettingsActivity) host;
                LayoutInflater inflaterMenu = LayoutInflater.from(activity);
                View view = inflaterMenu.inflate(R.layout.edittext, null);
                EditText editText = view.findViewById(R.id.editText);
                // The values 2 and 1 are modes passed to the two listeners as they stand. The
                // dialog cannot be cancelled by back or an outside touch, so it closes only
                // through its buttons.
                AlertDialog dialog = new Builder(activity)
                        .setTitle(R.string.save_as)
                        .setPositiveButton(R.string.save,
                                new ConfigNameListener(2, activity, editText))
                        .setNegativeButton(android.R.string.cancel,
                                new ConfigDialogClickListener(activity, editText, 1))
                        .setCancelable(false)
                        .create();
                // The edit layout is attached only when the dialog has a window, with spacing 50,
                // 25, 50 and 0.
                if (dialog.getWindow() != null) {
                    dialog.setView(view, 50, 25, 50, 0);
                }
                // With no selected config the field starts empty. Otherwise the whole current name
                // is selected, so typing replaces it.
                if (activity.selectedConfig != null) {
                    editText.setText(activity.selectedConfig.second);
                    editText.setSelection(0, activity.selectedConfig.second.length());
                }
                editText.setTextColor(activity.getResources().getColor(R.color.colorTextPrimary));
                dialog.show();
                InputClient client = InputClient.getInstance();
                // Posting queues the runnable on the view's message queue, so it runs after show()
                // has returned.
                view.post(new ShowKeyboardRunnable(activity, client, editText));
                return;
            // Every action other than 0 and 1 lands here and casts host to MouseMacroActivity.
            default:
                ((MouseMacroActivity) host).onBackPressed();
        }
    }
}
