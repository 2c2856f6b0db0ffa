package com.branoro.widget.sketchpad.state;

/**
 * The drawing tool "rectangle" of the sketch view (one per process, dropped when the drawing closes).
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
