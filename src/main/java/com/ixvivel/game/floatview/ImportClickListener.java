/*
 * Handles the import button of MacroQuickSettingView by either clearing an active hero filter or
 * offering a hero picker. With a filter set, it calls onHeroSelected(owner, null) and stops.
 * Otherwise it shows a dialog and rebuilds the owner's pendingMacros as a list of distinct hero
 * names taken from the current game's macros. Those names are then shown in a five-column grid.
 */
package com.ixvivel.game.floatview;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.widget.AppHelpers;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.minenex.OverlayManager;

import com.ixvivel.game.R;
import com.ixvivel.game.floatview.GameConfig.Macro;

public final class ImportClickListener implements View.OnClickListener {
    public final MacroQuickSettingView owner;

    public ImportClickListener(MacroQuickSettingView owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        String filterName = owner.filterHeroName;
        boolean shouldFilter = !TextUtils.isEmpty(filterName);
        // A non-empty filter means this click clears it instead of opening the picker.
        if (shouldFilter) {
            MacroQuickSettingView.onHeroSelected(owner, null);
            return;
        }
        View layout = LayoutInflater.from(owner.context).inflate(R.layout.recyclerview, null);
        Context ctx = owner.context;
        final AlertDialog dialog = new AlertDialog.Builder(ctx, 4)
                .setTitle(R.string.property_setting_select_hero)
                .setNegativeButton(android.R.string.cancel, null)
                .setCancelable(false)
                .create();
        android.view.Window win = dialog.getWindow();
        if (win != null) {
            AppHelpers.setOverlayWindowType(win);
            // The inflated list is attached, with its spacing, only when the window exists,
            // alongside setting the overlay window type.
            dialog.setView(layout, 50, 25, 50, 0);
        }
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public final void onShow(DialogInterface d) {
                // getButton returns the button only once the dialog is shown, so the negative
                // button is recoloured here.
                dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(owner.context.getResources().getColor(R.color.colorAccent));
            }
        });
        // The dialog is shown before its list is filled; the adapter is attached further down.
        dialog.show();
        OverlayManager.getInstance().refreshLayers();

        // pendingMacros is owner state reused as the hero list, so it is cleared to drop names
        // left from an earlier click.
        owner.pendingMacros.clear();
        GameConfig cfg = GameConfig.getInstance();
        for (Macro macro : cfg.getMacros(cfg.currentName)) {
            // The hero name is the part of the macro name before the first '-'
            int dashIndex = macro.name.indexOf("-");
            // For example, "Ash-Combo" gives "Ash", while "Combo" has no dash and gives an empty
            // name, which is skipped below.
            String heroName;
            if (dashIndex >= 0) {
                heroName = macro.name.substring(0, dashIndex);
            } else {
                heroName = "";
            }
            boolean found = false;
            // The linear scan keeps each hero name once, in the order first seen.
            for (int i = 0; i < owner.pendingMacros.size(); i++) {
                MacroQuickSettingView.HeroFilterItem filter = (MacroQuickSettingView.HeroFilterItem) owner.pendingMacros.get(i);
                if (filter.name.equals(heroName)) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                boolean hasHeroName = !TextUtils.isEmpty(heroName);
                if (hasHeroName) {
                    owner.pendingMacros.add(new MacroQuickSettingView.HeroFilterItem(heroName));
                }
            }
        }

        RecyclerView recyclerView = (RecyclerView) layout.findViewById(R.id.recyclerView);
        MacroQuickSettingView.HeroListAdapter heroAdapter = new MacroQuickSettingView.HeroListAdapter(owner, dialog, owner.pendingMacros);
        recyclerView.setAdapter(heroAdapter);
        Context ctx2 = owner.context;
        // Shows five heroes per row.
        GridLayoutManager layoutManager = new GridLayoutManager(ctx2, 5);
        recyclerView.setLayoutManager(layoutManager);
    }
}
