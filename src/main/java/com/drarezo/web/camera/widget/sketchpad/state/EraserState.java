package com.drarezo.web.camera.widget.sketchpad.state;

/**
 * The drawing tool "eraser" of the sketch view (one per process, dropped when the post-edit screen
 * closes).
 */
public class EraserState {

    private static EraserState instance;

    private EraserState() {
    }

    public static synchronized EraserState getInstance() {
        if (instance == null) {
            instance = new EraserState();
        }
        return instance;
    }

    public void destroy() {
        synchronized (EraserState.class) {
            instance = null;
        }
    }
}
