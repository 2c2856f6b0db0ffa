package com.drarezo.web.camera.widget.sketchpad.state;

/**
 * The drawing tool "circle" of the sketch view (one per process, dropped when the post-edit screen
 * closes).
 */
public class CircleState {

    private static CircleState instance;

    private CircleState() {
    }

    public static synchronized CircleState getInstance() {
        if (instance == null) {
            instance = new CircleState();
        }
        return instance;
    }

    public void destroy() {
        synchronized (CircleState.class) {
            instance = null;
        }
    }
}
