/*
 * File filter that accepts a file only when its name ends in .i, for example x.i; anything else is
 * rejected.
 */
package com.ixvivel.game.device;

import java.io.File;
import java.io.FileFilter;

public final class WeaponDetectorClient$4 implements FileFilter {
    @Override
    public boolean accept(File pathname) {
        String name = pathname.getName();
        if (name.endsWith(".i")) {
            return true;
        }
        return false;
    }
}
