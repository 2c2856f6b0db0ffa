/*
 * Records an MP3 while the user holds down a button box and stores the file path in the view data
 * as an AttrValueA. A later tap plays the recording back; a remote path is first looked up in the
 * audio folder and downloaded there if no non-empty copy exists. A long press asks for
 * RECORD_AUDIO and starts MP3Recorder, and releasing the touch stops it. The label text doubles as
 * state: "按住 说话" means nothing is recorded, and "播放" means playback is allowed. Playback prepares
 * a MediaPlayer on an io thread through RxJava and reports playing, completion and failure to
 * mStatusHandler on the main looper, which also handles the 60 s recording timeout.
 */
package com.framework.template.view;

import android.annotation.SuppressLint;
import android.content.Context;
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
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.czt.mp3recorder.MP3Recorder;
import com.framework.download.DownloadManager;
import com.framework.download.listener.DownloadListener;
import com.framework.lib.consts.FilePathConst;
import com.framework.lib.log.Logger;
import com.framework.lib.permission.PermissionUtils;
import com.framework.lib.util.FileUtils;
import com.framework.lib.util.StringUtils;
import com.framework.lib.util.T;
import com.framework.template.R;
import com.framework.template.base.ChildLinearLayout;
import com.framework.template.listener.oper.ActOperViewListenerManager;
import com.framework.template.listener.oper.BaseActOperViewListener;
import com.framework.template.model.TemplateViewInfo;
import com.framework.template.model.value.AttrValue;
import com.framework.template.model.value.AttrValueA;
import com.framework.template.model.value.AttrValueD;
import com.framework.template.theme.TemplateTheme;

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
import java.util.ArrayList;

/**
 * 音频录制播放
 */
