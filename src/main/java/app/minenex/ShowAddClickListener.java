/*
 * Closes the save view with the flag true, whereas the save paths pass false.
 */
package app.minenex;

import android.view.View;

public final class ShowAddClickListener implements View.OnClickListener {
    public final SaveConfigView saveView;

    public ShowAddClickListener(SaveConfigView saveView) {
        this.saveView = saveView;
    }

    @Override
    public final void onClick(View view) {
        this.saveView.close(true);
    }
}
