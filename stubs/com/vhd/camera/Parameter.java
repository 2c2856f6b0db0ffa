// Stand-in for the VHD camera SDK's com.vhd.camera.Parameter (HDMI-in capture card parameters).
package com.vhd.camera;

public class Parameter {
    public static class PixelSize {
        public int width;
        public int height;
    }
}
