/*
 * Handles picks from a weapon's simulator key spinner. A key is accepted only if no weapon already
 * uses it as a shortcut; otherwise the spinner resets and a hint is shown.
 */
package app.minenex;

import android.view.View;
import android.widget.AdapterView;

import com.ixvivel.game.R;
import com.ixvivel.game.floatview.WeaponSelectView;
import com.ixvivel.input.api.WeaponConfig;

public final class WeaponShortcutListener implements AdapterView.OnItemSelectedListener {
	public final WeaponSelectView owner;

	public WeaponShortcutListener(WeaponSelectView owner) {
		this.owner = owner;
	}

	public void onNothingSelected(AdapterView<?> parent) {
	}

	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// Position 0 is a placeholder that clears pendingKey, and position 1 maps to
		// simulatorKeyNames entry 0.
		if (position > 0) {
			String key = this.owner.simulatorKeyNames.get(position - 1);
			for (WeaponConfig.WeaponInfo w : this.owner.weapons) {
				if (key.equals(w.shortcut)) {
					// A duplicate shortcut sends the spinner back to the placeholder and leaves
					// pendingKey as it was.
					this.owner.simulatorKeySpinner.setSelection(0);
					this.owner.hintView.setText(R.string.weapon_shortcut_exist);
					return;
				}
			}
			// pendingKey is set before firstKeyView is clicked, and both recorded keys and the
			// hint are cleared only after that click.
			this.owner.pendingKey = key;
			this.owner.firstKeyView.performClick();
			this.owner.firstKey = null;
			this.owner.firstKeyView.setText("");
			this.owner.secondKey = null;
			this.owner.secondKeyView.setText("");
			this.owner.hintView.setText("");
			return;
		}

		this.owner.pendingKey = null;
	}
}
