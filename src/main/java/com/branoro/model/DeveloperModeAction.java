package com.branoro.model;

/**
 * An entry of the developer menu: its title and what it does.
 */
public class DeveloperModeAction {

    private final String text;
    private final Runnable runnable;

    public DeveloperModeAction(String text, Runnable runnable) {
        this.text = text;
        this.runnable = runnable;
    }

    public String getText() {
        return text;
    }

    public Runnable getRunnable() {
        return runnable;
    }

    public boolean match(String text) {
        return this.text.equals(text);
    }
}
