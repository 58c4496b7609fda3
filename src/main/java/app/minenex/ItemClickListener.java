/*
 * List item click handler that ignores which item was tapped and only asks the bound
 * WeaponSettingPanel to run updateSelections.
 */
package app.minenex;

import android.view.View;
import android.widget.AdapterView;

public final class ItemClickListener implements AdapterView.OnItemClickListener {
    public final WeaponSettingPanel panel;

    public ItemClickListener(WeaponSettingPanel weaponSettingPanel) {
        this.panel = weaponSettingPanel;
    }

    @Override
    public final void onItemClick(AdapterView<?> adapterView, View view, int i, long j) {
        this.panel.updateSelections();
    }
}
