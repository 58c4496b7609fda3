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
        outer.handler.delay(750);
        // reload the macro list from the stored config
        MouseMacroActivity.MacroAdapter adapter = outer.adapter;
        // Cleared first so the list holds only what importMacros reads from the freshly loaded
        // config.
        adapter.macros.clear();
        adapter.config = GameConfig.getInstance().load("MOUSE_GAME_PACKAGE_NAME");
        adapter.importMacros();
        outer.adapter.notifyDataSetChanged();
    }
}
