/*
 * Declares a check that a context holds the given permissions, passed either as a list or as
 * varargs.
 */
package com.framework.lib.permission.checker;

import android.content.Context;

import java.util.List;

@SuppressWarnings("unused")
public interface PermissionChecker {

    boolean hasPermission(Context context, List<String> permissions);

    boolean hasPermission(Context context, String... permissions);

}
