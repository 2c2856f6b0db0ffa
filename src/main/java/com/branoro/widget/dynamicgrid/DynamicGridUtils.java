package com.branoro.widget.dynamicgrid;

import java.util.List;

/**
 * Moving an item of a list to another place.
 */
public class DynamicGridUtils {

    private DynamicGridUtils() {
    }

    @SuppressWarnings("unchecked")
    public static void reorder(List list, int from, int to) {
        list.add(to, list.remove(from));
    }
}
