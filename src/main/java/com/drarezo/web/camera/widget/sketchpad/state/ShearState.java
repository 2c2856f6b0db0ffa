package com.drarezo.web.camera.widget.sketchpad.state;

import com.drarezo.web.camera.widget.sketchpad.DrawView;

/**
 * The cutting tool of a sketch view (one per view, dropped when the post-edit screen closes).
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
