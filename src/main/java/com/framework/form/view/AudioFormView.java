/*
 * Implements a form field that records an MP3 by long-pressing its content area and plays the
 * recording back on a tap; in display mode (mViewModel 1) it only plays. The current audio path,
 * local or remote, lives in mContentTv's tag, and the label text doubles as the state marker that
 * the click, touch and long-click handlers compare against. Playback runs a MediaPlayer on an
 * RxJava io thread, downloading remote files into the audio directory first. Status codes from
 * recording, playback and downloads all pass through mStatusHandler, so UI changes happen on the
 * main thread. mNetPath and mOldNetPath track the server copy for upload and delete.
 */
package com.framework.form.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.czt.mp3recorder.MP3Recorder;
import com.framework.download.DownloadManager;
import com.framework.download.listener.DownloadListener;
import com.framework.form.R;
import com.framework.form.base.BaseTitleFormView;
import com.framework.lib.consts.FilePathConst;
import com.framework.lib.log.Logger;
import com.framework.lib.permission.PermissionUtils;
import com.framework.lib.util.FileUtils;
import com.framework.lib.util.T;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;

/**
 * 功能：音频控件，可以用于显示播放，也可以用于录音输入
 */

public class AudioFormView extends BaseTitleFormView implements View.OnClickListener, View.OnTouchListener, View.OnLongClickListener {

    /**
     * Its tag holds the audio path and its text marks the state: the start-record label allows a
     * long press, and the play label allows a tap to play.
     */
    private TextView mContentTv;
    /**
     * Created only in record mode, so it stays null when mViewModel is 1.
     */
    private TextView mAgainTv;
    private int mContentTxtSize, mAgainTxtSize, mContentBgId, mPlayAnimResId, mAgainTxtColor, mContentTxtColor, mDrawablePadding, mContentBgHeight, mAgainTxtBgWidth, mContentBgWidth;
    private String mStartRecordContent, mAgainContent, mPlayRecordContent;
    private MP3Recorder mMP3Recorder;
    private AnimationDrawable mPlayDrawable;
    /**
     * Set while a long-press recording is in progress, so onTouch swallows the release and onClick
     * does not start playback.
     */
    private boolean isLongClick = false;
    private MediaPlayer mPlayer;
    /**
     * Subscription of the current playback, disposed before a new one starts and on detach.
     */
    private Disposable mDisposable;
    /**
     * PLAY_COMPLETE and PLAYING are also the Integer values that playRecordFile emits, which are
     * forwarded unchanged as message codes. TIME_OUT is 0, the code used by
     * sendEmptyMessageDelayed(0, …) and removeMessages(0).
     */
    private static final int TIME_OUT = 0, PLAY_FAIL = 1, PLAY_COMPLETE = 2, PLAYING = 3;
    /**
     * Server address of the audio; cleared when a new recording starts.
     */
    private String mNetPath;
    /**
     * Server path that a new upload replaced, reported by getHasBeDelNetPath.
     */
    private String mOldNetPath;

    /**
     * Bound to the main looper so the io-thread and download callbacks can post codes here and
     * have the views updated on the UI thread.
     */
    Handler mStatusHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case TIME_OUT:
                    T.show(getContext(), "最大支持60秒录音");
                    //超过60秒停止录音,将内容变为可以播放的录音
                    stopRecord();
                    mContentTv.setPressed(false);
                    // Keeps the flag set so that when the finger is lifted later, onTouch consumes
                    // the release and the click does not start playback.
                    isLongClick = true;
                    mContentTv.setText(mPlayRecordContent);
                    mAgainTv.setVisibility(VISIBLE);
                    mContentTv.setCompoundDrawables(mPlayDrawable, null, null, null);
                    break;

                // Puts the play label back, so another tap can retry, then releases whatever
                // player exists.
                case PLAY_FAIL:
                    mContentTv.setText(mPlayRecordContent);
                    stopPlay();
                    break;

