/*
 * Builds a broadcast permission name from the package name plus a fixed suffix, so it needs init
 * to have run first.
 */
package com.framework.lib.consts;

import com.framework.lib.application.FrameworkInitializer;

public final class PermissionConst {
    // 组件广播权限
    public static final String BROADCAST_PERMISSION = FrameworkInitializer.getContext().getPackageName() +
            ".permission.SELF_MSG";

}
