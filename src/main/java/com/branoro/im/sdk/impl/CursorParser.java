package com.branoro.im.sdk.impl;

import android.database.Cursor;

import com.j256.ormlite.field.DatabaseField;

import java.lang.reflect.Field;

/**
 * Fills an entity's stored fields from the same-named columns of a cursor row (a raw query's
 * row); columns the row lacks leave their fields as they were.
 */
final class CursorParser {
    private CursorParser() {
    }

    static <T> T parse(Cursor cursor, T target) {
        for (Class<?> type = target.getClass(); type != null && type != Object.class; type = type.getSuperclass()) {
            for (Field field : type.getDeclaredFields()) {
                if (field.getAnnotation(DatabaseField.class) == null) {
                    continue;
                }
                int index = cursor.getColumnIndex(field.getName());
                if (index < 0) {
                    continue;
                }
                try {
                    field.setAccessible(true);
                    Class<?> t = field.getType();
                    if (t == String.class) {
                        field.set(target, cursor.getString(index));
                    } else if (t == int.class) {
                        field.setInt(target, cursor.getInt(index));
                    } else if (t == long.class) {
                        field.setLong(target, cursor.getLong(index));
                    } else if (t == boolean.class) {
                        field.setBoolean(target, cursor.getInt(index) != 0);
                    } else if (t == float.class) {
                        field.setFloat(target, cursor.getFloat(index));
                    }
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return target;
    }
}
