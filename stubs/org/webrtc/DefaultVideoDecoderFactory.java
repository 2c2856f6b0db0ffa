// Stand-in for the custom libwebrtc build's org.webrtc.DefaultVideoDecoderFactory, whose second
// argument turns the H.264 hardware decoder off; it keeps the choices it was made with.
package org.webrtc;

public class DefaultVideoDecoderFactory implements VideoDecoderFactory {
    final EglBase.Context eglContext;
    final boolean disableH264HardwareDecoder;

    public DefaultVideoDecoderFactory(EglBase.Context eglContext, boolean disableH264HardwareDecoder) {
        this.eglContext = eglContext;
        this.disableH264HardwareDecoder = disableH264HardwareDecoder;
    }
}
