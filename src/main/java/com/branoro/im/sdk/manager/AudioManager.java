package com.branoro.im.sdk.manager;

/**
 * Records and plays voice messages. getPlayMode is the Android audio mode (3 while routed to the
 * earpiece).
 */
public interface AudioManager {

    interface CompleteListener {
        void onStart();

        void onComplete(boolean success);
    }

    /**
     * Picks a new file for the next recording.
     */
    void ready();

    void start();

    void stop();

    String getAudioFilePath();

    void deleteOldFile();

    void play(String path, CompleteListener listener);

    boolean isPlaying();

    void close();

    void changeToSpeaker();

    void changeToReceiver();

    int getPlayMode();
}
