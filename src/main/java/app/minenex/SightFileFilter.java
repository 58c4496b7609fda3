/*
 * Accepts files whose names start with "ss" and end in .png or .pngx, such as ss3.pngx;
 * ResetConfirmListener deletes the files it matches.
 */
package app.minenex;

import java.io.File;
import java.io.FileFilter;

public final class SightFileFilter implements FileFilter {
    @Override
    public final boolean accept(File pathname) {
        String name = pathname.getName();
        return (name.endsWith(".png") || name.endsWith(".pngx"))
                && name.startsWith("ss");
    }
}
