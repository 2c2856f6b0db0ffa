package com.andrognito.rxpatternlockview.events;

import com.andrognito.patternlockview.PatternLockView;

import java.util.ArrayList;
import java.util.List;

/** Any step of drawing a pattern: started (0), progress (1), complete (2) or cleared (3). */
public class PatternLockCompoundEvent {
    public static final int PATTERN_STARTED = 0;
    public static final int PATTERN_PROGRESS = 1;
    public static final int PATTERN_COMPLETE = 2;
    public static final int PATTERN_CLEARED = 3;

    private final int eventType;
    private final List<PatternLockView.Dot> pattern;

    public PatternLockCompoundEvent(int eventType, List<PatternLockView.Dot> pattern) {
        this.eventType = eventType;
        this.pattern = pattern == null ? null : new ArrayList<>(pattern);
    }

    public int getEventType() {
        return eventType;
    }

    public List<PatternLockView.Dot> getPattern() {
        return pattern;
    }
}
