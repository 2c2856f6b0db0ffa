/*
 * Plays one video, whose URL comes from the launching intent, in a VideoView driven by a custom
 * MediaController, and switches between a portrait default mode and a landscape fullscreen mode.
 * Mode changes come from three sources: the controller's zoom callback, the back key and an
 * orientation sensor listener. All three go through switchFullScreenMode and
 * switchDefaultScreenMode. The shared fields fullscreen and flag keep the sensor from at once
 * undoing a mode picked by hand. A handler task started in initViews pushes playback progress into
 * the controller's seek bar every 250 ms until onDestroy removes it.
 */
package com.branoro.course.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.hardware.SensorManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.OrientationEventListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.branoro.commonui.activity.BaseActivity;
import com.branoro.course.R;
import com.branoro.course.widget.MediaController;
import com.branoro.course.widget.VideoView;

public class VideoPlayActivity extends BaseActivity {
    private static final String TAG = "VideoPlayActivity";
    private VideoView mVideoView;
    private String url;
    private String topic;
    /**
     * Intent extra keys read in afterViews; a missing or empty topic falls back to a fixed default
     * title.
     */
    public static String EXTRA_URL = "url";
    public static String EXTRA_TOPIC = "topic";
    RelativeLayout.LayoutParams layoutParams;
    private int videoViewWidth;
    private int videoViewHeight;
    /**
     * Mode codes for setVideoScaleType; any other value is ignored there.
     */
    private static final int SCREEN_FULL = 0;
    private static final int SCREEN_DEFAULT = 1;
    private int defaultHeight = 0;
    /**
     * True while in landscape fullscreen. Only the two switch methods set it; the back key, the
     * zoom callback and the sensor listener read it.
     */
    private boolean fullscreen = false;
    private MediaController controler = null;
    /**
     * Created with the activity on the main thread, so the tasks posted to it run on the UI
     * thread.
     */
    private Handler mHandler = new Handler();
    /**
     * Non-null only between startOrientationListener and onStop.
     */
    private OrientationEventListener mOrientationListener;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 去除标题
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 去除状态栏
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN , WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView adds content, so the title
        // removal and the fullscreen flag above come before the layout is set.
        setContentView(R.layout.activity_out_media_playview);
        afterViews();
    }

    private void afterViews() {
        // initViews assigns controler, so it must run before setTitle below.
        initViews();
        fullscreen = false;
        url = getIntent().getStringExtra(EXTRA_URL);
        topic = getIntent().getStringExtra(EXTRA_TOPIC);
        controler.setTitle(TextUtils.isEmpty(topic) ? "视频" : topic);
        playVideo(url);
    }

    @Override
    public boolean hasActionbar() {
        return false;
    }

    private void initViews() {
        mVideoView = (VideoView) findViewById(R.id.videoView);
        controler = (MediaController) findViewById(R.id.video_controller);
        controler.setPlayerCallback(playerCb);
        // A 16:9 area as wide as the screen, using integer division: a 1080-pixel-wide screen
        // gives 1080 * 9 / 16 = 607.
        defaultHeight = getResources().getDisplayMetrics().widthPixels * 9 / 16;
        setVideoAreaSize(defaultHeight);
        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(final MediaPlayer mp) {
                // changeVideoSize resizes the view and hideLoading touches views, so both run on
                // the UI thread. This hides the loading view that playVideo shows, once
                // preparation finishes.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        changeVideoSize(mp);
                        controler.hideLoading();
                    }
                });

            }
        });
        //播放结束后回到首页，暂停视频
        mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            public void onCompletion(MediaPlayer mp) {
                // Seeks back to the start and then pauses, so the next start plays from the
                // beginning.
                resetVideo();
                mVideoView.pause();
            }
        });
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (mVideoView.isPlaying()) {
                    // Progress is in thousandths of the duration: 30000 ms into a 120000 ms video
                    // gives 30000 / 120000 * 1000 = 250. It only changes while playing.
                    controler.getSeekBar().setProgress((int) (mVideoView.getCurrentPosition() * 1.0f / mVideoView.getDuration() * 1000));
                }
                // Re-posts itself every time, whether or not playback is running.
                mHandler.postDelayed(this, 250);
            }
        };
        mHandler.postDelayed(runnable, 250);
    }

    private void playVideo(String strPath) {
        // A null or empty path does nothing, and no loading view is shown.
        if (!TextUtils.isEmpty(strPath)) {
            try {
                MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
                metaRetriever.setDataSource(strPath);
                metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The controller is attached before the URI is set and playback starts. showLoading
            // runs after start, and the loading view stays until onPrepared hides it.
            mVideoView.setMediaController(controler);
            mVideoView.setVideoURI(Uri.parse(strPath));
            mVideoView.requestFocus();
            mVideoView.start();
            controler.showLoading();
            if (mVideoView.isPlaying()) {
                Log.d(TAG, strPath);
            }
        }
    }

    /**
     * Compares the video's height-to-width ratio with the screen's; -1 is MATCH_PARENT. On a
     * 1080x1920 screen (ratio 1.78), a 1280x720 video (0.5625) gets full width and height 0.5625 *
     * 1080 = 607. A 1000x2000 video (2.0) gets full height and width 0.5 * 1920 = 960, and an
     * equal ratio fills both. Empty or non-positive sizes fill the parent; a non-numeric string
     * makes parseFloat throw NumberFormatException.
     */
    private void resizeVideoView(String videoWidth, String videoHeight) {
        float fw = 0;
        float fh = 0;
        fw = Float.parseFloat(TextUtils.isEmpty(videoWidth) ? "0" : videoWidth);
        fh = Float.parseFloat(TextUtils.isEmpty(videoHeight) ? "0" : videoHeight);
        if (fw <= 0 || fh <= 0) {
            videoViewWidth = -1;
            videoViewHeight = -1;
        } else {
            // Get device screen width and height.
            int myWidth = getResources().getDisplayMetrics().widthPixels;
            int myHeight = getResources().getDisplayMetrics().heightPixels;
            if (fh / fw > myHeight * 1.0f / myWidth) {
                videoViewHeight = -1;
                videoViewWidth = (int) ((fw / fh) * myHeight);
            } else if (fh / fw == myHeight * 1.0f / myWidth) {
                videoViewHeight = -1;
                videoViewWidth = -1;
            } else {
                videoViewWidth = -1;
                videoViewHeight = (int) ((fh / fw) * myWidth);
            }
        }
        layoutParams = new RelativeLayout.LayoutParams(videoViewWidth, videoViewHeight);
        // Centred, so any leftover space is split evenly on both sides.
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        mVideoView.setLayoutParams(layoutParams);
    }

    //重置（从头开始）视频
    private void resetVideo() {
        if (this.mVideoView != null) {
            this.mVideoView.seekTo(0);
        }
    }

    /**
     * Full mode passes -1; default mode passes the 16:9 height computed in initViews.
     */
    private void setVideoScaleType(int screenType) {
        switch (screenType) {
            case SCREEN_FULL:
                setVideoAreaSize(-1);
                break;
            case SCREEN_DEFAULT:
                setVideoAreaSize(defaultHeight);
                break;
            default:
                break;
        }
    }

    private void setVideoAreaSize(int scrrenHeight) {
    }

    private void switchFullScreenMode() {
        // fullscreen is set last, after the window flag and the requested orientation. Code that
        // reads it right after the call, such as updateScaleButton or zoom's return value, sees
        // the new mode.
        setVideoScaleType(SCREEN_FULL);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        fullscreen = true;
    }

    private void switchDefaultScreenMode() {
        setVideoScaleType(SCREEN_DEFAULT);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        fullscreen = false;
    }

    @Override
    public void onDestroy() {
        // the seek bar task posted in initViews re-posts itself; it goes with the screen
        mHandler.removeCallbacksAndMessages(null);
        if (controler != null) {
            controler.onDestroy();
            controler = null;
        }
        super.onDestroy();
    }

    protected void onResume() {
        super.onResume();
        // onStop disables and drops the listener; a resume without a stop keeps the enabled one.
        if (mOrientationListener == null) {
            startOrientationListener();
        }
    }

    protected void onStop() {
        super.onStop();
        if (mOrientationListener != null) {
            mOrientationListener.disable();
            mOrientationListener = null;
        }
    }


    public boolean onKeyDown(int keyCode, KeyEvent keyevent) {
        // In fullscreen, back only returns to portrait default mode and refreshes the scale button
        // from the now-false fullscreen, and the event is consumed. Exceptions from the switch are
        // swallowed, so the button is still updated.
        if (keyCode == KeyEvent.KEYCODE_BACK && fullscreen) {
            try {
                switchDefaultScreenMode();
            } catch (Exception ex) {
                // ignore
            }
            controler.updateScaleButton(fullscreen);
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_BACK && !fullscreen) {
            // In default mode, back asks for confirmation. Only the positive button finishes the
            // activity; dismissing the dialog leaves playback as it is.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("要退出播放？");
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
            builder.show();
            return false;
        } else {
            return super.onKeyDown(keyCode, keyevent);
        }
    }

    /**
     * Callbacks the controller calls for its buttons. zoom toggles the mode and returns the new
     * fullscreen value. It clears flag so the orientation sensor leaves the chosen mode alone
     * until the device is physically turned to match it. firstPlay starts playback of the intent
     * URL again from scratch.
     */
    MediaController.PlayerCallback playerCb = new MediaController.PlayerCallback() {

        @Override
        public boolean zoom() {
            if (!fullscreen) {
                switchFullScreenMode();
                flag = false;
            } else {
                switchDefaultScreenMode();
                flag = false;
            }
            return fullscreen;
        }

        @Override
        public boolean exit() {
            finish();
            return true;
        }

        @Override
        public boolean firstPlay() {
            playVideo(url);
            return true;
        }
    };
    /**
     * False after zoom changes the mode. The sensor listener sets it true once the device's
     * orientation agrees with the current mode, and only then does rotation switch modes.
     */
    private boolean flag = false;

    /**
     * 屏幕旋转监听
     */
    protected void startOrientationListener() {

        mOrientationListener = new OrientationEventListener(this, SensorManager.SENSOR_DELAY_UI) {
            @Override
            public void onOrientationChanged(int rotation) {
                // Readings from 0 to 80 and from 320 degrees up count as upright; everything else
                // counts as sideways. While flag is false, a reading only sets flag again when it
                // matches the current mode. For example, after zooming into fullscreen while
                // upright nothing happens; turning the device sideways sets flag, and turning it
                // upright again then switches back to default.
                if ((rotation >= 0 && rotation <= 80) || (rotation >= 320)) {
                    if (!flag) {
                        if (fullscreen) {
                            return;
                        } else {
                            flag = true;
                            return;
                        }
                    } else {
                        if (fullscreen) {
                            try {
                                switchDefaultScreenMode();
                                controler.updateScaleButton(fullscreen);
                            } catch (Exception ex) {
                                // ignore
                            }

                        } else {
                            return;
                        }
                    }
                } else {
                    if (!flag) {
                        if (fullscreen) {
                            flag = true;
                            return;
                        } else {
                            return;
                        }
                    } else {
                        if (fullscreen) {
                            return;
                        } else {
                            try {
                                switchFullScreenMode();
                                controler.updateScaleButton(fullscreen);
                            } catch (Exception ex) {
                                // ignore
                            }
                        }
                    }
                }
            }
        };
        // Set before enabling, so after start or resume the first reading that disagrees with the
        // current mode switches it.
        flag = true;
        mOrientationListener.enable();
    }

    /**
     * Scales the picture to the view, e.g. landscape 1280x720 in a 1080-high view gives
     * 1280 * 1080 / 720 = 1920 x 1080, and portrait in a 1080-wide view 1080 x 607. A zero video
     * width or height (a file with sound only) leaves the view as it is.
     */
    public void changeVideoSize(MediaPlayer mMediaPlayer) {
        int videoWidth = mMediaPlayer.getVideoWidth();
        int videoHeight = mMediaPlayer.getVideoHeight();
        if (videoWidth == 0 || videoHeight == 0) {
            return;
        }
        //根据视频的属性调整画面的显示
        int surfaceWidth = mVideoView.getWidth();
        int surfaceHeight = mVideoView.getHeight();

        int mVideoWidth, mVideoHeight;

        // Portrait fits the view's width and derives the height from the video's aspect; any other
        // orientation fits the view's height. Integer arithmetic truncates the derived side.
        if (getResources().getConfiguration().orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {// 竖屏
            //重新计算视频宽高
            mVideoWidth = surfaceWidth;
            mVideoHeight = videoHeight * surfaceWidth / videoWidth;
        } else {
            mVideoWidth = videoWidth * surfaceHeight / videoHeight;
            mVideoHeight = surfaceHeight;
        }
        mVideoView.setVideoScale(mVideoWidth, mVideoHeight);
    }
}
