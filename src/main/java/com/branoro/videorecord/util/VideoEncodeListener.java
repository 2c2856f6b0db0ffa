/*
 * Video encoding callbacks: start, completion with the resulting VideoBean, and error.
 */
package com.branoro.videorecord.util;

import com.branoro.videorecord.model.VideoBean;

public interface VideoEncodeListener {
    void onStart();

    void onComplete(VideoBean videoBean);

    void onError();
}
