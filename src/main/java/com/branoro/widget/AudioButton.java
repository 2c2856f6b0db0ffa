/*
 * A press-and-hold recording button. A touch down turns recording on, vibrates, calls onPlay, and
 * starts a timing thread that adds 0.1 s every 100 ms and posts to a Handler so the listener gets
 * onRecord on the Handler's thread. Sliding the finger up flags a cancel and switches the dialog
 * to its cancel look. Release or gesture cancel dismisses the dialog and calls onCancel, or
 * onFinish if the press was not cancelled and lasted at least a second. The UI thread writes the
 * volatile state fields and the timing thread reads them; updateAmplitude is called from outside
 * to animate the mic image.
 */
package com.branoro.widget;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.solrorix.dc.R;

@SuppressLint("AppCompatCustomView")
public class AudioButton extends Button {
	
	private static final int RECORD_OFF = 0; // 不在录音
    private static final int RECORD_ON = 1; // 正在录音

    /**
     * Compared in seconds against recodeTime; releasing after 8 ticks (about 0.8 s) shows the
     * too-short toast and calls onCancel instead of onFinish.
     */
    private static final int MIN_RECORD_TIME = 1; // 最短录音时间，单位秒

    /**
     * Written on the UI thread and polled by the timing loop, so setting RECORD_OFF on release
     * makes the loop exit after its current sleep.
     */
    private volatile int recordState = 0; // 录音状态
    private volatile float recodeTime = 0.0f; // 录音的时间
    private volatile boolean isCanceled = false; // 是否取消录音
    /**
     * The timing loop compares itself against this field, so a thread replaced by a newer press
     * stops on its next check.
     */
    private volatile Thread timingThread; // 当前计时线程
    Vibrator vibrator;
    private Context mContext;
    //录音正在进行的dialog
    private Dialog mRecordDialog;
    /**
     * Y of the press, the baseline for the slide-to-cancel distances in ACTION_MOVE.
     */
    private float downY;
	private ImageView dialogImg;
	private TextView dialogTextView;
   	

    public AudioButton(Context context) {
        super(context);
        init(context);
    }

