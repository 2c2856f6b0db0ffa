/*
 * Bounded list of distinct strings kept in insertion order; when full, the oldest entry is
 * dropped. Every lookup is a linear scan.
 */
package com.framework.lib.net.model;

import java.util.Iterator;
import java.util.LinkedList;

public class LimitQueue {

    private LinkedList<String> mLimitList = new LinkedList<>();

    private int mLimitedSize;

    public LimitQueue(int limit) {
        mLimitedSize = limit;
    }

    /**
     * Adding a value already present does nothing and does not move it; e.g. with limit 2, adding
     * a, b, c leaves b c.
     */
    public void add(String e) {
        if (!mLimitList.contains(e)) {
            if (mLimitList.size() >= mLimitedSize) {
                mLimitList.remove(0);
            }

            mLimitList.add(e);
        }
    }

    /**
     * Returns the argument when an equal entry exists and null otherwise, without changing the
     * contents.
     */
    public String get(String e) {
        Iterator<String> iterator = mLimitList.iterator();

        while (iterator.hasNext()) {
            String item = iterator.next();
            if (item.equals(e)) {
                return e;
            }
        }

        return null;
    }

    /**
     * Returns the argument when it was present and removed, otherwise null.
     */
    public String remove(String e) {
        if (mLimitList.remove(e)) {
            return e;
        }
        return null;
    }

    public boolean contain(String e) {
        return mLimitList.contains(e);
    }

    public int getLimit() {
        return mLimitedSize;
    }

    @Override
    public String toString() {
        StringBuilder buffer = new StringBuilder();

        for (int i = 0; i < mLimitList.size(); i++) {
            buffer.append(mLimitList.get(i));

            buffer.append(" ");
        }

        return buffer.toString();
    }

}
