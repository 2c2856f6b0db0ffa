package com.branoro.im.sdk.decorate;

/**
 * Hooks the app hands to the SDK through MIMClient.Builder.
 */
public interface IMOptionCallBack {
    /**
     * Reports an error the SDK met, to the app's crash reporting.
     */
    void report(Throwable throwable);
}
