/*
 * Callback through which native code delivers each decoded video frame.
 */
package org.webrtc;

public interface MyDecoderCallback {
    @CalledByNative public void onDecodedFrame(VideoFrame frame);
}
