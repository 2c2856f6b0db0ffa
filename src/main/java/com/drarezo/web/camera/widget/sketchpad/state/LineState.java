package com.drarezo.web.camera.widget.sketchpad.state;

/**
 * The drawing tool "line" of the sketch view (one per process, dropped when the post-edit screen
 * closes).
 */
public class LineState {

    private static LineState instance;

    private LineState() {
    }

    public static synchronized LineState getInstance() {
        if (instance == null) {
            instance = new LineState();
        }
        return instance;
    }

    public void destroy() {
        synchronized (LineState.class) {
            instance = null;
        }
    }
}
