package com.branoro.widget.sketchpad.state;

import com.branoro.widget.sketchpad.DrawView;

/**
 * The cutting tool of a sketch view (one per view).
 */
public class ShearState {

    private static ShearState instance;

    private final DrawView drawView;

    private ShearState(DrawView drawView) {
        this.drawView = drawView;
    }

    public static synchronized ShearState getInstance(DrawView drawView) {
        if (instance == null || instance.drawView != drawView) {
            instance = new ShearState(drawView);
        }
        return instance;
    }

    public void destroy() {
        synchronized (ShearState.class) {
            instance = null;
        }
    }
}
