/*
 * Plays two kinds of short sounds from raw resources: a doorbell through one player created when
 * the class loads, and an open-success voice whose speaker (female, male, girl or boy) is picked
 * by an ALARM_TYPE code. Both players are static and shared by every caller. The no-argument
 * methods skip a call while their sound is still playing. The open-success player is created
 * lazily and is rebuilt after a failure.
 */
package com.raltero.doorui.utils;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;

import com.raltero.doorui.R;
import com.raltero.open.door.SegiDoorSystemManager;

public class DoorVoicePlayer {

    /**
     * Created once when the class is first loaded, so SegiDoorSystemManager.app() must already
     * return the application by then.
     */
    static final MediaPlayer openDoorPlayer = MediaPlayer.create(SegiDoorSystemManager.app(), R.raw.door); // 门铃播放器
    /**
     * Null until first use and set back to null after a failed load, so every use first checks for
     * null.
     */
    static MediaPlayer openDoorSuccessedPlayer; // 开门语音提示

    public static final int ALARM_TYPE_FEMALE = 1;
    public static final int ALARM_TYPE_MALE = 2;
    public static final int ALARM_TYPE_GIRL = 3;
    public static final int ALARM_TYPE_BOY = 4;

    public static void playDoorVoice() {
        try {
            // A call while the bell is still ringing is ignored rather than restarting it.
            if (!openDoorPlayer.isPlaying()) {
                openDoorPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mediaPlayer) {

                    }
                });
                openDoorPlayer.start();
            }
        } catch (Exception e) {
            // If checking or starting the player throws, it is reset, reloaded from the same raw
            // resource and prepared, so a later call can start it; this call itself plays nothing.
            try {
                openDoorPlayer.reset();
                AssetFileDescriptor fd = SegiDoorSystemManager.app().getResources().openRawResourceFd(R.raw.door);
                openDoorPlayer.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
                // The descriptor can be closed once setDataSource has returned.
                fd.close();
                openDoorPlayer.prepare();
            } catch (Exception ignored) {
            }
        }
    }

    public static void playOpenDoorSucVoice() {
        if (openDoorSuccessedPlayer == null) {
            openDoorSuccessedPlayer = new MediaPlayer();
        }
        if (!openDoorSuccessedPlayer.isPlaying()) {
            // The speaker type comes from the stored open-door sound preference.
            playOpenDoorSucVoice(SegiDoorSystemManager.app(), SegiDoorSystemManager.getPreferencesManager().getOpenDoorSound());
        }
    }

    public static void playOpenDoorSucVoice(Context context, int alarmType) {
        if (openDoorSuccessedPlayer == null) {
            openDoorSuccessedPlayer = new MediaPlayer();
        }
        try {
            AssetFileDescriptor fd;
            switch (alarmType) {
                case ALARM_TYPE_FEMALE:
                    fd = context.getResources().openRawResourceFd(R.raw.female);
                    break;
                case ALARM_TYPE_MALE:
                    fd = context.getResources().openRawResourceFd(R.raw.male);
                    break;
                case ALARM_TYPE_GIRL:
                    fd = context.getResources().openRawResourceFd(R.raw.girl);
                    break;
                case ALARM_TYPE_BOY:
                    fd = context.getResources().openRawResourceFd(R.raw.boy);
                    break;
                // Any code outside 1 to 4, such as 0 or 5, falls back to the female clip.
                default:
                    fd = context.getResources().openRawResourceFd(R.raw.female);
                    break;
            }
            // Reset returns the player to idle so a new data source can be set even after it has
            // already played a clip.
            openDoorSuccessedPlayer.reset();
            openDoorSuccessedPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            openDoorSuccessedPlayer.setDataSource(fd.getFileDescriptor(),fd.getStartOffset(),fd.getLength());
            fd.close();
            openDoorSuccessedPlayer.prepare();
            openDoorSuccessedPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    openDoorSuccessedPlayer.start();
                }
            });
            openDoorSuccessedPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            // On any failure the player is released and dropped, so the next call builds a fresh
            // one.
            openDoorSuccessedPlayer.release();
            openDoorSuccessedPlayer = null;
        }
    }
}
