/*
 * Groups four collections of views, empty on creation: a View-to-TrackedView map, an int-keyed
 * SparseArray, a set and a name-keyed map.
 */
package codec;

import android.util.SparseArray;
import android.view.View;

import androidx.collection.ArrayMap;
import androidx.collection.ArraySet;

public final class ViewTracker {

    public final ArrayMap<View, TrackedView> viewToHolder = new ArrayMap<>();
    public final SparseArray<View> viewsById = new SparseArray<>();
    public final ArraySet<View> viewSet = new ArraySet<>();
    public final ArrayMap<String, View> viewsByName = new ArrayMap<>();
}
