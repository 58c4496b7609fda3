/*
 * File filter accepting names that end in .png, .pngx or .dat unless they start with ss; for
 * example a.png passes, ss1.png does not.
 */
package com.ixvivel.game.device;

import java.io.File;
import java.io.FileFilter;

public final class ImageFileFilter implements FileFilter {
    @Override
    public boolean accept(File pathname) {
        String name = pathname.getName();
        if ((name.endsWith(".png") || name.endsWith(".pngx") || name.endsWith(".dat")) &&
                !name.startsWith("ss")) {
            return true;
        }
        return false;
    }
}
