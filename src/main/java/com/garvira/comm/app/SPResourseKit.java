package com.garvira.comm.app;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;

/**
 * Finds the SDK's layouts, views and drawables by resource name, so the SDK does not need the
 * host app's R class.
 */
public class SPResourseKit {

    private static int identifier(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static View inflateByName(Context context, String layout) {
        int id = identifier(context, layout, "layout");
        return id == 0 ? null : LayoutInflater.from(context).inflate(id, null);
    }

    /** Returns null when there is no such id or no such view under parent. */
    public static View findViewByName(View parent, String name) {
        if (parent == null) return null;
        int id = identifier(parent.getContext(), name, "id");
        return id == 0 ? null : parent.findViewById(id);
    }

    /** As findViewByName, but a missing view is an error: the layout lacks a view the SDK needs. */
    public static View findViewByNameEx(View parent, String name) {
        View view = findViewByName(parent, name);
        if (view == null) {
            throw new IllegalStateException("View not found: " + name);
        }
        return view;
    }

    public static Drawable getDrawable(Context context, String name) {
        int id = identifier(context, name, "drawable");
        return id == 0 ? null : context.getResources().getDrawable(id);
    }
}
