package com.branoro.im.sdk.impl;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.MediaRecorder;

import com.branoro.common.sdk.log.MLog;
import com.branoro.im.sdk.MIMClient;
import com.branoro.im.sdk.MIMSdkOption;
import com.branoro.im.sdk.manager.AudioManager;

import java.io.File;

/**
 * Records AMR voice messages with MediaRecorder and plays them with MediaPlayer, on the speaker
 * or the earpiece.
 */
public class AudioManagerImpl implements AudioManager {
    private MediaRecorder recorder;
    private MediaPlayer player;
    private String audioFilePath;
    private CompleteListener listener;

    private android.media.AudioManager system() {
        return (android.media.AudioManager) MIMClient.getContext().getSystemService(Context.AUDIO_SERVICE);
    }

    @Override
    public synchronized void ready() {
        File dir = new File(MIMSdkOption.defRecFileDir == null ? MIMClient.getContext().getCacheDir().getPath() : MIMSdkOption.defRecFileDir, "audio");
        dir.mkdirs();
        audioFilePath = new File(dir, "voice_" + System.currentTimeMillis() + ".amr").getAbsolutePath();
    }

    @Override
    public synchronized void start() {
        if (audioFilePath == null) {
            ready();
        }
        try {
            recorder = new MediaRecorder();
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            recorder.setOutputFile(audioFilePath);
            recorder.prepare();
            recorder.start();
        } catch (Exception e) {
            MLog.e(e);
            releaseRecorder();
        }
    }

    @Override
    public synchronized void stop() {
        if (recorder != null) {
            try {
                recorder.stop();
            } catch (RuntimeException e) {
                MLog.e(e);
            }
            releaseRecorder();
        }
    }

    private void releaseRecorder() {
        if (recorder != null) {
            recorder.release();
            recorder = null;
        }
    }

    @Override
    public String getAudioFilePath() {
        return audioFilePath;
    }

    @Override
    public synchronized void deleteOldFile() {
        if (audioFilePath != null) {
            new File(audioFilePath).delete();
        }
    }

    @Override
    public synchronized void play(String path, final CompleteListener completeListener) {
        close();
        listener = completeListener;
        try {
            player = new MediaPlayer();
            player.setDataSource(path);
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    finish(true);
                }
            });
            player.prepare();
            player.start();
            if (listener != null) {
                listener.onStart();
            }
        } catch (Exception e) {
            MLog.e(e);
            finish(false);
        }
    }

    private synchronized void finish(boolean success) {
        if (player != null) {
            player.release();
            player = null;
        }
        CompleteListener l = listener;
        listener = null;
        if (l != null) {
            l.onComplete(success);
        }
    }

    @Override
    public synchronized boolean isPlaying() {
        return player != null;
    }

    @Override
    public synchronized void close() {
        if (player != null) {
            try {
                player.stop();
            } catch (RuntimeException e) {
                MLog.e(e);
            }
            finish(false);
        }
    }

    @Override
    public void changeToSpeaker() {
        android.media.AudioManager am = system();
        am.setMode(android.media.AudioManager.MODE_NORMAL);
        am.setSpeakerphoneOn(true);
    }

    @Override
    public void changeToReceiver() {
        android.media.AudioManager am = system();
        am.setSpeakerphoneOn(false);
        am.setMode(android.media.AudioManager.MODE_IN_COMMUNICATION);
    }

    @Override
    public int getPlayMode() {
        return system().getMode();
    }
}