public class CustomRecordView extends ChildLinearLayout implements View.OnClickListener, View.OnTouchListener, View.OnLongClickListener,
        BaseActOperViewListener {

    /**录音超时**/
    private static final int TIME_OUT = 0;
    /**播放失败**/
    private static final int PLAY_FAIL   = 1;
    /**播放完成**/
    private static final int PLAY_COMPLETE = 2;
    /**播放中**/
    private static final int PLAYING =3;

    /**
     * Published only inside synchronized(CustomRecordView.this) from the io thread and cleared
     * under the same lock in stopPlay. This keeps the main thread from stopping a player while
     * another thread is still handing it over.
     */
    private MediaPlayer mPlayer;
    /**
     * Replaced on each startRecord. stopRecord stops it but never sets it to null, so later
     * stopRecord calls reach the same instance again.
     */
    private MP3Recorder mMP3Recorder;
    /**
     * Disposing this makes a player that finishes preparing afterwards get released in subscribe
     * instead of being published to mPlayer.
     */
    private Disposable mPlayDisposable;

    private TextView mContentTxt;
    private TextView mAgain;

    /**
     * Set true only after RECORD_AUDIO is granted and recording starts. While it is set, onClick
     * ignores taps, so releasing a long press does not also start playback. onTouch clears it on
     * ACTION_UP or ACTION_CANCEL.
     */
    private boolean isLongClick=false;

    /**
     * A single animation instance serves as the label's left drawable in every mode. PLAYING
     * starts it, and stopPlay rewinds it to frame 0 and stops it.
     */
    private AnimationDrawable mPlayDrawable;

    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        // The passed values are ignored, so horizontal padding is always the theme's large margin
        // and vertical padding is always 0.
        super.setPadding((int) getTheme().getLargeMarginSize(), 0, (int) getTheme().getLargeMarginSize(), 0);
    }

    public CustomRecordView(Context context, TemplateTheme theme, TemplateViewInfo data) {
        super(context, theme, data);
    }

    @Override
    public void initView(Context context, TemplateTheme theme, TemplateViewInfo data) {
        setGravity(Gravity.CENTER_VERTICAL);
        final int smallMarginSize = (int) getTheme().getSmallMarginSize();

        createTitleTvDefault();

        //内部的基础布局
        LinearLayout innerBox=this.createNewLinearLayout(this,0,theme.getGravity(),0,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT,0);

        /**录音状态布局*/
        LinearLayout recordPlayBox=new LinearLayout(getContext());
        recordPlayBox.setFocusable(true);
        recordPlayBox.setClickable(true);
        recordPlayBox.setId(R.id.template_record_play);
        recordPlayBox.setOnClickListener(this);
        recordPlayBox.setOnLongClickListener(this);
        recordPlayBox.setOnTouchListener(this);

        LinearLayout.LayoutParams recordPlayBoxParams=new LinearLayout.LayoutParams(findDimension(R.dimen.x200), findDimension(R.dimen.x60));
        recordPlayBox.setLayoutParams(recordPlayBoxParams);
        Drawable drawableBg= ContextCompat.getDrawable(context, R.drawable.template_btn_record_selector);
        // Bounds match the fixed box size taken from the x200 by x60 dimensions.
        drawableBg.setBounds(0, 0, recordPlayBoxParams.width, recordPlayBoxParams.height);
        // setBackground exists only from API 16, so older devices use the deprecated
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= 16) {
            recordPlayBox.setBackground(drawableBg);
        } else {
            recordPlayBox.setBackgroundDrawable(drawableBg);
        }
        recordPlayBox.setGravity(Gravity.CENTER);
        innerBox.addView(recordPlayBox);//添加到内部的框架中

        mContentTxt=createContentTv(recordPlayBox,ViewGroup.LayoutParams.WRAP_CONTENT,0,0,"","",0,0);
        LinearLayout.LayoutParams contentTxtParams = (LinearLayout.LayoutParams) mContentTxt.getLayoutParams();
        mContentTxt.setLayoutParams(contentTxtParams);
        mContentTxt.setGravity(Gravity.CENTER);
        mContentTxt.setCompoundDrawablePadding(smallMarginSize);
        mContentTxt.setTextColor(getTheme().getRecordTvColor());
        // Label text is 7/8 of the theme content size, for example 32 px becomes 28 px.
        mContentTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, theme.getContentSize() * 7 / 8f);

        /**重录Tv*/
        mAgain= createContentTv(innerBox,ViewGroup.LayoutParams.WRAP_CONTENT, 0, 0,"", "重录", 0, getTheme().getRecordTvColor());
        LinearLayout.LayoutParams mAgainParams = new LinearLayout.LayoutParams(findDimension(R.dimen.x120), findDimension(R.dimen.x60));
        mAgainParams.leftMargin = smallMarginSize;
        mAgain.setLayoutParams(mAgainParams);
        mAgain.setTextSize(TypedValue.COMPLEX_UNIT_PX, theme.getContentSize() * 7 / 8f);

        Drawable mAgainDrawableBg = ContextCompat.getDrawable(context, R.drawable.b5_stroke_c30_oval);
        mAgainDrawableBg.setBounds(0, 0, mAgainParams.width, mAgainParams.height);
        if (Build.VERSION.SDK_INT >= 16) {
            mAgain.setBackground(mAgainDrawableBg);
        } else {
            mAgain.setBackgroundDrawable(mAgainDrawableBg);
        }
        mAgain.setGravity(Gravity.CENTER);
        mAgain.setId(R.id.template_record_again);
        mAgain.setOnClickListener(this);

        // The cast requires the template_record_play resource to inflate as an AnimationDrawable.
        mPlayDrawable = (AnimationDrawable) ContextCompat.getDrawable(getContext(), R.drawable.template_record_play);
        mPlayDrawable.setBounds(0, 0, mPlayDrawable.getMinimumWidth(), mPlayDrawable.getMinimumHeight());

        // In editable mode, an existing value shows "播放" plus the re-record button. In read-only
        // mode the label itself gets the click listener and playback is the only action.
        if(isWritable()){
            innerBox.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
            ActOperViewListenerManager.addListener(this);
            String path=getAudioPath();
            if(!TextUtils.isEmpty(path)){
                mContentTxt.setText("播放");
                mContentTxt.setCompoundDrawables(mPlayDrawable,null, null,null);
                mAgain.setVisibility(View.VISIBLE);
            }else{
                mContentTxt.setText("按住 说话");
                mAgain.setVisibility(View.GONE);
            }
        }else {
            mContentTxt.setCompoundDrawables(mPlayDrawable,null, null,null);
            innerBox.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
            mAgain.setVisibility(View.GONE);
            mContentTxt.setText("播放");
            mContentTxt.setOnClickListener(this);
        }
    }

    /**
     * Returns "" when the value is not an AttrValueA. The id holds a local file path after
     * recording, or the first server id after callBackFromNetResponse.
     */
    private String getAudioPath(){
        String path="";
        if(getViewData().attrValue !=null&&getViewData().attrValue instanceof AttrValueA){
            path =((AttrValueA)getViewData().attrValue).id;
        }
        return path;
    }

    @Override
    protected String checkUserInputData(String input) {
        // An empty required value shows the prompt text, and returning null marks the input as
        // invalid.
        if (TextUtils.isEmpty(input) && isRequired()) {
            T.show(getContext(), getMarkedWords());
            input = null;
        }
        return input;
    }

    @Override
    public String getInputDataForSave() {
        return getAudioPath();
    }

    @Override
    public void onClick(View v) {
        int vId = v.getId();
        // Playback starts only while the label reads "播放", so taps during "播放中..." or "下载中..." do
        // nothing.
        if (v == mContentTxt && "播放".equals(mContentTxt.getText().toString())) {
            if (!isLongClick) {
                startPlay();
            }
        }
        else if (vId == R.id.template_record_play) {
            if (!isLongClick) {
                if ("播放".equals(mContentTxt.getText().toString())) {
                    isLongClick = false;
                    Logger.d("onClick", "播放");
                    startPlay();
                }
            }
        }
        else if (vId == R.id.template_record_again) {
            // Clearing the value makes the next startRecord create a fresh timestamped file. The
            // old file is left on disk.
            getViewData().attrValue = null;
            stopRecord();
            stopPlay();
            mContentTxt.setText("按住 说话");
            mContentTxt.setCompoundDrawables(null,null,null,null);
            v.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Any ACTION_UP or ACTION_CANCEL stops a recorder if one exists. Only the release that
        // ends a recording is consumed, with true, so that release does not also count as a click.
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            stopRecord();
            if (isLongClick) {
                v.setPressed(false);
                isLongClick = !isLongClick;
                mContentTxt.setText("播放");
                mAgain.setVisibility(View.VISIBLE);
                mContentTxt.setCompoundDrawables(mPlayDrawable,null,null,null);
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onLongClick(View v) {
        // Only the empty state can start a recording; an existing one must first be cleared with
        // re-record. The permission callback is asynchronous. If the grant arrives after the touch
        // has ended, the recorder runs until the next ACTION_UP or ACTION_CANCEL on the box, or
        // until TIME_OUT fires.
        if ("按住 说话".equals(mContentTxt.getText().toString())) {
             PermissionUtils.permission("android.permission.RECORD_AUDIO").callback(new PermissionUtils.SimpleCallback() {
                 @Override
                 public void onGranted() {
                     isLongClick = true;
                     startRecord();
                 }
                 @Override
                 public void onDenied() {

                 }
             }).request();
        }
        return false;
    }

    /**
     * A local path plays directly. Otherwise the last path segment is looked up in the audio
     * folder, and it is downloaded there only when no non-empty copy exists. A non-URL path is
     * prefixed with the theme's image domain.
     */
    private void startPlay() {
        String path=getAudioPath();
        if (!TextUtils.isEmpty(path)) {
            if (FileUtils.isLocalFile(path)) {
                playRecordFile(path);
            } else {
                // A remote path without any "/" is silently ignored.
                if(!path.contains("/")){
                    return;
                }
                // The substring keeps the leading slash, for example "a/b/c.mp3" gives "/c.mp3",
                // which is then appended to the audio folder.
                String fileName = path.substring(path.lastIndexOf("/"), path.length());
                if (TextUtils.isEmpty(fileName)) return;
                fileName = FilePathConst.getAudioPath() + fileName;
                File file = new File(fileName);
                if (file.exists() && file.length() > 0)
                    playRecordFile(fileName);
                else {
                    mContentTxt.setText("下载中...");
                    // The key is this view's hashCode, so onDetachedFromWindow can cancel this
                    // download with the same string.
                    DownloadManager.getInstance().start(String.valueOf(hashCode()),
                            StringUtils.isHttpUrl(path) ? path : getTheme().getImageDomain() + path,
                            FilePathConst.getAudioPath(),
                            new DownloadListener() {
                                @Override
                                public void onDownloadComplete(String filePath) {
                                    // The label stays "下载中..." until playRecordFile switches it to
                                    // "播放中...".
                                    playRecordFile(filePath);
                                }

                                @Override
                                public void onError(com.framework.download.Error error) {
                                    T.show(getContext(),"下载音频失败");
                                    mStatusHandler.sendEmptyMessage(PLAY_FAIL);
                                }
                            });
                }
            }
            Logger.d("startPlay", path);
        }
    }

    @SuppressLint("CheckResult")
    private void playRecordFile(final String fileName) {
        // Stopping first disposes any earlier subscription and releases its player, so at most one
        // player is active.
        stopPlay();
        mContentTxt.setText("播放中...");
        // prepare() blocks, so the whole setup runs on Schedulers.io() and only the status codes
        // reach the main thread.
        mPlayDisposable = Observable.create(new ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(@NonNull final ObservableEmitter<Integer> emitter) throws Exception {
                final MediaPlayer player = new MediaPlayer();
                try {
                    player.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    player.setDataSource(fileName);
                    player.prepare();
                } catch (Exception e) {
                    player.release();
                    emitter.tryOnError(e);
                    return;
                }
                // This lock pairs with stopPlay. If stopPlay disposed the stream during prepare,
                // the new player is released here and never assigned.
                synchronized (CustomRecordView.this) {
                    if (emitter.isDisposed()) {
                        player.release();
                        return;
                    }
                    mPlayer = player;
                    mPlayer.start();
                }
                emitter.onNext(PLAYING);
                // The listener is attached after start(). Completion emits PLAY_COMPLETE and then
                // ends the stream.
                player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        emitter.onNext(PLAY_COMPLETE);
                        emitter.onComplete();
                    }
                });
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer integer) throws Exception {
                        // Emitted values are reused directly as handler message codes, for example
                        // PLAYING (3) starts the animation.
                        mStatusHandler.sendEmptyMessage(integer);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Prepare errors and other stream errors end here and reset the label
                        // through PLAY_FAIL.
                        mStatusHandler.sendEmptyMessage(PLAY_FAIL);
                        throwable.printStackTrace();
                    }
                });
    }

    /**
     * An existing path is reused and overwritten. Otherwise a new "<millis>.mp3" file in the audio
     * folder is created and stored at once, so save and upload see it even while recording.
     */
    private void startRecord() {
        String path=getAudioPath();
        //没有文件 新建一个
        if(TextUtils.isEmpty(path)){
            //每次创建一个新的文件
            path=FilePathConst.getAudioPath()+ File.separator+System.currentTimeMillis()+".mp3";
            getViewData().attrValue=new AttrValueA(path);
        }
        File file=new File(path);
        if(!file.exists()){
            try {
                // A failed createNewFile is only logged, and the recorder is still built on that
                // path.
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Stops any earlier recorder before the field is replaced.
        stopRecord();

        mContentTxt.setText("录音中...");
        mMP3Recorder = new MP3Recorder(new File(path));
        try {
            mMP3Recorder.start();
            // 60 * 1000 = 60000 ms. stopRecord removes this message when the user releases sooner.
            mStatusHandler.sendEmptyMessageDelayed(TIME_OUT, 60 * 1000);//60s超时
        } catch (IOException e) {
            // Clearing the flag keeps onClick from ignoring later taps after a failed start.
            isLongClick = false;
            e.printStackTrace();
            T.show(getContext(),"您的手机暂不支持录音");
        }

    }


    private void stopPlay() {
        try {
            // Same monitor as the publish step in playRecordFile. Disposal comes first, so a
            // player still preparing is released by subscribe instead of leaking.
            synchronized (this) {
                if (mPlayDisposable != null) {
                    mPlayDisposable.dispose();
                }
                if (mPlayer != null) {
                    mStatusHandler.removeMessages(TIME_OUT);
                    mPlayDrawable.selectDrawable(0);
                    mPlayDrawable.stop();
                    try {
                        mPlayer.stop();
                    } finally {
                        // release() runs in finally, so the player is freed and the field cleared
                        // even if stop() throws. The outer catch only logs.
                        mPlayer.release();
                        mPlayer = null;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void stopRecord() {
        try {
            if (mMP3Recorder != null) {
                // Removing the pending timeout keeps it from firing after a manual stop.
                mStatusHandler.removeMessages(TIME_OUT);
                mMP3Recorder.stop();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void callBackFromActivityResult(int requestCode, AttrValue localResult) {

    }

    @Override
    public void callBackFromNetResponse(int requestCode, AttrValue netResult) {
        // After upload, the local path is replaced by the first returned id. shouldUploadFile then
        // returns the result of FileUtils.isLocalFile on that id, and playback takes the remote
        // branch.
        if(getRequestCode()==requestCode&& netResult!=null&& netResult instanceof AttrValueD){
            ArrayList<String> ids=((AttrValueD)netResult).ids;
            if(ids!=null&&ids.size()>0){
                getViewData().attrValue=new AttrValueA(ids.get(0));
            }
        }
    }

    @Override
    public String getRequestType() {
        return "record";
    }

    @Override
    public Object getRequestData() {
        return getAudioPath();
    }

    @Override
    public boolean shouldUploadFile() {
        boolean whether=false;
        String path=getAudioPath();
        // True only for a non-empty path that FileUtils.isLocalFile accepts; an empty value never
        // uploads.
        if(!TextUtils.isEmpty(path)){
            whether= FileUtils.isLocalFile(path);
        }
        return whether;
    }

    @Override
    public TemplateViewInfo getTemplateData() {
        return getViewData();
    }

    /**
     * Bound to the main looper, so the download callbacks, Rx callbacks and delayed timeout all
     * update views on the UI thread.
     */
    Handler mStatusHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Applies the same UI as a normal release. isLongClick stays set, so the later
                // ACTION_UP still clears it and repeats this reset.
                case TIME_OUT:
                    T.show(getContext(),"最大支持60秒录音");
                    stopRecord();
                    mContentTxt.setPressed(false);
                    mContentTxt.setText("播放");
                    mAgain.setVisibility(View.VISIBLE);
                    mContentTxt.setCompoundDrawables(mPlayDrawable, null, null, null);
                    break;
                case PLAY_FAIL:
                    stopPlay();
                    mContentTxt.setText("播放");
                    break;
                case PLAY_COMPLETE:
                    stopPlay();
                    mContentTxt.setText("播放");
                    break;
                case PLAYING:
                    // Starts the frame animation only once the player has actually started.
                    mPlayDrawable.start();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopPlay();
        stopRecord();
        // Cancels a pending download under the same hashCode key, so no late completion starts
        // playback on a detached view.
        DownloadManager.cancel(String.valueOf(hashCode()));
    }


}
