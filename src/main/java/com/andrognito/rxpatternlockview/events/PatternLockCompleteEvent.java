package com.andrognito.rxpatternlockview.events;

import com.andrognito.patternlockview.PatternLockView;

import java.util.ArrayList;
import java.util.List;

/** A pattern was drawn to its end. */
public class PatternLockCompleteEvent {
    private final List<PatternLockView.Dot> pattern;

    public PatternLockCompleteEvent(List<PatternLockView.Dot> pattern) {
        this.pattern = pattern == null ? null : new ArrayList<>(pattern);
    }

    public List<PatternLockView.Dot> getPattern() {
        return pattern;
    }
}
