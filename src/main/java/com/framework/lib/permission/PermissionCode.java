package com.framework.lib.permission;

import android.Manifest;
import android.content.Context;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Permission groups and their names for the user.
 */
public final class PermissionCode {

    private PermissionCode() {
        throw new UnsupportedOperationException("u can't instantiate me...");
    }

    public static final class Group {
        public static final String[] CAMERA = {Manifest.permission.CAMERA};
        public static final String[] LOCATION = {Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION};
        public static final String[] PHONE = {Manifest.permission.READ_PHONE_STATE};
        public static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE};

        private Group() {
        }
    }

    /**
     * The groups' permissions in order, as one array.
     */
    public static String[] concatAll(String[]... groups) {
        List<String> all = new ArrayList<>();
        for (String[] group : groups) {
            for (String permission : group) {
                all.add(permission);
            }
        }
        return all.toArray(new String[all.size()]);
    }

    /**
     * The user-facing name of each permission's group, each name once.
     */
    public static List<String> transformText(Context context, List<String> permissions) {
        Set<String> names = new LinkedHashSet<>();
        for (String permission : permissions) {
            names.add(name(permission));
        }
        return new ArrayList<>(names);
    }

    private static String name(String permission) {
        if (contains(Group.CAMERA, permission)) {
            return "相机";
        } else if (contains(Group.LOCATION, permission)) {
            return "位置";
        } else if (contains(Group.PHONE, permission)) {
            return "电话";
        } else if (contains(Group.STORAGE, permission)) {
            return "存储";
        }
        return permission;
    }

    private static boolean contains(String[] group, String permission) {
        for (String item : group) {
            if (item.equals(permission)) {
                return true;
            }
        }
        return false;
    }
}
