// Stand-in for the VHD camera SDK's com.vhd.camera.Device: the native driver of an HDMI-in card
// that encodes H.264 itself. It keeps the parameters set on it; opening succeeds only when the
// named device node exists, and there is no card here, so no encoded data is read.
package com.vhd.camera;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class Device {
    private static final Map<String, Object> parameters = new HashMap<>();
    private static boolean open;
    private static boolean capturing;

    public static synchronized int native_open(String deviceName) {
        open = new File(deviceName).exists();
        return open ? 0 : -1;
    }

    public static synchronized void native_close() {
        open = false;
        capturing = false;
    }

    public static synchronized int native_startCapture() {
        capturing = open;
        return capturing ? 0 : -1;
    }

    public static synchronized void native_stopCapture() {
        capturing = false;
    }

    public static synchronized void native_setParameter(String key, Object value) {
        parameters.put(key, copy(value));
    }

    public static synchronized void native_updateParameter(String key, Object value) {
        parameters.put(key, copy(value));
    }

    public static synchronized void native_getParameter(String key, Object out) {
        Object value = parameters.get(key);
        if (value instanceof Parameter.PixelSize && out instanceof Parameter.PixelSize) {
            ((Parameter.PixelSize) out).width = ((Parameter.PixelSize) value).width;
            ((Parameter.PixelSize) out).height = ((Parameter.PixelSize) value).height;
        }
    }

    /** 0 requests a key frame. */
    public static synchronized void native_sendCommand(int command) {
        if (!capturing) {
            throw new IllegalStateException("device not capturing");
        }
    }

    /** The next encoded unit, or null when nothing was captured. */
    public static synchronized byte[] native_readByteData() {
        return null;
    }

    private static Object copy(Object value) {
        if (value instanceof Parameter.PixelSize) {
            Parameter.PixelSize size = new Parameter.PixelSize();
            size.width = ((Parameter.PixelSize) value).width;
            size.height = ((Parameter.PixelSize) value).height;
            return size;
        }
        return value;
    }
}
