/*
 * A row with a title and a play button that plays one audio file attached to an order track
 * variable. A click reads the first path from the variable's JSON array value, plays a cached copy
 * from the audio directory if present, or else downloads it there and plays the result.
 * Preparation runs on an RxJava io thread, and a main-looper handler turns playing, complete and
 * fail messages into animation and label changes. The button's label doubles as the state: clicks
 * act only while it reads the idle text, and detaching stops playback and cancels the download.
 */
package com.jallatro.order.module.order.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.framework.download.DownloadManager;
import com.framework.download.Error;
import com.framework.download.listener.DownloadListener;
import com.framework.lib.consts.FilePathConst;
import com.framework.lib.log.Logger;
import com.framework.lib.util.StringUtils;
import com.framework.lib.util.T;
import com.jallatro.base.config.FusionConfig;
import com.jallatro.order.R;
import com.jallatro.order.module.order.model.OrderTrackInfoNew;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;

public class TrackRecordView extends LinearLayout implements View.OnClickListener{
	private TextView mTitleTxt;
	private TextView mContentTxt;
	private MediaPlayer mPlayer;
	private AnimationDrawable mPlayDrawable;
	private static final int TIME_OUT	= 0;
	private static final int PLAY_FAIL	= 1;
	private static final int PLAY_COMPLETE	= 2;
	private static final int PLAYING	= 3;
	/**
	 * Set by initView, which must run before a click, since getAudioPath reads its attrValue.
	 */
	OrderTrackInfoNew.Variable variable;
	public TrackRecordView(Context context) {
		this(context,null);
	}

	public TrackRecordView(Context context, @Nullable AttributeSet attrs) {
		this(context, attrs,0);
	}

	public TrackRecordView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		mTitleTxt = new TextView(context);
		mTitleTxt.setTextColor(context.getResources().getColor(R.color.gray1));
		mTitleTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, getDimensionPixelSize(R.dimen.x28));
		addView(mTitleTxt);

		mContentTxt = new TextView(context);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(getDimensionPixelSize(R.dimen.x200),getDimensionPixelSize(R.dimen.x60));
		params.setMargins(getDimensionPixelSize(R.dimen.x20),0,0,0);
		mContentTxt.setPadding(getDimensionPixelSize(R.dimen.x25),0,getDimensionPixelSize(R.dimen.x25),0);
		mContentTxt.setLayoutParams(params);
		mContentTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX,getDimensionPixelSize(R.dimen.x28));
		mContentTxt.setText("播放");
		mContentTxt.setTextColor(context.getResources().getColor(R.color.blue));
		mContentTxt.setGravity(Gravity.CENTER);
		addView(mContentTxt);
		mContentTxt.setBackgroundResource(R.drawable.b5_stroke_c30_oval);
		mContentTxt.setOnClickListener(this);
		mPlayDrawable = (AnimationDrawable) ContextCompat.getDrawable(getContext(),R.drawable.template_record_play);
		// setCompoundDrawables uses the drawable's own bounds, so they are set here to its minimum
		// size.
		mPlayDrawable.setBounds(0,0,mPlayDrawable.getMinimumWidth(),mPlayDrawable.getMinimumHeight());
	}

	public void initView(OrderTrackInfoNew.Variable variable){
		this.variable = variable;
		mTitleTxt.setText(variable.title+"：");
	}

	private String getAudioPath(){
		String s = "";
		try {
			// optString yields an empty string when the array has no first element; invalid JSON
			// also leaves the result empty.
			s = new JSONArray(variable.attrValue).optString(0);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return s;
	}

	@Override
	public void onClick(View v) {
		Logger.d("onClick","播放");
		if("播放".equals(mContentTxt.getText().toString())){
			startPlay();
		}
	}

	private void startPlay(){
		String audioPath = getAudioPath();
		// Paths without a slash are skipped because the cache file name is cut from the last slash
		// onward.
		if (TextUtils.isEmpty(audioPath)||-1==audioPath.lastIndexOf("/")) {
			return;
		}
		if (!StringUtils.isHttpUrl(audioPath)){
			audioPath = FusionConfig.IMAGE_URL+audioPath;
		}
		// Keeps the leading slash: for a URL ending in /a/b.mp3 the name is /b.mp3, appended
		// directly to the audio directory.
		String fileName = audioPath.substring(audioPath.lastIndexOf("/"),audioPath.length());
		if(!TextUtils.isEmpty(fileName)){
			fileName = FilePathConst.getAudioPath() + fileName;
			File file=new File(fileName);
			if(file.exists()){
				audioPath = fileName;
				playRecordFile(audioPath);
			}else{
				mContentTxt.setText("下载中...");
				// The download is keyed by this view's hash code so onDetachedFromWindow can
				// cancel the same job.
				DownloadManager.getInstance().start(String.valueOf(hashCode()),audioPath, FilePathConst.getAudioPath(),new DownloadListener() {
					@Override
					public void onDownloadComplete(String filePath) {
						playRecordFile(filePath);
					}

					@Override
					public void onError(Error error) {
						T.show(getContext(),"下载音频失败");
						mStatusHandler.sendEmptyMessage(PLAY_FAIL);
					}
				});
			}
			Logger.d("startPlay",audioPath);
		}
	}

	@SuppressLint("CheckResult")
	private void playRecordFile(String audioPath){
		// Releases any earlier player first so only one MediaPlayer is held per view.
		stopPlay();
		mContentTxt.setText("播放中...");
		mContentTxt.setCompoundDrawables(mPlayDrawable,null,null,null);
		Observable.just(audioPath).subscribeOn(Schedulers.io()).observeOn(Schedulers.io()).subscribe(new Consumer<String>() {
			@Override
			public void accept(String audioPath) throws Exception {
				try {
					// The blocking prepare runs off the main thread; UI updates are left to
					// mStatusHandler.
					mPlayer = new MediaPlayer();
					mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
					mPlayer.setDataSource(audioPath);
					mPlayer.prepare();
					mPlayer.start();
					mStatusHandler.sendEmptyMessage(PLAYING);
					mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer mp) {
							mStatusHandler.sendEmptyMessage(PLAY_COMPLETE);
						}
					});
				} catch (Exception e) {
					mStatusHandler.sendEmptyMessage(PLAY_FAIL);
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Runs on the main looper so the label and animation can be changed from the io thread and the
	 * player callbacks.
	 */
	Handler mStatusHandler = new Handler(Looper.getMainLooper()){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what){
				case PLAY_COMPLETE:
				case PLAY_FAIL:
					// Completion and failure both release the player and restore the idle label,
					// which re-enables clicks.
					stopPlay();
					mContentTxt.setText("播放");
					break;
				case PLAYING:
					mPlayDrawable.start();
					break;
			}
		}
	};

	private void stopPlay(){
		try {
			// When no player exists this does nothing, so the animation is only reset while a
			// player is held.
			if(mPlayer!=null){
				mStatusHandler.removeMessages(0);
				mPlayDrawable.selectDrawable(0);
				mPlayDrawable.stop();
				mPlayer.stop();
				mPlayer.release();
				mPlayer = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		stopPlay();
		DownloadManager.cancel(String.valueOf(hashCode()));
	}

	private int getDimensionPixelSize(int resId){
		return getContext().getResources().getDimensionPixelSize(resId);
	}
}
