package com.branoro.bean;

/**
 * The app lock's rules.
 */
public class PatternBean {

    private PatternBean() {
    }

    /** Tells whether a screen (by class name) is left out of the app lock. */
    public interface Filter {
        boolean apply(String className);
    }
}
