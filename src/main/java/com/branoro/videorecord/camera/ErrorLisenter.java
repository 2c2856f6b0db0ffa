/*
 * Camera callbacks for a general error and for a missing microphone permission.
 */
package com.branoro.videorecord.camera;

public interface ErrorLisenter {
    void onError();

    /**
     * 没有麦克风权限
     */
    void AudioPermissionError();
}
