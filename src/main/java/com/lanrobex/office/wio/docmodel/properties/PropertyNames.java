package com.lanrobex.office.wio.docmodel.properties;

import android.util.SparseArray;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Names of the int property keys, for printing: each *Properties class registers its public
 * static final int fields.
 */
public class PropertyNames {
    private static final SparseArray<String> NAMES = new SparseArray<>();

    public static synchronized void addFromClass(Class<?> cls) {
        for (Field f : cls.getDeclaredFields()) {
            int m = f.getModifiers();
            if (Modifier.isPublic(m) && Modifier.isStatic(m) && Modifier.isFinal(m) && f.getType() == int.class) {
                try {
                    NAMES.put(f.getInt(null), cls.getSimpleName() + "." + f.getName());
                } catch (IllegalAccessException ignored) {
                }
            }
        }
    }

    /** The registered name, or null. */
    public static synchronized String propertyName(int key) {
        return NAMES.get(key);
    }
}
