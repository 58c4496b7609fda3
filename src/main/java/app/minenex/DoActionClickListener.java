/*
 * Dialog button handler bound to one WeaponSettingPanel; a press passes that panel to the static
 * startIdentifyGuide and ignores the dialog and the button index.
 */
package app.minenex;

import android.content.DialogInterface;

public final class DoActionClickListener implements DialogInterface.OnClickListener {
    public final WeaponSettingPanel panel;

    public DoActionClickListener(WeaponSettingPanel weaponSettingPanel) {
        this.panel = weaponSettingPanel;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        WeaponSettingPanel.startIdentifyGuide(panel);
    }
}
