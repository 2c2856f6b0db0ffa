/*
 * Color block data holding a single color string.
 */
package com.framework.template.model.init;

/**
 * 色块
 */

public class InitDataS implements InitData {
    public String color;
}
