/*
 * Orders intensity entries for display. Favorites come first, sorted by name. Non-favorites
 * follow, with entries not yet downloaded ahead of downloaded ones, and each group is sorted by
 * name with the supplied collator.
 */
package com.ixvivel.game.device;

import java.text.Collator;
import java.util.Comparator;

public final class IntensityComparator implements Comparator<WeaponDetectorClient.Intensity> {

    public final Collator collator;

    public IntensityComparator(Collator collator) {
        this.collator = collator;
    }

    @Override
    public final int compare(WeaponDetectorClient.Intensity a, WeaponDetectorClient.Intensity b) {
        if (a.favorite && b.favorite) {
            return collator.compare(a.name, b.name);
        } else if (a.favorite) {
            return -1;
        } else if (b.favorite) {
            return 1;
        } else {
            // Example: for two non-favorites where only a is downloaded, this returns 1, so b
            // sorts first.
            if (a.downloaded && !b.downloaded) {
                return 1;
            } else if (!a.downloaded && b.downloaded) {
                return -1;
            } else {
                return collator.compare(a.name, b.name);
            }
        }
    }
}
