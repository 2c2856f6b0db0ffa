/*
 * A voice-message row with a play button, wave view, duration label and description text. It
 * inflates its layout into itself and takes the AudioManager and FileManager from MIMClient. play
 * resolves a task id to a file path and toggles playback. The view registers itself as the
 * completion listener, so onStart and onComplete swap the play icon. Playback is closed when the
 * view is detached or its window visibility changes, and setExpire swaps the wave for the
 * description.
 */
package com.branoro.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.branoro.im.sdk.MIMClient;
import com.branoro.im.sdk.manager.AudioManager;
import com.branoro.im.sdk.manager.FileManager;
import com.branoro.im.sdk.model.FileStateInfo;
import com.solrorix.dc.R;

public class MideaAudioView extends LinearLayout implements AudioManager.CompleteListener {
    private ImageView playBtn;
    private WaveView waveView;
    private TextView duration;
    private AudioManager audioManager;
    private FileManager fileManager;
    /**
     * Tracks whether this view started the current playback; audioManager.isPlaying() only says
     * whether anything is playing.
     */
    private boolean isPlaying = false;
    private TextView description;
    private boolean expire;

    public MideaAudioView(Context context) {
        this(context, null);
    }

    public MideaAudioView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MideaAudioView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        View view = inflate(context, R.layout.view_midea_audio, this);
        playBtn = (ImageView) view.findViewById(R.id.play_btn);
        waveView = (WaveView) view.findViewById(R.id.voice_wave);
        duration = (TextView) view.findViewById(R.id.voice_length);
        description = (TextView) view.findViewById(R.id.description);
        audioManager = MIMClient.getManager(AudioManager.class);
        fileManager = MIMClient.getManager(FileManager.class);
    }

    public void setDuration(long milliseconds) {
        // Integer division truncates: 2999 ms shows as 2".
        long second = milliseconds / 1000;
        duration.setText(second + "\"");
    }

    @Override
    public void onStart() {
        isPlaying = true;
        playBtn.setImageResource(R.drawable.mc_ic_pause_left);
    }

    @Override
    public void onComplete(boolean isCompleted) {
        isPlaying = false;
        playBtn.setImageResource(R.drawable.ic_chat_record_trial_blue);
    }

    @Override
    protected void onDetachedFromWindow() {
        audioManager.close();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        // Closes on every visibility change, whichever value is passed.
        audioManager.close();
        super.onWindowVisibilityChanged(visibility);
    }

    public void play(@NonNull String taskId) {
        // An unknown task id gives null and the call does nothing.
        FileStateInfo fileStateInfo = fileManager.fetchFileInfoByTaskId(taskId);
        if (fileStateInfo != null) {
            // If this view is playing, a tap stops it; if another sound is playing, it is closed
            // and this file starts; otherwise this file starts directly.
            if (audioManager.isPlaying()) {
                if (isPlaying) {
                    audioManager.close();
                } else {
                    audioManager.close();
                    audioManager.play(fileStateInfo.getFilePath(), this);
                }
            } else {
                audioManager.play(fileStateInfo.getFilePath(), this);
            }
        }
    }

    public void setExpire(boolean expire) {
        this.expire = expire;
        // An expired message also stops taking input, and the wave gives way to the description.
        setEnabled(!expire);
        if (expire) {
            waveView.setVisibility(GONE);
            description.setVisibility(VISIBLE);
        } else {
            waveView.setVisibility(VISIBLE);
            description.setVisibility(GONE);
        }
    }
}
