package com.drarezo.web.camera.widget.sketchpad.state;

/**
 * The drawing tool "rectangle" of the sketch view (one per process, dropped when the post-edit screen
 * closes).
 */
public class RectangleState {

    private static RectangleState instance;

    private RectangleState() {
    }

    public static synchronized RectangleState getInstance() {
        if (instance == null) {
            instance = new RectangleState();
        }
        return instance;
    }

    public void destroy() {
        synchronized (RectangleState.class) {
            instance = null;
        }
    }
}
