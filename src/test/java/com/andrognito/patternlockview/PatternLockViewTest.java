package com.andrognito.patternlockview;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.andrognito.patternlockview.utils.PatternLockUtils;
import com.andrognito.rxpatternlockview.RxPatternLockView;
import com.andrognito.rxpatternlockview.events.PatternLockCompleteEvent;
import com.andrognito.rxpatternlockview.events.PatternLockCompoundEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import io.reactivex.observers.TestObserver;

@RunWith(RobolectricTestRunner.class)
public class PatternLockViewTest {

    /** A 300x300 view: the dot of row r, column c sits at (50 + 100c, 50 + 100r). */
    private PatternLockView laidOut() {
        PatternLockView view = new PatternLockView(RuntimeEnvironment.getApplication());
        view.setDotCount(3);
        view.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 300, 300);
        return view;
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.onTouchEvent(event);
        event.recycle();
    }

    @Test
    public void aDrawnLShapeCompletesWithItsDotsInOrder() {
        PatternLockView view = laidOut();
        TestObserver<PatternLockCompleteEvent> complete = RxPatternLockView.patternComplete(view).test();
        TestObserver<PatternLockCompoundEvent> steps = RxPatternLockView.patternChanges(view).test();

        // Top left, down the left column (the middle dot is passed through), then along the bottom.
        touch(view, MotionEvent.ACTION_DOWN, 50, 50);
        touch(view, MotionEvent.ACTION_MOVE, 50, 250);
        touch(view, MotionEvent.ACTION_MOVE, 150, 250);
        touch(view, MotionEvent.ACTION_MOVE, 210, 20); // between dots: nothing added
        touch(view, MotionEvent.ACTION_UP, 250, 250);

        complete.assertValueCount(1);
        assertEquals("03678", PatternLockUtils.patternToString(view, complete.values().get(0).getPattern()));
        assertEquals(PatternLockCompoundEvent.PATTERN_STARTED, steps.values().get(0).getEventType());
        PatternLockCompoundEvent last = steps.values().get(steps.valueCount() - 1);
        assertEquals(PatternLockCompoundEvent.PATTERN_COMPLETE, last.getEventType());

        // A wrong pattern is shown as wrong until cleared; clearing empties it and tells listeners.
        view.setViewMode(PatternLockView.PatternViewMode.WRONG);
        assertEquals(PatternLockView.PatternViewMode.WRONG, view.getPatternViewMode());
        view.clearPattern();
        assertEquals(0, view.getPattern().size());
        assertEquals(PatternLockCompoundEvent.PATTERN_CLEARED,
                steps.values().get(steps.valueCount() - 1).getEventType());

        // With input disabled, touches draw nothing.
        view.setInputEnabled(false);
        touch(view, MotionEvent.ACTION_DOWN, 50, 50);
        touch(view, MotionEvent.ACTION_UP, 250, 50);
        complete.assertValueCount(1);
    }
}
