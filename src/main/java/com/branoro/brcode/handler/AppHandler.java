package com.branoro.brcode.handler;

/**
 * What the app does with a scanned code that no caller waits for.
 */
public abstract class AppHandler {
    public abstract void handler(String result);
}
