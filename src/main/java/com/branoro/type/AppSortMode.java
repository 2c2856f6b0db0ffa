/*
 * Two app sort modes, one without categories and one with.
 */
package com.branoro.type;

/**
 * 应用排序方式
 *
 */

public enum AppSortMode {
    CATEGORY_NONE,CATEGORY_YES;
}
