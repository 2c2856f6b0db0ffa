package com.selbemex.webrtc;

import org.webrtc.EglBase;

/**
 * The EGL context that the codec factories and renderers share, made once. Null when no EGL
 * context can be made, and RTCManager then uses the software codecs.
 */
final class EglUtils {

    private static EglBase rootEglBase;

    static synchronized EglBase.Context getRootEglBaseContext() {
        if (rootEglBase == null) {
            try {
                rootEglBase = EglBase.create();
            } catch (RuntimeException e) {
                return null;
            }
        }
        return rootEglBase.getEglBaseContext();
    }
}
