/*
 * Accepts files whose names end in ".m" or ".cfg"; the match is case-sensitive, so ".CFG" is
 * rejected.
 */
package com.ixvivel.game.floatview;

import java.io.File;
import java.io.FileFilter;

public final class MCfgFileFilter implements FileFilter {
    // 读取目录下的配置文件
    @Override
    public boolean accept(File pathname) {
        String filename = pathname.getName();
        return filename.endsWith(".m") || filename.endsWith(".cfg");
    }
}
