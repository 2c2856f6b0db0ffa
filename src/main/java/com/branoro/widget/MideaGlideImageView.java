/*
 * Shows an IM message's image file in a loading-aware image view. load moves the work to a pool
 * thread, where loadPrivate looks up the stored file state by the message's serial task id and
 * either displays a file that is already downloaded or asks the FileManager to download it. A
 * per-view ImageLoaderListener is registered on the default EventBus and handles file transfer
 * events on the main thread, matching them against the current message's task id. It shows a
 * downloading image, updates the percent, displays the finished file or shows a failure image.
 * displayImage hops to the main thread and builds a Glide request whose transformation and
 * override size come from the ImageSizeInfo given to setInfo, so setInfo must be called before a
 * file is displayed.
 */
package com.branoro.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.branoro.common.sdk.log.MLog;
import com.branoro.common.sdk.util.MideaImageInfo;
import com.branoro.commonui.widget.LoadingImageView;
import com.branoro.glide.CustomRoundedCornersTransformation;
import com.branoro.glide.GlideApp;
import com.branoro.im.sdk.MIMClient;
import com.branoro.im.sdk.database.FileDAO;
import com.branoro.im.sdk.events.FileErrorEvent;
import com.branoro.im.sdk.events.FileTransDoneEvent;
import com.branoro.im.sdk.events.FileTransFileInfoEvent;
import com.branoro.im.sdk.events.FileTransProcessEvent;
import com.branoro.im.sdk.manager.FileManager;
import com.branoro.im.sdk.model.FileStateInfo;
import com.branoro.im.sdk.model.IMMessage;
import com.branoro.im.sdk.network.file.FileBean;
import com.branoro.model.ImageSizeInfo;
import com.branoro.utils.AppUtil;
import com.branoro.wrap.R;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;

import java.io.File;

