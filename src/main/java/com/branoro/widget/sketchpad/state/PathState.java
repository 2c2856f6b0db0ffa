package com.branoro.widget.sketchpad.state;

/**
 * The drawing tool "path" of the sketch view (one per process, dropped when the drawing closes).
 */
public class PathState {

    private static PathState instance;

    private PathState() {
    }

    public static synchronized PathState getInstance() {
        if (instance == null) {
            instance = new PathState();
        }
        return instance;
    }

    public void destroy() {
        synchronized (PathState.class) {
            instance = null;
        }
    }
}
