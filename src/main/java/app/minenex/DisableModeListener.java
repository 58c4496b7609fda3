/*
 * Takes the owner panel out of edit mode by restyling the description view and the two label
 * texts, clearing the hint, hiding the name and key views and setting editMode to 0. If a key is
 * waiting in pendingKey2, it is then passed to MineNexView.applyPendingKey with a null third
 * argument.
 */
package app.minenex;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppHelpers;

import com.ixvivel.game.R;

public final class DisableModeListener implements  android.view.View.OnClickListener {
    public final MineNexView owner;
    public final TextView accentText;
    public final TextView dividerText;

    @Override
    public final void onClick(View v) {
        AppHelpers.setTextColorRes(owner.context, R.color.lib_color_8, owner.descView);
        owner.descView.setBackground(owner.context.getResources()
                .getDrawable(R.drawable.float_mapping_gp_front));
        AppHelpers.setTextColorRes(owner.context, R.color.colorAccent, accentText);
        AppHelpers.setTextColorRes(owner.context, R.color.colorDivider, dividerText);
        owner.hintView.setText("");
        owner.nameView.setVisibility(View.GONE);
        owner.keyView.setVisibility(View.GONE);
        // editMode changes before the pending key is applied, so applyPendingKey runs after the
        // mode switch.
        owner.editMode = 0;

        if (owner.pendingKey2 != null) {
            MineNexView.applyPendingKey(owner, owner.pendingKey2, null);
        }
    }

    public DisableModeListener(MineNexView owner, TextView accentText, TextView dividerText) {
        this.owner = owner;
        this.accentText = accentText;
        this.dividerText = dividerText;
    }
}
