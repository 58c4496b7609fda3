package melnozo;

import android.util.SparseArray;

/**
 * Fills a row of MapProjection's tables: each value goes under the key that follows it.
 */
public final class Builder {

    public static void putValues(float value1, SparseArray<Float> row, int key1, float value2, int key2, float value3, int key3) {
        row.put(key1, value1);
        row.put(key2, value2);
        row.put(key3, value3);
    }

    public static void putValues(float value1, SparseArray<Float> row, int key1, float value2, int key2, float value3, int key3, float value4, int key4) {
        putValues(value1, row, key1, value2, key2, value3, key3);
        row.put(key4, value4);
    }
}
