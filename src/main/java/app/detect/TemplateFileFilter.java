package app.detect;

import java.io.File;
import java.io.FileFilter;

/**
 * The loose template images in the detector's data folder: &lt;id&gt;.png for a weapon,
 * s&lt;id&gt;.png and ss&lt;id&gt;.png for a sight.
 */
public final class TemplateFileFilter implements FileFilter {
    @Override
    public boolean accept(File file) {
        return file.isFile() && file.getName().matches("(s|ss)?\\d+\\.png");
    }
}
