/*
 * Relays every item click from an AdapterView to the owner's updateSelections, discarding the
 * click details.
 */
package app.minenex;

import android.view.View;
import android.widget.AdapterView;

public final class ThirdItemClickForwarder implements AdapterView.OnItemClickListener {
    private final SelectionHost owner;

    public ThirdItemClickForwarder(SelectionHost owner) {
        this.owner = owner;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        owner.updateSelections();
    }
}
