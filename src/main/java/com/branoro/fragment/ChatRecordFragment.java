/*
 * Runs a hold-to-record voice message panel inside a chat screen. The host ChatActivity forwards
 * its raw touch events to the listener registered in afterViews. A press on the speak button
 * starts AudioManager recording and a once-per-second timer. Sliding off the button grows and
 * highlights the delete or trial target. Release deletes the recording, opens a review dialog, or
 * sends it. isRecording, showRecordTime and currentMillis are shared by the touch listener, the
 * timer, update and the dialog callbacks, and a recording that reaches 60 s is stopped and sent
 * from update.
 */
package com.branoro.fragment;

import android.Manifest;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.PermissionChecker;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.branoro.activity.ChatActivity;
import com.branoro.bean.ChatBean;
import com.branoro.bean.PreferencesBean;
import com.branoro.bean.ToastBean;
import com.branoro.common.sdk.log.MLog;
import com.branoro.common.sdk.util.ScreenUtil;
import com.branoro.common.sdk.util.rxpermissions.RxPermissionsUtils;
import com.branoro.im.sdk.MIMClient;
import com.branoro.im.sdk.manager.AudioManager;
import com.branoro.im.sdk.manager.SidManager;
import com.solrorix.dc.R;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;

import java.text.SimpleDateFormat;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/**
 * 类描述：单聊语音录制
 */
public class ChatRecordFragment extends McBaseFragment {

    @BindView(R.id.view_press_speak)
    View view_press_speak;//按住说话
    @BindView(R.id.record_start)
    ImageView record_start;

    @BindView(R.id.view_record_trial)
    View view_record_trial;//试听语音
    @BindView(R.id.record_trail)
    ImageView record_trail;

    @BindView(R.id.view_record_delete)
    View view_record_delete;//删除语音
    @BindView(R.id.record_delete)
    ImageView record_delete;

    @BindView(R.id.record_tip)
    TextView record_tip;//"按住说话"

    @BindView(R.id.img_line)
    ImageView img_line;//左滑提示


    /**
     * True from an authorized press until release, cancel or the 60 s cut-off; the timer's
     * takeWhile ends the tick stream once it turns false.
     */
    private boolean isRecording = false;

    /**
     * Whether update writes elapsed time into record_tip; cleared while the finger is over the
     * delete or trial target so their hint text is not overwritten.
     */
    private boolean showRecordTime = false;

    private AudioManager audioManager;

    String mSid;

    String mName;

    String mUid;

    /**
     * Wall-clock start of the current recording; 0 means no usable recording, which sendChatAudio
     * treats as too short.
     */
    long currentMillis = 0;

    /**
     * Built lazily on the first trial release and reused afterwards, together with the view fields
     * below.
     */
    private Dialog mReviewDialog;

    private TextView record_review_cancel, record_review_send;

    private ImageView record_play_and_pause;

    private TextView record_duration;

