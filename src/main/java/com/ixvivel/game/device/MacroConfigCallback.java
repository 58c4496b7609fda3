package com.ixvivel.game.device;

import com.ixvivel.game.floatview.GameConfig;

public final class MacroConfigCallback implements GameConfig.Callback {
    public final MouseMacroActivity.ConfigRefresh outer;

    public MacroConfigCallback(MouseMacroActivity.ConfigRefresh outerHolder) {
        this.outer = outerHolder;
    }

    /**
     * Runs the same reload for any key and success value.
     */
    @Override
    public void onResult(String key, boolean success) {
        outer.refreshLayout.finishRefresh(750);
        // reload the macro list from the stored config
        MouseMacroActivity.ImportMacroAdapter adapter = outer.adapter;
        // Cleared first so the list holds only what refreshFilters reads from the freshly loaded
        // macros.
        adapter.filteredMacros.clear();
        adapter.macros = GameConfig.getInstance().getMacros("MOUSE_GAME_PACKAGE_NAME");
        adapter.refreshFilters();
        outer.adapter.notifyDataSetChanged();
    }
}
