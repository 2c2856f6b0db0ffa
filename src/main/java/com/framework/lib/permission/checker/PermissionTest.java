package com.framework.lib.permission.checker;

/**
 * One probe of whether a permission really works, by using what it guards.
 */
interface PermissionTest {

    boolean test() throws Throwable;
}
