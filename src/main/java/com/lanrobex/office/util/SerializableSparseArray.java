package com.lanrobex.office.util;

import java.io.Serializable;
import java.util.Arrays;

/**
 * A map from int keys to objects, kept as two arrays sorted by key (like android.util.SparseArray),
 * that can be serialized with the document model.
 */
public class SerializableSparseArray implements Serializable {
    private static final long serialVersionUID = 1L;

    private int[] mKeys;
    private Object[] mValues;
    private int mSize;

    public SerializableSparseArray(int initialCapacity) {
        mKeys = new int[Math.max(1, initialCapacity)];
        mValues = new Object[mKeys.length];
    }

    public int size() {
        return mSize;
    }

    public int keyAt(int index) {
        return mKeys[index];
    }

    public Object valueAt(int index) {
        return mValues[index];
    }

    /** The value of key, or null. */
    public Object get(int key) {
        int i = Arrays.binarySearch(mKeys, 0, mSize, key);
        return i >= 0 ? mValues[i] : null;
    }

    public void put(int key, Object value) {
        int i = Arrays.binarySearch(mKeys, 0, mSize, key);
        if (i >= 0) {
            mValues[i] = value;
            return;
        }
        i = ~i;
        if (mSize == mKeys.length) {
            mKeys = Arrays.copyOf(mKeys, mSize * 2);
            mValues = Arrays.copyOf(mValues, mSize * 2);
        }
        System.arraycopy(mKeys, i, mKeys, i + 1, mSize - i);
        System.arraycopy(mValues, i, mValues, i + 1, mSize - i);
        mKeys[i] = key;
        mValues[i] = value;
        mSize++;
    }

    public void delete(int key) {
        int i = Arrays.binarySearch(mKeys, 0, mSize, key);
        if (i < 0) return;
        System.arraycopy(mKeys, i + 1, mKeys, i, mSize - i - 1);
        System.arraycopy(mValues, i + 1, mValues, i, mSize - i - 1);
        mValues[--mSize] = null;
    }

    public void clear() {
        Arrays.fill(mValues, 0, mSize, null);
        mSize = 0;
    }
}
