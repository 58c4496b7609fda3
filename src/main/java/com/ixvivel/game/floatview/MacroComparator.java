/*
 * Sorts Macro entries with a raw Comparator. Both arguments are cast to Macro, so any other
 * element type throws ClassCastException. Name ties are settled by the locale-aware Collator
 * passed in.
 */
package com.ixvivel.game.floatview;

import com.ixvivel.game.floatview.GameConfig.Macro;

import java.text.Collator;
import java.util.Comparator;

/**
 * Orders favorites first, then macros that are not downloaded before downloaded ones, then by name.
 */
public final class MacroComparator implements Comparator {
    public final Collator collator;

    public MacroComparator(Collator collator) {
        this.collator = collator;
    }

    @Override
    public final int compare(Object o, Object o1) {
        Macro a = (Macro) o;
        Macro b = (Macro) o1;
        if (a.favorite && b.favorite) {
            return this.collator.compare(a.name, b.name);
        }
        if (a.favorite) {
            return -1;
        }
        if (b.favorite) {
            return 1;
        }
        // For two non-favorites, a downloaded macro against a non-downloaded one returns 1 and the
        // reverse returns -1. Equal downloaded states fall through to the name order.
        if (a.downloaded) {
            if (!b.downloaded) {
                return 1;
            }
        } else if (b.downloaded) {
            return -1;
        }
        return this.collator.compare(a.name, b.name);
    }
}
