package com.branoro.course.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.branoro.course.R;

/**
 * The course player's controls over the video: title, back, play/pause, the position bar (0..1000),
 * full screen, and a loading sign until the video is ready. The activity is told of back, full
 * screen and the first play through the callback.
 */
public class MediaController extends FrameLayout {

    public interface PlayerCallback {
        /** Switches full screen; true when it is full screen now. */
        boolean zoom();

        boolean exit();

        /** The play button was pressed before the video started. */
        boolean firstPlay();
    }

    private final TextView title;
    private final SeekBar seekBar;
    private final ImageView play;
    private final ImageView scale;
    private final View loading;
    private PlayerCallback callback;
    private android.widget.VideoView player;

    public MediaController(Context context) {
        this(context, null);
    }

    public MediaController(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_course_media_controller, this, true);
        title = (TextView) findViewById(R.id.course_title_tv);
        seekBar = (SeekBar) findViewById(R.id.course_seek_bar);
        play = (ImageView) findViewById(R.id.course_play_iv);
        scale = (ImageView) findViewById(R.id.course_scale_iv);
        loading = findViewById(R.id.course_loading);
        findViewById(R.id.course_back_iv).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.exit();
                }
            }
        });
        play.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (player == null) {
                    if (callback != null) {
                        callback.firstPlay();
                    }
                } else if (player.isPlaying()) {
                    player.pause();
                } else {
                    player.start();
                }
                updatePlay();
            }
        });
        scale.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    updateScaleButton(callback.zoom());
                }
            }
        });
        seekBar.setMax(1000);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                if (fromUser && player != null && player.getDuration() > 0) {
                    player.seekTo((int) ((long) player.getDuration() * progress / 1000));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
            }
        });
    }

    void setPlayer(android.widget.VideoView player) {
        this.player = player;
        updatePlay();
    }

    private void updatePlay() {
        play.setSelected(player != null && player.isPlaying());
    }

    public void setTitle(String text) {
        title.setText(text);
    }

    public void setPlayerCallback(PlayerCallback callback) {
        this.callback = callback;
    }

    public SeekBar getSeekBar() {
        return seekBar;
    }

    public void showLoading() {
        loading.setVisibility(View.VISIBLE);
    }

    public void hideLoading() {
        loading.setVisibility(View.GONE);
        updatePlay();
    }

    public void updateScaleButton(boolean fullscreen) {
        scale.setSelected(fullscreen);
    }

    public void onDestroy() {
        callback = null;
        player = null;
    }
}
