package com.branoro.common.sdk.util;

import android.os.Parcel;

import java.util.ArrayList;
import java.util.List;

/** Deep copies of lists of Parcelable (or Serializable) items, made through a Parcel. */
public final class McParcelableUtil {

    private McParcelableUtil() {
    }

    /**
     * The classes, when given, name the items' types; the first one's class loader reads them
     * back.
     */
    @SuppressWarnings("unchecked")
    public static <T> List<T> deepCopy(List<T> list, Class... classes) {
        List<T> copy = new ArrayList<>();
        if (list == null) {
            return copy;
        }
        ClassLoader loader = classes != null && classes.length > 0
                ? classes[0].getClassLoader() : McParcelableUtil.class.getClassLoader();
        Parcel parcel = Parcel.obtain();
        try {
            parcel.writeList(list);
            parcel.setDataPosition(0);
            parcel.readList(copy, loader);
        } finally {
            parcel.recycle();
        }
        return copy;
    }
}