    private View view_record_play;
    SharedPreferences sp;
    /**
     * Copies of the icons' layout params made in afterViews; margins are changed on these copies
     * and re-applied, and resetView puts them back to 12dp.
     */
    FrameLayout.LayoutParams  deleteParams;
    FrameLayout.LayoutParams  trailParams;
    /**
     * Reads the session id, name and uid from the arguments; each field stays null when its key is
     * absent.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            if (bundle.containsKey("mSid")) {
                mSid = bundle.getString("mSid");
            }
            if (bundle.containsKey("mName")) {
                mName = bundle.getString("mName");
            }
            if (bundle.containsKey("mUid")) {
                mUid = bundle.getString("mUid");
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Binding must finish before afterViews, which reads the layout params of record_delete
        // and record_trail.
        View view = inflater.inflate(R.layout.fragment_chat_record, container, false);
        ButterKnife.bind(this, view);
        afterViews();
        return view;
    }

    void afterViews() {
        sp = PreferencesBean.getInstance().getDefaultPreferences();
        audioManager = MIMClient.getManager(AudioManager.class);
        deleteParams=new FrameLayout.LayoutParams(record_delete.getLayoutParams());
        trailParams=new FrameLayout.LayoutParams(record_trail.getLayoutParams());
        // The host must be a ChatActivity; registering here lets touches reach the listener even
        // after the finger leaves the speak button.
        ChatActivity chatActivity = ((ChatActivity) getActivity());
        chatActivity.registerMyTouchListener(listener);
        chatActivity.getCurrentFocus();

    }

    ChatActivity.TouchListener listener = new ChatActivity.TouchListener() {
        @Override
        public void onTouchEvent(MotionEvent event) {
            ChatActivity chatActivity = ((ChatActivity) getActivity());
            // Events that arrive after the host is gone or finishing are dropped.
            if (chatActivity == null || chatActivity.isFinishing()) return;
            // A gesture starts only when the record panel is visible and the down point is inside
            // the speak button; pointInView compares event x/y with window coordinates, so the
            // host must pass window-relative events.
            if (event.getAction() == MotionEvent.ACTION_DOWN && chatActivity.recordVisible() && pointInView(event.getX(), event.getY(), view_press_speak)) {
                // State is cleared before the permission check, so a denied press leaves nothing
                // recording and a later release does nothing.
                isRecording = false;
                currentMillis = 0;
                if (pointInView(event.getX(), event.getY(), view_press_speak)) {
                    if (PermissionChecker.checkSelfPermission(getContext(), Manifest.permission.RECORD_AUDIO)
                            == PermissionChecker.PERMISSION_GRANTED) {
                        //已授权
                        img_line.setVisibility(View.VISIBLE);
                        view_record_trial.setVisibility(View.VISIBLE);
                        view_record_delete.setVisibility(View.VISIBLE);
                        // isRecording is set before the timer starts, otherwise takeWhile would
                        // end the stream on its first tick.
                        isRecording = true;
                        audioManager.ready();
                        audioManager.start();
                        currentMillis = System.currentTimeMillis();
                        showRecordTime = true;
                        updateRecordTime();
                        scale();
                    } else {
                        //未授权，请求权限
                        RxPermissionsUtils.request(getContext(), Manifest.permission.RECORD_AUDIO)
                                .subscribe(new Consumer<Boolean>() {
                                    @Override
                                    public void accept(Boolean granted) throws Exception {
                                        if (!granted) {
                                            Toast.makeText(getActivity(),
                                                    com.branoro.wrap.R.string.permission_record_audio_failed, Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                });
                    }
                }
            } else if (event.getAction() == MotionEvent.ACTION_MOVE && chatActivity.recordVisible()) {
                // Sizing and highlighting apply only while recording and only once the finger has
                // left the speak button.
                if (isRecording && !pointInView(event.getX(), event.getY(), view_press_speak)) {
                    int[] location = new int[2];
                    view_press_speak.getLocationInWindow(location);
                    // Right of the button's left edge, the distance is measured from its right
                    // edge and grows the delete icon. For example, left 100, width 200, x 350
                    // gives 50. Otherwise it is measured leftwards from the left edge and grows
                    // the trial icon.
                    if (event.getX() > location[0]) {
                        distance = event.getX() - location[0] - view_press_speak.getWidth();
                        zoomDeleteViewSize(distance);
                    } else {
                        distance = location[0] - event.getX();
                        zoomTrailViewSize(distance);
                    }

                    // Over the delete target the hint asks to release to cancel and the timer text
                    // is hidden.
                    if (pointInView(event.getX(), event.getY(), view_record_delete)) {
                        record_tip.setText(getString(R.string.slide_up_to_cancel));
                        view_record_delete.setBackgroundResource(R.drawable.mc_shape_gray_oval_fill);
                        record_delete.setImageResource(R.drawable.ic_chat_record_delete_checked);
                        record_tip.setCompoundDrawables(null, null, null, null);
                        showRecordTime = false;
                    } else if (pointInView(event.getX(), event.getY(), view_record_trial)) {
                        record_tip.setText(getString(R.string.slide_up_to_listen));
                        view_record_trial.setBackgroundResource(R.drawable.mc_shape_gray_oval_fill);
                        record_trail.setImageResource(R.drawable.ic_chat_record_trial_checked);
                        record_tip.setCompoundDrawables(null, null, null, null);
                        showRecordTime = false;
                    } else {
                        showRecordTime = true;
                        update();
                        view_record_delete.setBackgroundResource(R.drawable.mc_shape_gray_oval_empty);
                        record_delete.setImageResource(R.drawable.ic_chat_record_delete);
                        view_record_trial.setBackgroundResource(R.drawable.mc_shape_gray_oval_empty);
                        record_trail.setImageResource(R.drawable.ic_chat_record_trial);
                    }
                }
            } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                showRecordTime = false;
                resetView();
                if (isRecording) {
                    audioManager.stop();
                    audioManager.deleteOldFile();
                    currentMillis = 0;
                    isRecording = false;
                }

            } else if (event.getAction() == MotionEvent.ACTION_UP && chatActivity.recordVisible()) {
                showRecordTime = false;
                resetView();
                if (isRecording) {
                    isRecording = false;
                    update();
                    if (pointInView(event.getX(), event.getY(), view_record_delete)) {
                        audioManager.stop();
                        audioManager.deleteOldFile();
                    } else if (pointInView(event.getX(), event.getY(), view_record_trial)) {
                        audioManager.stop();
                        showReviewDialog();
                    } else {
                        audioManager.stop();
                        // The release time is the stop time, so sendChatAudio's 1 s minimum is
                        // measured up to here.
                        sendChatAudio(System.currentTimeMillis());

                    }
                }
            }
        }
    };

    /**
     * Pulses the speak button down to 80% and back over 700 ms when recording starts.
     */
    void scale() {
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(view_press_speak, "scaleX", 1F, 0.8f, 1F);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(view_press_speak, "scaleY", 1F, 0.8f, 1F);
        AnimatorSet animSet = new AnimatorSet();
        animSet.play(scaleX).with(scaleY);
        animSet.setDuration(700);
        animSet.start();
    }

