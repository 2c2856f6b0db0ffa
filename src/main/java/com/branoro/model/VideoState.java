/*
 * Mutable state of one video: a VideoStateType, a float progress and a file path. A new instance
 * starts as NO_EXIST with progress 0 and a null path, and nothing here keeps the three values
 * consistent with each other.
 */
package com.branoro.model;

import com.branoro.type.VideoStateType;

public class VideoState {

    private VideoStateType stateType;
    private float process;
    private String videoPath;

    public VideoState() {
        stateType = VideoStateType.NO_EXIST;
    }


    public VideoStateType getStateType() {
        return stateType;
    }

    public void setStateType(VideoStateType stateType) {
        this.stateType = stateType;
    }

    public String getVideoPath() {
        return videoPath;
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }

    public float getProcess() {
        return process;
    }

    public void setProcess(float process) {
        this.process = process;
    }
}
