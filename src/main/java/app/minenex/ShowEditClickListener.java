/*
 * Closes the save view with the flag true, the same call that ShowAddClickListener makes.
 */
package app.minenex;

import android.view.View;

public final class ShowEditClickListener implements View.OnClickListener {
    public final SaveConfigView saveView;

    public ShowEditClickListener(SaveConfigView saveView) {
        this.saveView = saveView;
    }

    @Override
    public final void onClick(View view) {
        this.saveView.close(true);
    }
}
