/*
 * Puts the owner panel into edit mode by restyling two labels, clearing the hint, showing the name
 * and key views and setting editMode to 1. It then fires the description view's click handler and
 * applies any key waiting in pendingKey2.
 */
package app.minenex;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppHelpers;

import com.ixvivel.game.R;

public final class EnableModeListener implements  android.view.View.OnClickListener {
    public final MineNexView owner;
    public final TextView dividerText;
    public final TextView accentText;

    @Override
    public final void onClick(View v) {
        AppHelpers.setTextColorRes(owner.context, R.color.colorDivider, dividerText);
        AppHelpers.setTextColorRes(owner.context, R.color.colorAccent, accentText);
        owner.hintView.setText("");
        owner.nameView.setVisibility(View.VISIBLE);
        owner.keyView.setVisibility(View.VISIBLE);
        owner.editMode = 1;
        // performClick runs whatever listener the description view has, as if tapped, with
        // editMode already 1.
        owner.descView.performClick();

        if (owner.pendingKey2 != null) {
            MineNexView.applyPendingKey(owner, owner.pendingKey2, null);
        }
    }

    public EnableModeListener(MineNexView owner, TextView dividerText, TextView accentText) {
        this.owner = owner;
        this.dividerText = dividerText;
        this.accentText = accentText;
    }
}
