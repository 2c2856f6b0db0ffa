/*
 * Priority levels for download requests, from LOW up to IMMEDIATE.
 */
package com.framework.download;

/**
 * 优先执行
 */
public enum Priority {

    LOW,

    MEDIUM,

    HIGH,

    IMMEDIATE
}