import jp.wasabeef.glide.transformations.CropTransformation;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MideaGlideImageView extends LoadingImageView {


	/**
	 * Shared by every instance and read once from the chat_image_padding dimension on the first
	 * display; 0 means it has not been read yet.
	 */
	private static int imageEdgePadding = 0;
	/**
	 * Fetched from MIMClient on the first load that needs it and kept for later loads.
	 */
	private FileManager fileManager;
	/**
	 * The message last passed to loadPrivate; isThisFile compares event task ids against it and
	 * refresh reloads it.
	 */
	private IMMessage message;
	/**
	 * Created once per view and reused; it is unregistered before each new registration and when
	 * the view is detached.
	 */
	private ImageLoaderListener imageLoaderListener;
	/**
	 * Becomes true once a Glide request has been issued for a non-null path, after which refresh
	 * no longer reloads.
	 */
	private boolean hasDone;
	/**
	 * Supplies the width and height used both by the rounded-corner transformation and by Glide's
	 * override size.
	 */
	private ImageSizeInfo info;

	public MideaGlideImageView(Context context) {
		super(context);
	}

	public MideaGlideImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MideaGlideImageView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}


	/**
	 * The listener is an inner class holding this view, so unregistering also stops the bus from
	 * delivering events to, and keeping hold of, a detached view.
	 */
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (imageLoaderListener != null) {
			EventBus.getDefault().unregister(imageLoaderListener);
		}
	}



	//加载文件
	public void load(final IMMessage message) {

		// Observable.empty completes at once, so doOnTerminate runs loadPrivate exactly once on
		// the app pool thread chosen by subscribeOn, keeping the FileDAO lookups off the caller's
		// thread.
		Observable.empty().subscribeOn(AppUtil.appPool()).doOnTerminate(new Action() {
			@Override
			public void run() throws Exception {
				loadPrivate(message);
			}
		}).subscribe();



	}


	private void loadPrivate(IMMessage message) {
		// Stored before the checks, so a null or task-less message still replaces the previous
		// one, and events for the old task stop matching.
		this.message = message;
		if (message == null || TextUtils.isEmpty(message.serialTaskId())) {
			// loadPrivate runs on the pool thread, so the view is changed on the main thread.
			AndroidSchedulers.mainThread().scheduleDirect(new Runnable() {
				@Override
				public void run() {
					setImageResource(R.drawable.chat_image_download_failed9);
				}
			});
			MLog.i("MideaGlideImageView message is null?" + (message == null));
			return;
		}

		// EventBus throws when the same subscriber is registered twice, so any earlier
		// registration is removed first.
		if (imageLoaderListener != null) {
			EventBus.getDefault().unregister(imageLoaderListener);
		}
		if (imageLoaderListener == null) {
			imageLoaderListener = new ImageLoaderListener();
		}

		// Registered before any download is requested below, so transfer events for that download
		// can reach the listener.
		EventBus.getDefault().register(imageLoaderListener);

		if (fileManager == null) {
			fileManager = MIMClient.getManager(FileManager.class);
		}

		if (fileManager == null) {
			MLog.e("MideaGlideImageView !!!!!!!!!! fileManager == null !!!!!!!!!");
			return;
		}

		try {

			String taskId = message.serialTaskId();
			// Three outcomes: a state whose own task is downloaded shows its path; otherwise a
			// related task that is downloaded shows that task's path; everything else (no state,
			// no related id, related task not downloaded) requests a download of this task id,
			// whose completion arrives as a FileTransDoneEvent.
			FileStateInfo fileStateInfo = FileDAO.getFileStateByTaskId(taskId);
			if (fileStateInfo != null) {
				if (FileBean.downloadCheck(taskId)) {
					displayImage(this, fileStateInfo.getFilePath());

				} else {

					if (!TextUtils.isEmpty(fileStateInfo.getRelate_task_id())) {

						FileStateInfo temp = FileDAO.getFileStateByTaskId(fileStateInfo.getRelate_task_id());

						if (FileBean.downloadCheck(fileStateInfo.getRelate_task_id())) {
							displayImage(this, temp.getFilePath());
						} else {
							fileManager.downloadFile(this.message, taskId);
						}
					} else {
						fileManager.downloadFile(this.message, taskId);
					}


				}
			} else {
				fileManager.downloadFile(this.message, taskId);
			}


		} catch (Exception e) {
			// A lookup or download failure is only logged; the view keeps whatever image it
			// already had.
			MLog.e(e);
		}
	}

	/**
	 * Must be set before a file is displayed, since every Glide branch reads its width and height.
	 */
	public void setInfo(ImageSizeInfo info) {
		this.info = info;
	}

	/**
	 * 图片链接--GIF支持
	 */
	private void displayImage(final ImageView photoView, final String filePath) {
		// Same pattern as load but on the main thread: the empty Observable completes and runs
		// displayImageP once, so Glide and view calls happen on the UI thread even when called
		// from loadPrivate's pool thread.
		Observable.empty().subscribeOn(AndroidSchedulers.mainThread())
				.doOnTerminate(new Action() {
					@Override
					public void run() throws Exception {
						displayImageP(photoView, filePath);
					}
				}).subscribe();
	}

	/**
	 * Chooses one of three Glide requests by file type and scale type; all of them round the
	 * corners and override the size to info's width and height.
	 */
	@SuppressLint("CheckResult")
	private void displayImageP(ImageView photoView, String filePath) {
		try {
			int h;
			if (imageEdgePadding == 0) {
				imageEdgePadding = Math.round(photoView.getContext().getResources().getDimension(com.solrorix.dc.R.dimen.chat_image_padding));
			}
			if (filePath != null) {

				h = 19;//圆角尺寸
				File file = new File(filePath);

				// GIF files take the asGif branch so they animate, and DATA caching keeps the
				// source bytes on disk.
				MideaImageInfo imageInfo = MideaImageInfo.getImageInfo(filePath);
				if (imageInfo.type == MideaImageInfo.IMG_TYPE.GIF) {//GIF


					GlideApp.with(photoView.getContext())
							.asGif()
							.load(file)
							.diskCacheStrategy(DiskCacheStrategy.DATA)
							.error(com.solrorix.dc.R.drawable.chat_image_download_failed)
							.placeholder(R.drawable.chat_image_downloading9)
							.transform(new CustomRoundedCornersTransformation(getContext(), h, imageEdgePadding, info.getWidth(), info.getHeight()))
							.override(info.getWidth(), info.getHeight())
							.into(photoView);
				}
				else if (info.getScaleType() == ScaleType.CENTER_CROP) {//裁剪(注意裁剪容器尺寸不能写成wap,要写固定值)
					// transforms applies the crop first and the rounded corners second, so the
					// corners are cut on the already cropped image.
					GlideApp.with(photoView.getContext())
							.load(file)
							.placeholder(R.drawable.chat_image_downloading9)
							.transforms(new CropTransformation(info.getWidth(), info.getHeight()), new CustomRoundedCornersTransformation(getContext(), h, imageEdgePadding, info.getWidth(), info.getHeight()))
							.error(R.drawable.chat_image_download_failed9)
							.override(info.getWidth(), info.getHeight())
							.into(photoView);
				} else {
					// Other scale types get only the rounded corners, with no crop.
					GlideApp.with(photoView.getContext())
							.load(file)
							.placeholder(R.drawable.chat_image_downloading9)
							.error(com.solrorix.dc.R.drawable.chat_image_download_failed)
							.transforms(new CustomRoundedCornersTransformation(getContext(), h, imageEdgePadding, info.getWidth(), info.getHeight()))
							.override(info.getWidth(), info.getHeight())
							.into(photoView);
				}

				// Set as soon as the request is issued rather than when Glide finishes, so refresh
				// stops reloading whatever the request's outcome.
				hasDone = true;
			} else {
				// A null path, such as a done event without a file path, shows the failure image
				// directly.
				photoView.setImageResource(com.solrorix.dc.R.drawable.chat_image_download_failed);
			}
		} catch (Exception e) {

			e.printStackTrace();
		}


	}

	/**
	 * Called by RichTextView when the same message is rendered again; it reloads the stored
	 * message unless a display request has already been made.
	 */
	public void refresh() {
		if (!hasDone) {
			load(message);
		}
	}

	/**
	 * All handlers run on the main thread and act only on events whose task id equals the current
	 * message's serial task id.
	 */
	public class ImageLoaderListener {
		//=============================File===================================================
		@Subscribe(threadMode = ThreadMode.MAIN)
		public void onEventPre(FileTransFileInfoEvent event) {
			try {

				if (isThisFile(event.getTaskId())) {
					// Only when the view has no drawable, so a placeholder that is already set, as
					// RichTextView sets one, stays in place.
					if (getDrawable() == null) {
						setImageResource(R.drawable.chat_image_downloading);
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		private boolean isThisFile(String tastId) {
			// With no current message, no event matches.
			if (message == null) {
				return false;
			}
			return TextUtils.equals(tastId, message.serialTaskId());
		}

		@Subscribe(threadMode = ThreadMode.MAIN)
		public void onEventLoading(FileTransProcessEvent event) {
			try {
				if (isThisFile(event.getTaskId())) {

					FileStateInfo fileStateInfo = event.getFileStateInfo();
					if (fileStateInfo != null) {
						// An event without file state leaves the percent unchanged.
						setPercent(fileStateInfo.getProcessF());
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Subscribe(threadMode = ThreadMode.MAIN)
		public void onEventDone(FileTransDoneEvent event) {
			try {
				if (isThisFile(event.getTaskId())) {

					FileStateInfo fileStateInfo = event.getFileStateInfo();
					// The percent is forced to 1 whether or not a path arrived; a missing or empty
					// path goes through displayImage with null, so the failure image is set on the
					// main thread.
					setPercent(1);
					if (fileStateInfo != null && !TextUtils.isEmpty(fileStateInfo.getFilePath())) {
						displayImage(MideaGlideImageView.this, fileStateInfo.getFilePath());
					}
					else{
						displayImage(MideaGlideImageView.this, null);
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Subscribe(threadMode = ThreadMode.MAIN)
		public void onEventError(FileErrorEvent event) {
			try {
				if (isThisFile(event.getTaskId())) {
					setPercent(1);
					setImageResource(R.drawable.chat_image_download_failed9);
				}
				// Runs outside the match check, so errors for other tasks are logged too.
				MLog.e(event.getDes());

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
