package codec;

import android.util.SparseArray;
import android.view.View;

import collections.ArrayMap;
import collections.ArraySet;

public final class ViewTracker {

    public final ArrayMap<View, TrackedView> viewToHolder = new ArrayMap<>();
    public final SparseArray<View> viewsById = new SparseArray<>();
    public final ArraySet<View> viewSet = new ArraySet<>();
    public final ArrayMap<String, View> viewsByName = new ArrayMap<>();
}
