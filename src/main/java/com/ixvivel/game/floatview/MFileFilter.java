/*
 * Accepts only files whose names end in ".m", matched case-sensitively.
 */
package com.ixvivel.game.floatview;

import java.io.File;
import java.io.FileFilter;

public final class MFileFilter implements FileFilter {
    @Override
    public boolean accept(File pathname) {
        return pathname.getName().endsWith(".m");
    }
}
