// Stand-in for the Android WebRTC library's org.webrtc.EglBase. No EGL here: the context is a
// plain handle that the codec factories and capturers are given.
package org.webrtc;

public class EglBase {

    public interface Context {
    }

    private final Context context = new Context() {
    };

    public static EglBase create() {
        return new EglBase();
    }

    public Context getEglBaseContext() {
        return context;
    }
}
