package com.framework.view.calendar.bizs.decors;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * Draws what marks a chosen cell of a calendar view.
 */
public abstract class DPDecor {

    /**
     * Behind a chosen cell; rect is the cell.
     */
    public void drawDecorBG(Canvas canvas, Rect rect, Paint paint) {
    }
}