    public AudioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AudioButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
    	mContext = context;
    	vibrator = (Vibrator)mContext.getSystemService(Context.VIBRATOR_SERVICE);
    	this.setText("按住说话");
    }

    private RecordListener listener;

    public interface RecordListener {
        public void onPlay(); //按下开始

        public void onRecord(); //正在录音

        public void onFinish(); //完成录制

        public void onCancel(); //录制取消
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A repeated down while recording is ignored, so only one timing thread is started
                // per recording.
                if (recordState != RECORD_ON) {
                    downY = event.getY();
                    recordState = RECORD_ON;
                    if (listener != null) {
                        listener.onPlay();
                    }
                    vibrate();
                    timingThread = new Thread(recordThread);
                    timingThread.start();
                }
                break;
            case MotionEvent.ACTION_MOVE: { //滑动手指，判断是要取消
                float moveY = event.getY();
                // Two thresholds give hysteresis: with downY=300, a move to 240 (60 up) cancels,
                // 290 (10 up) or any point below the start resumes, and 270 (30 up) keeps the
                // previous state.
                if(downY-moveY>50){
                	isCanceled = true;
                	showVoiceDialog(1);
                }
                if(downY-moveY<20){
                	isCanceled = false;
                	showVoiceDialog(0);
                }
                break;
            }
            case MotionEvent.ACTION_CANCEL:
                // A gesture taken by a parent ends the recording as cancelled.
                if (recordState == RECORD_ON) {
                    isCanceled = true;
                }
                // falls through
            case MotionEvent.ACTION_UP:
                // Acts only while recording, so a stray up after an ignored down does nothing.
                if (recordState == RECORD_ON) {
                    recordState = RECORD_OFF;
                    if(mRecordDialog != null && mRecordDialog.isShowing()){
                        mRecordDialog.dismiss();
                    }
                    // An explicit cancel is checked before the duration, so a cancelled long
                    // recording still ends with onCancel.
                    if (isCanceled == true) {
                        if (listener != null) {
                            listener.onCancel();
                        }
                    } else if (recodeTime < MIN_RECORD_TIME) {
                        Toast.makeText(mContext, "录音时间太短", Toast.LENGTH_SHORT)
                                .show();
                        if (listener != null) {
                            listener.onCancel();
                        }
                    } else {
                        if (listener != null) {
                            listener.onFinish();
                        }
                    }
                    // Cleared here so the next press starts uncancelled even if this one ended on
                    // a slide.
                    isCanceled = false;
                    this.setText("按住说话");
                }
                break;
        }
        // The Button's own handling still runs for every event, keeping its pressed state and
        // click behaviour.
        return super.onTouchEvent(event);

    }

    /**
     * Creates the dialog on the first call and caches its image and text views; flag 1 gives the
     * cancel look, any other value the recording look.
     */
    private void showVoiceDialog(int flag){
    	if(mRecordDialog == null){
    		mRecordDialog = new Dialog(mContext,R.style.Dialogstyle);
    		mRecordDialog.setContentView(R.layout.view_chat_record);
    		dialogImg = (ImageView) mRecordDialog.findViewById(R.id.image_record);
    		dialogTextView = (TextView) mRecordDialog.findViewById(R.id.text_record);
    	}
    	this.setText("松开发送");
    	switch (flag) {
    	case 1:
    		dialogImg.setImageResource(R.drawable.cancel);
    		dialogTextView.setText("松开取消发送");
    		break;
    	default:
    		dialogImg.setImageResource(R.drawable.mic_01);
    		dialogTextView.setText(mContext.getString(R.string.record_cancel));
    		break;
    	}
    	dialogTextView.setTextSize(14);
    	mRecordDialog.show();
    }
    
    /**
     * 根据音量振幅来设置声音图片
     */
    public void updateAmplitude(double db) {
        // Does nothing while not recording or before the dialog has been created; e.g. db=3000
        // falls in the 2000–7000 band and shows mic_03, and anything from 28000 up shows mic_06.
        if(recordState!=RECORD_OFF && dialogImg != null){
        	//图片共6张
            if (db < 500.0) {
            	dialogImg.setImageResource(R.drawable.mic_01);
            } else if (db >= 500.0 && db < 2000.0) {
            	dialogImg.setImageResource(R.drawable.mic_02);
            } else if (db >= 2000.0 && db < 7000.0) {
            	dialogImg.setImageResource(R.drawable.mic_03);
            } else if (db >= 7000.0 && db < 15000.0) {
            	dialogImg.setImageResource(R.drawable.mic_04);
            } else if (db >= 15000.0 && db < 28000.0) {
            	dialogImg.setImageResource(R.drawable.mic_05);
            } else {
            	dialogImg.setImageResource(R.drawable.mic_06);
            }
        }
    }
    
    /**
     * 录音线程
     */
    final Runnable recordThread = new Runnable() {
        @Override
        public void run() {
            // Kept so the loop can tell whether a later press has replaced this thread.
            Thread current = Thread.currentThread();
            recodeTime = 0.0f;
            while (recordState == RECORD_ON && current == timingThread) {
                try {
                    Thread.sleep(100);
                    // Checked again after sleeping because a new press may have started another
                    // thread during the sleep.
                    if (current != timingThread) {
                        break;
                    }
                    recodeTime += 0.1;
                    // Time keeps counting while a cancel is flagged, but no onRecord ticks are
                    // sent.
                    if (!isCanceled) {
                        recordHandler.sendEmptyMessage(1);
                    }
                } catch (InterruptedException e) {
                    // An interrupt only logs; the loop then rechecks its state and thread
                    // conditions.
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Created with the no-argument constructor, this Handler runs on the Looper of the thread that
     * builds the button, so onRecord is called there rather than on the timing thread.
     */
    private Handler recordHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (listener != null) {
                listener.onRecord();
            }
        }

    };

    /**
     * 震动代码
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB) public void vibrate(){
    	// Before Honeycomb hasVibrator does not exist, so the 100 ms pulse is attempted
    	// unconditionally; from Honeycomb on it fires only when the device has a vibrator.
    	if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB || vibrator.hasVibrator()){
		    vibrator.vibrate(100);
    	}
    }
    
    /**
     * May be left null; every callback site checks for it.
     */
    public void setRecordListener(RecordListener listener) {
        this.listener = listener;
    }

}
