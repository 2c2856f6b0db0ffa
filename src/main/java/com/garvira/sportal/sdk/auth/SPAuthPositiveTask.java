package com.garvira.sportal.sdk.auth;

/**
 * The extra button of a login message box: its text and what it does.
 */
public abstract class SPAuthPositiveTask implements Runnable {
    public String mText;

    public SPAuthPositiveTask(String text) {
        mText = text;
    }
}
