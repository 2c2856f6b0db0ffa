package com.czt.mp3recorder;

import android.media.MediaRecorder;

import java.io.File;
import java.io.IOException;

/**
 * Stand-in for the MP3Recorder library (com.czt.mp3recorder, not on Maven Central; it encodes
 * with a native LAME library). Records the microphone into the given file with the platform's
 * MediaRecorder (AAC in an MPEG-4 container, which the players the code uses read whatever the
 * file is named). Called members only: MP3Recorder(File), start(), stop().
 */
public class MP3Recorder {

    private final File mFile;
    private MediaRecorder mRecorder;

    public MP3Recorder(File file) {
        mFile = file;
    }

    /**
     * Starts recording; IOException when the microphone or the file cannot be used.
     */
    public void start() throws IOException {
        if (mRecorder != null) {
            return;
        }
        File dir = mFile.getParentFile();
        if (dir != null && !dir.exists() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        MediaRecorder recorder = new MediaRecorder();
        try {
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setOutputFile(mFile.getAbsolutePath());
            recorder.prepare();
            recorder.start();
        } catch (RuntimeException e) {
            recorder.release();
            throw new IOException(e);
        }
        mRecorder = recorder;
    }

    public void stop() {
        if (mRecorder == null) {
            return;
        }
        try {
            mRecorder.stop();
        } finally {
            mRecorder.release();
            mRecorder = null;
        }
    }
}