    private void showReviewDialog() {
        // Captured when the dialog opens, so time spent reviewing is not counted in the duration
        // that is later sent.
        final long stopMillis = System.currentTimeMillis();
        // The dialog is built once and reused. Its click listeners are set again on every show so
        // that they capture this recording's stopMillis.
        if (mReviewDialog == null) {
            mReviewDialog = new Dialog(getActivity(), R.style.Dialogstyle);
            mReviewDialog.setContentView(R.layout.view_dialog_audio_review);
            record_review_cancel = (TextView) mReviewDialog.findViewById(R.id.record_review_cancel);
            record_review_send = (TextView) mReviewDialog.findViewById(R.id.record_review_send);
            record_duration = (TextView) mReviewDialog.findViewById(R.id.record_duration);
            record_play_and_pause = (ImageView) mReviewDialog.findViewById(R.id.record_play_and_pause);
            view_record_play = mReviewDialog.findViewById(R.id.view_record_play);

            mReviewDialog.setCancelable(false);//禁止返回键关闭
            mReviewDialog.setCanceledOnTouchOutside(false);// 禁止在dialog之外的地方点击dialog消失
            Window dialogWindow = mReviewDialog.getWindow();
            dialogWindow.setGravity(Gravity.BOTTOM);
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            lp.width = ScreenUtil.getDisplayWidth(getActivity());
            // Height comes from the stored "sys_keyboard_height", with 400 px when nothing is
            // stored, so the bottom-anchored dialog takes the keyboard's space.
            lp.height = sp.getInt("sys_keyboard_height", 400);
            dialogWindow.setAttributes(lp);
        }
        record_duration.setText(new SimpleDateFormat("m:ss").format(stopMillis - currentMillis));
        //取消发送
        record_review_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling discards the recorded file and stops any playback still running.
                mReviewDialog.dismiss();
                audioManager.deleteOldFile();
                if (audioManager.isPlaying()) {
                    audioManager.close();
                }

            }
        });
        //发送录音
        record_review_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mReviewDialog.dismiss();
                if (audioManager.isPlaying()) {
                    audioManager.close();
                }
                // Sending from review still goes through the 1 s minimum check.
                sendChatAudio(stopMillis);
            }
        });
        //播放录音/暂停录音
        view_record_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles playback of the recorded file; the icon shows pause while playing and
                // returns to the audition icon on close or on completion.
                if (audioManager.isPlaying()) {
                    audioManager.close();
                    record_play_and_pause.setImageResource(R.drawable.ic_chat_record_audition);
                } else {
                    record_play_and_pause.setImageResource(R.drawable.ic_chat_record_pause);
                    audioManager.play(audioManager.getAudioFilePath(),new AudioManager.CompleteListener() {
                        @Override
                        public void onStart() {
                            // Playback is switched to the loudspeaker once it has started.
                            audioManager.changeToSpeaker();
                        }

                        @Override
                        public void onComplete(boolean isCompleted) {
                            record_play_and_pause.setImageResource(R.drawable.ic_chat_record_audition);
                        }
                    });
                }
            }
        });
        mReviewDialog.show();
    }

    /**
     * Sends only if recording actually started and lasted at least 1 s. For example, 800 ms shows
     * the too-short toast and deletes the file. Resetting currentMillis makes any later call
     * count as too short.
     */
    void sendChatAudio(long stopMillis) {
        long duration = (stopMillis - currentMillis);
        if (currentMillis != 0 && duration >= 1000) {
            // The sent duration is in milliseconds and goes with the cross-domain app key looked
            // up for this session.
            ChatBean.getInstance().chatAudioMessage(mSid, mUid, audioManager.getAudioFilePath(), duration, "", MIMClient.getManager(SidManager.class).getCrossDomainAppkey(mSid));
        } else {
            ToastBean.getInstance().showToast(getString(R.string.message_too_short));
            audioManager.deleteOldFile();
        }
        currentMillis = 0;
    }


    /**
     * Last slide distance in pixels, worked out in the ACTION_MOVE branch.
     */
    float distance;


    /**
     * Ticks immediately and then every second on the io scheduler, and handles each tick on the
     * main thread. It is registered with addDisposable and ends when takeWhile sees isRecording
     * false.
     */
    void updateRecordTime() {
        addDisposable(Flowable
                .interval(0, 1, TimeUnit.SECONDS)
                .takeWhile(new Predicate<Long>() {
                    @Override
                    public boolean test(Long aLong) throws Exception {
                        return isRecording;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Long>() {
                               @Override
                               public void accept(Long aLong) throws Exception {
                                   // A tick can pass takeWhile and only reach the main thread
                                   // after recording ended, so that case resets the panel instead
                                   // of updating it.
                                   if (isRecording) {
                                       update();
                                   } else {
                                       resetView();
                                   }
                               }
                           }
                        , new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                MLog.e(throwable);
                            }
                        }
                )
        );
    }

    /**
     * Refreshes the elapsed-time label when allowed and enforces the 60 s limit. Because it runs
     * once per timer tick, the limit is checked about once per second.
     */
    void update() {

        if (showRecordTime) {
            Drawable drawableLeft = null;
            Drawable drawableRight = null;
            long duration = (System.currentTimeMillis() - currentMillis);
            drawableLeft = getResources().getDrawable(R.drawable.ic_chat_recording_left);
            drawableRight = getResources().getDrawable(R.drawable.ic_chat_recording_right);
            drawableLeft.setBounds(0, 0, drawableLeft.getIntrinsicWidth(), drawableLeft.getIntrinsicHeight());
            drawableRight.setBounds(0, 0, drawableRight.getIntrinsicWidth(), drawableRight.getIntrinsicHeight());
            record_tip.setCompoundDrawables(drawableLeft, null, drawableRight, null);
            SimpleDateFormat formatter = new SimpleDateFormat("m:ss");
            // UTC makes a millisecond difference format as elapsed time; for example, 75000 ms
            // becomes "1:15".
            formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
            String ms = formatter.format(duration);
            record_tip.setText(ms);
        }

        long duration = (System.currentTimeMillis() - currentMillis);
        // At 60 s the recording is stopped and sent directly. isRecording becomes false, so the
        // later release does nothing and the timer ends.
        if (isRecording && duration >= 60000) {
            showRecordTime = false;
            resetView();
            isRecording = false;
            audioManager.stop();
            ChatBean.getInstance().chatAudioMessage(mSid, mUid, audioManager.getAudioFilePath(), duration, "", MIMClient.getManager(SidManager.class).getCrossDomainAppkey(mSid));
        }
    }

    /**
     * Returns the panel to idle: targets unhighlighted, icon margins back to 12dp, press-to-speak
     * text, and the slide hint and both targets hidden.
     */
    void resetView() {
        view_record_delete.setBackgroundResource(R.drawable.mc_shape_gray_oval_empty);
        record_delete.setImageResource(R.drawable.ic_chat_record_delete);
        view_record_trial.setBackgroundResource(R.drawable.mc_shape_gray_oval_empty);
        record_trail.setImageResource(R.drawable.ic_chat_record_trial);
        int padding = ScreenUtil.dip2px(mContext,12);
        deleteParams.setMargins(padding,padding,padding,padding);
        record_delete.setLayoutParams(deleteParams);
        trailParams.setMargins(padding,padding,padding,padding);
        record_trail.setLayoutParams(trailParams);
        record_tip.setText(getString(R.string.press_to_speak));
        record_tip.setCompoundDrawables(null, null, null, null);
        img_line.setVisibility(View.GONE);
        view_record_trial.setVisibility(View.GONE);
        view_record_delete.setVisibility(View.GONE);
    }

    /**
     * 手指滑出按钮后，按滑动距离调整删除图标的边距，范围为12dp到24dp
     *
     * @param distance 距离范围
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void zoomDeleteViewSize(float distance) {
        // Margin is 12dp plus a third of the distance, applied only when it falls between 12dp and
        // 24dp. For example, at 3 px per dp, distance 60 gives 36 + 20 = 56 px and is applied. A
        // negative distance from a finger above or below the button gives under 12dp and is
        // skipped.
        if (distance < view_record_delete.getWidth()) {
            int padding =(int) (ScreenUtil.dip2px(mContext,12) +distance/3);
            if (padding <= ScreenUtil.dip2px(mContext,12)*2&&padding>=ScreenUtil.dip2px(mContext,12)) {
                deleteParams.setMargins(padding,padding,padding,padding);
                record_delete.setLayoutParams(deleteParams);
            }
        }
    }

    /**
     * Same margin rule as zoomDeleteViewSize, applied to the trial icon.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void zoomTrailViewSize(float distance) {
        if (distance < view_record_trial.getWidth()) {
            int padding =(int) (ScreenUtil.dip2px(mContext,12) +distance/3);
            if (padding <= ScreenUtil.dip2px(mContext,12)*2&&padding>=ScreenUtil.dip2px(mContext,12)) {
                trailParams.setMargins(padding,padding,padding,padding);
                record_trail.setLayoutParams(trailParams);
            }
        }
    }

    /**
     * Uses strict comparisons, so a point exactly on an edge counts as outside; x and y must be
     * window coordinates.
     */
    public boolean pointInView(float x, float y, View v) {
        int[] location = new int[2];
        v.getLocationInWindow(location);
        return x > location[0] && x < (location[0] + v.getWidth())
                && y > location[1] && y < (location[1] + v.getHeight());
    }

    /**
     * Stops and deletes an unfinished recording, closes the dialog and playback, and unregisters
     * the listener. Any exception is logged so that super.onDestroy still runs.
     */
    @Override
    public void onDestroy() {
        try {
            if (isRecording) {
                isRecording = false;
                audioManager.stop();
                audioManager.deleteOldFile();
            }
            if (mReviewDialog != null && mReviewDialog.isShowing()) {
                mReviewDialog.dismiss();
            }
            if (audioManager.isPlaying()) {
                audioManager.close();
            }
            ((ChatActivity) getActivity()).unRegisterMyTouchListener(listener);
        } catch (Exception e) {
            MLog.e(e);
        } finally {
            super.onDestroy();
        }
    }
}
