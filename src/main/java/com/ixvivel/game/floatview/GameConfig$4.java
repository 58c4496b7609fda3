package com.ixvivel.game.floatview;

import java.io.File;
import java.io.FileFilter;

public final class GameConfig$4
implements FileFilter {
    @Override
    public final boolean accept(File file) {
        String string = file.getName();
        if (string.endsWith(".c")) {
            return true;
        }
        return false;
    }
}
