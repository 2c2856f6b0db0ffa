package com.branoro.videorecord.model;

/**
 * A recorded video: its file, the picture of its first frame, and its length in milliseconds.
 */
public class VideoBean {

    private final String videoPath;
    private final String picturePath;
    private final int duration;

    public VideoBean(String videoPath, String picturePath, int duration) {
        this.videoPath = videoPath;
        this.picturePath = picturePath;
        this.duration = duration;
    }

    public String getVideoPath() {
        return videoPath;
    }

    public String getPicturePath() {
        return picturePath;
    }

    public int getDuration() {
        return duration;
    }
}