                case PLAY_COMPLETE:
                    mContentTv.setText(mPlayRecordContent);
                    stopPlay();
                    break;
                case PLAYING:
                    // Sent once the player has started, so the frame animation runs only while
                    // sound is playing.
                    mPlayDrawable.start();
                    break;
            }
        }
    };


    public AudioFormView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AudioFormView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initParams(Context context, AttributeSet attrs) {
        super.initParams(context, attrs);
        // Pixel defaults when attributes are absent: drawable padding 10, text sizes 32, and
        // widths and heights of 0.
        TypedArray typeArray = context.obtainStyledAttributes(attrs, R.styleable.AudioFormView);
        mDrawablePadding = typeArray.getDimensionPixelSize(R.styleable.AudioFormView_formDrawablePadding, 10);
        mStartRecordContent = typeArray.getString(R.styleable.AudioFormView_formStartRecordTxt);
        mPlayRecordContent = typeArray.getString(R.styleable.AudioFormView_formPlayRecordTxt);
        mAgainContent = typeArray.getString(R.styleable.AudioFormView_formAgainTxt);
        mContentTxtColor = typeArray.getColor(R.styleable.AudioFormView_formContentTxtColor, Color.BLACK);
        mContentTxtSize = typeArray.getDimensionPixelSize(R.styleable.AudioFormView_formContentTxtSize, 32);
        mContentBgId = typeArray.getResourceId(R.styleable.AudioFormView_formContextTxtBg, 0);
        mAgainTxtColor = typeArray.getColor(R.styleable.AudioFormView_formAgainTxtColor, Color.BLACK);
        mAgainTxtSize = typeArray.getDimensionPixelSize(R.styleable.AudioFormView_formAgainTxtSize, 32);
        mContentBgHeight = typeArray.getDimensionPixelSize(R.styleable.AudioFormView_formContextTxtBgHeight, 0);
        mContentBgWidth = typeArray.getDimensionPixelSize(R.styleable.AudioFormView_formContextTxtBgWidth, 0);
        mAgainTxtBgWidth = typeArray.getDimensionPixelSize(R.styleable.AudioFormView_formAgainTxtBgWidth, 0);
        // initContentTv casts this drawable to AnimationDrawable, so the attribute is expected to
        // reference an animation drawable.
        mPlayAnimResId = typeArray.getResourceId(R.styleable.AudioFormView_formRecordPlayAnim, 0);
        typeArray.recycle();


    }

    @Override
    protected void initContentTv(Context context) {
        // Places the row right of the title and below the top line, filling the remaining width.
        RelativeLayout.LayoutParams innerParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        innerParams.addRule(RelativeLayout.RIGHT_OF, R.id.form_title);
        innerParams.addRule(RelativeLayout.BELOW, R.id.form_top_line);
        innerParams.addRule(RelativeLayout.CENTER_VERTICAL);
        LinearLayout innerLayout = new LinearLayout(context);
        innerLayout.setOrientation(LinearLayout.HORIZONTAL);
        innerLayout.setLayoutParams(innerParams);
        innerLayout.setPadding(0, 0, mPaddingLR, 0);
        addView(innerLayout);

        LinearLayout contentLayout = new LinearLayout(getContext());
        contentLayout.setId(R.id.form_content);
        contentLayout.setFocusable(true);
        contentLayout.setClickable(true);
        LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(mContentBgWidth, mContentBgHeight);
        contentLayout.setLayoutParams(contentParams);
        contentLayout.setGravity(Gravity.CENTER);
        mContentTv = new TextView(context);
        if (mContentBgId != 0) {
            Drawable contentBg = ContextCompat.getDrawable(context, mContentBgId);
            contentBg.setBounds(0, 0, mContentBgWidth, mContentBgHeight);
            // setBackground exists only from API 16, so older versions use the deprecated
            // setBackgroundDrawable.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                contentLayout.setBackground(contentBg);
            } else {
                contentLayout.setBackgroundDrawable(contentBg);
            }
        }
        mContentTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContentTxtSize);
        mContentTv.setTextColor(mContentTxtColor);
        contentLayout.addView(mContentTv);
        innerLayout.addView(contentLayout);
        // Bounds are set explicitly because setCompoundDrawables draws a drawable only within its
        // own bounds.
        mPlayDrawable = (AnimationDrawable) ContextCompat.getDrawable(getContext(), mPlayAnimResId);
        mPlayDrawable.setBounds(0, 0, mPlayDrawable.getMinimumWidth(), mPlayDrawable.getMinimumHeight());
        mContentTv.setCompoundDrawablePadding(mDrawablePadding);
        // Display mode shows the play label at once and gets no again button and no long-press or
        // touch listeners. Every other mode starts at the record label.
        if (1 == mViewModel) {
            //显示模式只能播放录音
            innerLayout.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            mContentTv.setText(mPlayRecordContent);
            mContentTv.setCompoundDrawables(mPlayDrawable, null, null, null);
        } else {
            innerLayout.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            mContentTv.setText(mStartRecordContent);
            // Same height as the content area, so both backgrounds line up in the row.
            LinearLayout.LayoutParams againParams = new LinearLayout.LayoutParams(mAgainTxtBgWidth, mContentBgHeight);
            againParams.leftMargin = mDrawablePadding;
            mAgainTv = new TextView(context);
            mAgainTv.setId(R.id.form_record_again);
            mAgainTv.setLayoutParams(againParams);
            mAgainTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, mAgainTxtSize);
            mAgainTv.setGravity(Gravity.CENTER);
            mAgainTv.setTextColor(mAgainTxtColor);
            mAgainTv.setText(mAgainContent);
            if (mContentBgId != 0) {
                Drawable againBg = ContextCompat.getDrawable(context, mContentBgId);
                againBg.setBounds(0, 0, mAgainTxtBgWidth, mContentBgHeight);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    mAgainTv.setBackground(againBg);
                } else {
                    mAgainTv.setBackgroundDrawable(againBg);
                }
            }
            // Hidden until a recording or a loaded value exists.
            mAgainTv.setVisibility(GONE);
            mAgainTv.setOnClickListener(this);
            innerLayout.addView(mAgainTv);

            contentLayout.setOnLongClickListener(this);
            contentLayout.setOnTouchListener(this);
        }
        // Registered in both modes; in display mode a tap is the only interaction.
        contentLayout.setOnClickListener(this);
    }

    /**
     * The content becomes the audio path stored in the tag, and data is not used. The view
     * switches to the play state, and in mode 0 the again button appears so the value can be
     * recorded over.
     */
    @Override
    public void updateContentTvTxtValue(CharSequence content, Object data) {
        if (mContentTv != null) {
            mContentTv.setTag(content);
        }
        mContentTv.setText(mPlayRecordContent);
        mContentTv.setCompoundDrawables(mPlayDrawable, null, null, null);
        if (mViewModel == 0) {
            mAgainTv.setVisibility(VISIBLE);
        }
    }

    @Override
    public void updateContentTvTxtValue(CharSequence content) {
        updateContentTvTxtValue(content, content);
    }

    public void setContentVisibility(int visibility) {
        if (mContentTv != null) {
            mContentTv.setVisibility(visibility);
        }
    }

    /**
     * 获取需要上传到服务器的路径
     * 1.音频路径不为空
     * 2.音频是本地的
     * 3.显示bean中还没有网络路径
     **/
    public String getNeedUploadAudioPath() {
        String path = (String) mContentTv.getTag();
        // For example, a tag of a local file with no mNetPath returns that path. A remote tag, or
        // any tag once mNetPath is set, gives null.
        if (TextUtils.isEmpty(path) || !FileUtils.isLocalFile(path) || !TextUtils.isEmpty(mNetPath)) {
            path = null;
        }
        return path;
    }

    /**
     * 更新音频上传到服务器返回的地址，用于录音更新修改的时候如果没有生成地址，上传服务器成功返回地址时设置进来
     *
     * @param netPath 音频上传到服务器返回的地址
     */
    public void updateNetPath(String netPath) {
        // Only the first call records the old path. For example, with mNetPath "a",
        // updateNetPath("b") keeps "a" as old and sets "b". A later updateNetPath("c") leaves old
        // at "a". With no earlier path, old stays empty.
        if (TextUtils.isEmpty(mOldNetPath)) {
            mOldNetPath = mNetPath;
        }
        mNetPath = netPath;
    }

    //服务器地址
    public String getNetPath() {
        return mNetPath;
    }

    //用户已经删除的服务器上的路径，需要通知服务器删除
    public String getHasBeDelNetPath() {
        return mOldNetPath;
    }

    @Override
    public boolean isEmpty() {
        // Empty means no path in the tag. If the content view does not exist, this reports not
        // empty.
        return mContentTv != null && mContentTv.getTag() == null;
    }

    @Override
    public Object getUserInputData() {
        return mContentTv == null ? null : mContentTv.getTag();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Label matching means a tap while the text reads "播放中..." or "下载中..." is ignored rather
        // than restarting playback.
        if (id == R.id.form_content) {
            if (!isLongClick && mContentTv.getText().toString().equals(mPlayRecordContent)) {
                //点击播放录音,传入当前mContentTv的值
                Logger.d2(mPlayRecordContent);
                startPlay();
            }
        } else if (id == R.id.form_record_again) {
            //重新录制时需要停止播放和录音
            stopPlay();
            stopRecord();
            mNetPath = null;
            mContentTv.setText(mStartRecordContent);
            mContentTv.setCompoundDrawables(null, null, null, null);
            //点击重新录制需要将按钮隐藏
            v.setVisibility(GONE);
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Release and cancel are both handled, so a finger sliding off the view also ends the
        // recording.
        if (event.getAction() == MotionEvent.ACTION_UP | event.getAction() == MotionEvent.ACTION_CANCEL) {
            stopRecord();
            // Only a release that follows a granted long press switches to the play state.
            if (isLongClick) {
                view.setPressed(false);
                isLongClick = !isLongClick;
                mContentTv.setText(mPlayRecordContent);
                mAgainTv.setVisibility(VISIBLE);
                mContentTv.setCompoundDrawables(mPlayDrawable, null, null, null);
                // Consuming the release stops the view's own click handling, which would otherwise
                // see the play label and start playback at once.
                return true;
            }
        }
        // Ordinary taps fall through to the normal press and click handling.
        return false;
    }

    @Override
    public boolean onLongClick(View v) {
        // Recording is offered only from the start-record state, so a long press on an existing
        // recording does nothing until the again button resets it.
        if (mContentTv.getText().toString().equals(mStartRecordContent)) {
            // The permission request completes asynchronously. Recording starts only once
            // permission is granted, and a denial leaves the view unchanged.
            PermissionUtils.permission("android.permission.RECORD_AUDIO").callback(new PermissionUtils.SimpleCallback() {
                @Override
                public void onGranted() {
                    isLongClick = true;
                    mNetPath = null;
                    startRecord();
                }

                @Override
                public void onDenied() {
                }
            }).request();
        }

        // The long press is not reported as consumed, which is why onTouch has to swallow the
        // following release itself.
        return false;
    }

    private void startPlay() {
        String audioPath = (String) mContentTv.getTag();
        if (!TextUtils.isEmpty(audioPath)) {
            //如果路径不为空并且是本地地址
            if (FileUtils.isLocalFile(audioPath)) {
                //直接播放本地文件
                playRecordFile(audioPath);
            } else {
                //截取本地路径,判断本地路径下是否有该文件
                String fileNameTemp = audioPath.substring(audioPath.lastIndexOf("/"), audioPath.length());
                if (TextUtils.isEmpty(fileNameTemp)) return;
                String localPath = FilePathConst.getAudioPath() + fileNameTemp;
                File file = new File(localPath);
                // A zero-length file is treated as absent and downloaded again.
                if (file.exists() && file.length() > 0) {
                    //如果文件存在并且不是空的,播放文件
                    playRecordFile(localPath);
                } else {
                    //下载网络文件,将录音文件下载到本地,同一个录音文件使用同一的路径
                    mContentTv.setText("下载中...");
                    // The task key is this view's hashCode, the same key onDetachedFromWindow
                    // cancels.
                    DownloadManager.getInstance().start(String.valueOf(hashCode()), audioPath, FilePathConst.getAudioPath(), new DownloadListener() {

                        @Override
                        public void onDownloadComplete(String filePath) {
                            //播放音频
                            playRecordFile(filePath);
                        }

                        @Override
                        public void onError(com.framework.download.Error error) {
                            T.show(getContext(), "下载音频失败");
                            // Goes through the handler to restore the play label on the main
                            // thread.
                            mStatusHandler.sendEmptyMessage(PLAY_FAIL);
                        }
                    });
                }
            }
            Logger.d("startPlay", audioPath);
        }
    }

    private void playRecordFile(final String filePath) {
        // Any earlier player is released first, so only one MediaPlayer is alive per view.
        stopPlay();
        mContentTv.setText("播放中...");
        if (mDisposable != null) {
            mDisposable.dispose();
        }
        // prepare() blocks, so the player is built in subscribe on the io scheduler. PLAYING is
        // emitted after start, PLAY_COMPLETE when the track ends, and the consumer forwards each
        // to the handler on the main thread.
        mDisposable = Observable.create(new ObservableOnSubscribe<Integer>() {

            @Override
            public void subscribe(@NonNull final ObservableEmitter<Integer> emitter) {
                // Stored in the field so stopPlay can later stop and release it.
                mPlayer = new MediaPlayer();
                mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                try {
                    mPlayer.setDataSource(filePath);
                    mPlayer.prepare();
                } catch (IOException e) {
                    e.printStackTrace();
                    // Returns without emitting, so the handler message alone restores the label.
                    mStatusHandler.sendEmptyMessage(PLAY_FAIL);
                    return;
                }
                mPlayer.start();
                emitter.onNext(PLAYING);
                // Completion also ends the stream, after the final PLAY_COMPLETE code.
                mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        emitter.onNext(PLAY_COMPLETE);
                        emitter.onComplete();
                    }
                });
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {
            @Override
            public void accept(Integer integer) throws Exception {
                // The emitted value is used directly as the message code, for example 3 to start
                // the animation and 2 to finish.
                mStatusHandler.sendEmptyMessage(integer);

            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                //播放失败
                mStatusHandler.sendEmptyMessage(PLAY_FAIL);
                throwable.printStackTrace();
            }
        });

    }

    private void startRecord() {
        //初始化MP3Recorder
        String mp3FileString = (String) mContentTv.getTag();
        //如果当前地址不为空,并且是本地地址,使用该地址覆盖录音
        if (TextUtils.isEmpty(mp3FileString) || !FileUtils.isLocalFile(mp3FileString)) {
            mp3FileString = FilePathConst.getAudioPath() + "/" + System.currentTimeMillis() + ".mp3";
        }
        File mp3File = new File(mp3FileString);
        if (!mp3File.exists()) {
            try {
                mp3File.createNewFile();
                // The tag is set only when the file is created here. A reused local path is
                // already the tag.
                mContentTv.setTag(mp3FileString);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Stops any earlier recorder and clears its pending timeout before a new one is created.
        stopRecord();
        mContentTv.setText("录音中...");
        mMP3Recorder = new MP3Recorder(new File(mp3FileString));
        try {
            mMP3Recorder.start();
            // Posts TIME_OUT after 60 000 ms. stopRecord removes it if recording ends first; if
            // not, the handler stops the recording and shows the play state.
            mStatusHandler.sendEmptyMessageDelayed(0, 60 * 1000);
        } catch (IOException e) {
            // Clearing the flag means the coming release is not consumed as the end of a
            // recording.
            isLongClick = false;
            e.printStackTrace();
            T.show(getContext(), "您的手机暂不支持录音");
        }
    }

    private void stopPlay() {
        try {
            if (mPlayer != null) {
                // Resets the animation to its first frame so the idle icon is shown.
                mPlayDrawable.selectDrawable(0);
                mPlayDrawable.stop();
                mStatusHandler.removeMessages(0);
                mPlayer.stop();
                mPlayer.release();
                // Cleared so later calls skip the stop, and the next playback builds a new player.
                mPlayer = null;
            }
        } catch (Exception ignored) {
        }
    }

    private void stopRecord() {
        try {
            if (mMP3Recorder != null) {
                // Removes the pending timeout so it cannot fire after a manual stop.
                mStatusHandler.removeMessages(0);
                mMP3Recorder.stop();
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopPlay();
        stopRecord();
        // Cancels a download still running under this view's key, so its callback does not try to
        // play after detach.
        DownloadManager.cancel(String.valueOf(hashCode()));
        if (mDisposable != null) mDisposable.dispose();
    }
}
