package com.branoro.common.sdk;

/**
 * Implemented by an application that reports caught exceptions (crash reporting).
 */
public interface IReport {
    void reportException(Throwable throwable);
}
