/*
 * No-op selection listener whose two callbacks ignore their arguments, so attaching it gives
 * selection changes no side effects.
 */
package com.ixvivel.game.device;

import android.view.View;
import android.widget.AdapterView;

public final class EmptySelectionListener implements AdapterView.OnItemSelectedListener {
    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {}

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {}
}
