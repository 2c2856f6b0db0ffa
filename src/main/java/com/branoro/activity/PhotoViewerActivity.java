/*
 * Shows chat images full screen in a swipeable pager, one page per image found in the passed
 * message list or in the chat adapter's list, whether the image is a plain image message or part
 * of a rich-text message. The flow runs onCreate, injectExtras, afterViews, handleData (which
 * builds images off the main thread), then refreshView; a selected page goes through
 * loadImageBackground and loadImage, which either shows a file already on disk or starts a
 * download through FileManager. ImageLoaderListener receives EventBus transfer events, finds the
 * page through its taskId-to-position map, updates the shared ImageItem progress text and shows
 * the finished file. Each page is shown in a PhotoView, or in a SubsamplingScaleImageView when the
 * image is very wide or very tall. An action sheet offers forward, save and favorite, filtered by
 * access rights, and a watermark overlay is drawn when one is configured and allowed.
 */
package com.branoro.activity;

import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Optional;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.github.chrisbanes.photoview.OnViewTapListener;
import com.github.chrisbanes.photoview.PhotoView;
import com.google.gson.Gson;
import com.drarezo.decorate.WaterMarkHelperKt;
import com.branoro.adapter.ChatAdapter;
import com.branoro.adapter.holder.ChatMessageHelper;
import com.branoro.bean.MyFavoritesBean;
import com.branoro.bean.ToastBean;
import com.branoro.bean.UserAppAccessBean;
import com.branoro.common.sdk.log.MLog;
import com.branoro.common.sdk.util.FileUtil;
import com.branoro.common.sdk.util.MideaImageInfo;
import com.branoro.commonui.widget.HackyViewPager;
import com.branoro.glide.GlideApp;
import com.branoro.im.sdk.MIMClient;
import com.branoro.im.sdk.database.FileDAO;
import com.branoro.im.sdk.events.FileErrorEvent;
import com.branoro.im.sdk.events.FileTransDoneEvent;
import com.branoro.im.sdk.events.FileTransFileInfoEvent;
import com.branoro.im.sdk.events.FileTransProcessEvent;
import com.branoro.im.sdk.events.MessageRecallEvent;
import com.branoro.im.sdk.manager.FileManager;
import com.branoro.im.sdk.model.FileStateInfo;
import com.branoro.im.sdk.model.IMMessage;
import com.branoro.im.sdk.network.file.FileBean;
import com.branoro.im.sdk.type.MessageType;
import com.branoro.utils.GalleryUtil;
import com.branoro.widget.ActionSheet;
import com.branoro.widget.watermark.WaterMarkDrawable;
import com.solrorix.dc.R;
import com.trello.rxlifecycle2.android.ActivityEvent;

import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.lang.ref.WeakReference;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * Full-screen viewer that expects CUR_MESSAGE_EXTRA in its intent; closing always goes through the
 * overridden finish, which restores the window flags before the activity ends.
 */
public class PhotoViewerActivity extends McBaseActivity {
    /**
     * Intent extra keys read by injectExtras; messages, the current message and the rich-text
     * position are read back with getSerializable, so callers must put them as Serializable
     * values.
     */
    public static final String MESSAGES_EXTRA = "messages";
    public static final String CUR_MESSAGE_EXTRA = "curMessage";
    /**
     * 富文本消息中图片的序号
     */
    public static final String RICH_IMG_POS_EXTRA = "richImgPos";
    /**
     * Only the FROM_CHAT_IMAGE value keeps the favorite entry in the action sheet; any other value
     * or no value removes it.
     */
    public static final String FROM_EXTRA = "from";
    public static final String FROM_CHAT_IMAGE = "chat_image";
    public static final String FROM_FAV_IMAGE = "fav_image";
    @NonNull
    private String getWaterMark() {
        return WaterMarkHelperKt.getImageWaterMark();
    }

    @Override
    public int getStatusBarColor() {
        // Transparent status bar, overlay mode and no action bar go with the FLAG_FULLSCREEN set
        // in onCreate so the images use the whole screen.
        return com.branoro.wrap.R.color.transparent;
    }

    @Override
    protected boolean isOverlay() {
        return true;
    }
    @Override
    public boolean hasActionbar() {
        return false;
    }
    /**
     * Required: afterViews calls methods on it without a null check, so the activity must be
     * started with CUR_MESSAGE_EXTRA.
     */
    IMMessage curMessage;
    /**
     * Null means the page list is taken from ChatAdapter.getMsgList() in both handleData and
     * transfer.
     */
    ArrayList<IMMessage> messages;
    /**
     * Stays -1 when the extra is absent; the value counts only elements that carry a taskId, not
     * every element of the rich-text message.
     */
    Integer richImgPos = -1;
    @BindView(R.id.photo_view_pager)
    HackyViewPager photo_view_pager;
    @BindView(R.id.pager_number)
    TextView pager_number;
    @BindView(com.branoro.wrap.R.id.check_origin)
    TextView check_origin;
    @BindView(R.id.photo_content)
    public FrameLayout mContent;
    private PhotoPageAdapter adapter;
    /**
     * One ImageItem per pager page, in page order; filled on an io thread in handleData and only
     * read after refreshView attaches the adapter.
     */
    private List<ImageItem> images;
    /**
     * Built once in onCreate; entries removed in showActionSheet are never added back, so a
     * removal lasts for every later showing.
     */
    ArrayList<Integer> photo_view_action_more_res_array;
    private ImageLoaderListener imageLoaderListener;
    private FileManager fileManager;
    /**
     * Task id of the image to open first; onEventLoading only reports progress for this task.
     */
    private String curTaskId;
    /**
     * Index of the chosen image within the rich-text element list, counting every element; -1 when
     * the image was not picked from rich text.
     */
    private Integer realPos = -1;
    /**
     * Pager position to open first; stays -1 when handleData finds no matching image.
     */
    private int curPos = -1;
    private ChatAdapter chatAdapter;
    /**
     * Makes sure the opening page is loaded from instantiateItem only once; every later page is
     * loaded from onPageSelected.
     */
    private boolean hasLoadedCurPage = false;
    String from;
    private Drawable waterDrawable = null;

    /**
     * Integer division decides the result: 4000x1000 gives 4 > 3 and uses the subsampling view,
     * but 3500x1000 gives 3 and does not; 1000x3000 gives 3 > 2 and does, 1000x2900 gives 2 and
     * does not. GIF, unknown type or a zero size always returns false.
     */
    private static final boolean needWithSubSampling(MideaImageInfo info) {
        boolean result = false;
        //宽高比过大时用大图控件显示
        if (info.type != MideaImageInfo.IMG_TYPE.GIF && info.type != MideaImageInfo.IMG_TYPE.UN_KNOW && info.height > 0 && info.width > 0) {

            if (info.width / info.height > 3) {
                result = true;
            }
            if (info.height / info.width > 2) {
                result = true;
            }
        }
        return result;
    }

    /**
     * 获得自适应屏幕的Scale
     */
    private static float minScale(SubsamplingScaleImageView subsamplingScaleImageView, int sWidth, int sHeight) {
        int vPadding = subsamplingScaleImageView.getPaddingBottom() + subsamplingScaleImageView.getPaddingTop();
        int hPadding = subsamplingScaleImageView.getPaddingLeft() + subsamplingScaleImageView.getPaddingRight();
        float xScale = (float) (subsamplingScaleImageView.getWidth() - hPadding) / sWidth;
        float yScale = (float) (subsamplingScaleImageView.getHeight() - vPadding) / sHeight;
        return Math.max(xScale, yScale);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the first layout is already full screen; finish clears it
        // again.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_view);
        ButterKnife.bind(this);
        // Extras must be read before afterViews, which uses curMessage, messages and richImgPos.
        injectExtras();
        photo_view_action_more_res_array = new ArrayList<Integer>();
        photo_view_action_more_res_array.add(R.string.photo_view_action_more_transfer);
        photo_view_action_more_res_array.add(R.string.photo_view_action_more_save);
        photo_view_action_more_res_array.add(R.string.photo_view_action_more_star);
        // The drawable is created whenever the text is non-empty, even if the overlay is not
        // allowed; it is still passed to the gallery save and still triggers the LayerDrawable
        // path.
        String waterMarkStr = getWaterMark();
        if (!TextUtils.isEmpty(waterMarkStr)) {
            waterDrawable = new WaterMarkDrawable(waterMarkStr);
        }
        if (UserAppAccessBean.getInstance().hasImageWaterMark()) {
            mContent.setForeground(waterDrawable);
        }

        afterViews();
    }

    /**
     * Each key is read only if present, so missing keys keep their defaults: null messages,
     * richImgPos -1 and null from.
     */
    private void injectExtras() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.containsKey(CUR_MESSAGE_EXTRA))
                curMessage = (IMMessage) extras.getSerializable(CUR_MESSAGE_EXTRA);
            if (extras.containsKey(MESSAGES_EXTRA))
                messages = (ArrayList<IMMessage>) extras.getSerializable(MESSAGES_EXTRA);
            if (extras.containsKey(RICH_IMG_POS_EXTRA))
                richImgPos = (Integer) extras.getSerializable(RICH_IMG_POS_EXTRA);
            if (extras.containsKey(FROM_EXTRA)) from = extras.getString(FROM_EXTRA);
        }
    }

    @Override
    protected void onDestroy() {
        // chatAdapter is null when the message was already recalled, because afterViews then skips
        // creating it.
        EventBus.getDefault().unregister(imageLoaderListener);
        if (chatAdapter != null) chatAdapter.unRegisterListener();
        super.onDestroy();
    }

    /**
     * For a recalled message only the recall dialog is shown, and images, adapter and fileManager
     * stay null.
     */
    private void afterViews() {
        View v = findViewById(R.id.photo_view_action_more);
        if (null != v)
            v.setVisibility(View.VISIBLE);
        imageLoaderListener = new ImageLoaderListener();
        curMessage.serial();
        if (curMessage.getDeliveryStateType() == IMMessage.DeliveryState.MSG_RECALL) {
            showDialog();
        } else {
            // Finds the richImgPos-th image among the elements that carry a taskId. Example:
            // elements [text, imgA, text, imgB] with richImgPos 1: imgA brings the counter from 1
            // to 0, then imgB finds 0 and sets curTaskId to imgB and realPos to 3, which ends the
            // loop.
            if (curMessage.getElementContents() != null && null != richImgPos && richImgPos >= 0 && richImgPos < curMessage.getElementContents().size()) {
                int temp = richImgPos;
                int i = 0;
                do {
                    String tempTaskId = curMessage.getElementContents().get(i).taskId;
                    if (!TextUtils.isEmpty(tempTaskId)) {
                        if (temp == 0) {
                            curTaskId = tempTaskId;
                            realPos = i;
                        } else temp--;
                    }
                    i++;
                } while (TextUtils.isEmpty(curTaskId) && i < curMessage.getElementContents().size());
            }
            // Falls back to the message's own image task when richImgPos is out of range or the
            // message is not rich text.
            if (TextUtils.isEmpty(curTaskId)) {
                curTaskId = curMessage.serialTaskId();
            }
            // Registered before handleData and any download, so no transfer event for a visible
            // page is missed.
            EventBus.getDefault().register(imageLoaderListener);
            fileManager = MIMClient.getManager(FileManager.class);
            images = new ArrayList<>();
            adapter = new PhotoPageAdapter(this);
            chatAdapter = new ChatAdapter(context);
            handleData();
        }
    }

    /**
     * Posts to the UI thread because onEvent runs on a background thread; both the OK button and a
     * dismissal close the viewer.
     */
    public void showDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog dialog = new AlertDialog.Builder(PhotoViewerActivity.this).setMessage(R.string.mc_image_msg_recalled)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                PhotoViewerActivity.this.finish();
                            }
                        }).setOnDismissListener(new DialogInterface.OnDismissListener() {

                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                PhotoViewerActivity.this.finish();
                            }
                        }).create();
                dialog.show();
            }
        });
    }

    /**
     * The recall body is JSON whose "mids" field holds a JSON array of message ids; the dialog is
     * shown once an id equals the current message's mid. Parse failures are caught and only
     * printed.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEvent(MessageRecallEvent event) {
        String body = event.body;
        if (!TextUtils.isEmpty(body) && curMessage != null && !TextUtils.isEmpty(curMessage.getTaskId())) {
            try {
                JSONObject obj = new JSONObject(body);
                String mids = obj.optString("mids");
                Gson gson = new Gson();
                String[] midArray = gson.fromJson(mids, String[].class);
                for (String mid : midArray) {
                    if (TextUtils.equals(mid, curMessage.getMid())) {
                        showDialog();
                        return;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs the scan on an io thread and refreshView on the main thread; bindUntilEvent(DESTROY)
     * drops the result if the activity is destroyed first. Example: [image M1, recalled image,
     * rich text M2 = (text, imgX, imgY)] with curMessage M2 and realPos 2 gives images M1, imgX,
     * imgY and curPos 2.
     */
    private void handleData() {
        Observable.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                List<IMMessage> list;
                if (messages == null)
                    list = chatAdapter.getMsgList();
                else list = messages;
                int pos = 0;
                for (IMMessage tempMessage : list) {
                    // Recalled messages and non-chat messages add no page, so page positions count
                    // only visible images.
                    if (tempMessage.getType() == MessageType.MESSAGE_CHAT.getTypeValue() && tempMessage.getDeliveryStateType() != IMMessage.DeliveryState.MSG_RECALL) {
                        MessageType.SubType subType = tempMessage.getMessageSubType();
                        if (subType == MessageType.SubType.MESSAGE_CHAT_IMAGE) {
                            IMMessage.ElementFile fileElement = tempMessage.getElementImage();
                            ImageItem item = new ImageItem();
                            item.taskId = fileElement.taskId;
                            item.fileSize = fileElement.fSize;
                            images.add(item);
                            // A plain image message matches only when both the message id and
                            // curTaskId agree.
                            if (curMessage.getId() == tempMessage.getId() && TextUtils.equals(curTaskId, fileElement.taskId)) {
                                curPos = pos;
                            }
                            pos++;
                        } else if (subType == MessageType.SubType.MESSAGE_CHAT_RICHTEXT) {
                            List<IMMessage.ElementRichText> tempContentList = tempMessage.getElementContents();
                            if (tempContentList != null) {
                                int index = 0;
                                for (IMMessage.ElementRichText elementRichText : tempContentList) {
                                    if (!TextUtils.isEmpty(elementRichText.taskId)) {
                                        ImageItem item = new ImageItem();
                                        item.taskId = elementRichText.taskId;
                                        item.fileSize = elementRichText.fSize;
                                        images.add(item);
                                        // Once curPos is set, pos and index no longer matter, so
                                        // both increments are skipped; the item itself is still
                                        // added to images.
                                        if (curPos != -1) continue;
                                        // When realPos is valid, the match is by element index
                                        // within the current message; otherwise it falls back to
                                        // comparing task ids.
                                        if (curMessage.getId() == tempMessage.getId() && null != realPos && realPos >= 0
                                                && realPos < tempContentList.size()) {
                                            if (index == realPos) {
                                                curPos = pos;
                                            }

                                        } else if (curMessage.getId() == tempMessage.getId() && TextUtils.equals(curTaskId, elementRichText.taskId)) {
                                            curPos = pos;
                                        }
                                        pos++;
                                    }
                                    // index counts every element, including ones without a taskId,
                                    // which keeps it in step with the realPos computed in
                                    // afterViews.
                                    index++;
                                }
                            }
                        }
                    }
                }
                return true;
            }
        }).subscribeOn(Schedulers.io())
                .compose(this.<Boolean>bindUntilEvent(ActivityEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                        refreshView();
                    }
                });
    }

    /**
     * The listener is added after setCurrentItem, so the opening page gets its image through
     * instantiateItem's hasLoadedCurPage path, not through onPageSelected.
     */
    private void refreshView() {
        photo_view_pager.setAdapter(adapter);
        photo_view_pager.setCurrentItem(curPos);
        showPagerNum(photo_view_pager.getCurrentItem());
        photo_view_pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                showPagerNum(position);
                loadImageBackground(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * Exists only when the layout has a save button; follows the same related-task fallback and
     * toasts as storeIntoLocal.
     */
    @Optional
    @OnClick(R.id.save_btn)
    void clickSave() {
        ImageItem image = images.get(photo_view_pager.getCurrentItem());
        FileStateInfo info = fileManager.fetchFileInfoByTaskId(image.taskId);
        if (!info.isOk()) {
            String reId = info.getRelate_task_id();
            if (!TextUtils.isEmpty(reId)) {
                info = fileManager.fetchFileInfoByTaskId(reId);
            }
            if (!info.isOk()) {
                ToastBean.getInstance().showToast(PhotoViewerActivity.this.getString(R.string.mc_hit_save_failed));
                return;
            }
        }
        String imageSavePath = GalleryUtil.saveImageToGallery(this, info.getFilePath(), waterDrawable);
        if (TextUtils.isEmpty(imageSavePath))
            ToastBean.getInstance().showToast(PhotoViewerActivity.this.getString(R.string.mc_hit_save_failed));
        else
            ToastBean.getInstance().showToast(PhotoViewerActivity.this.getString(R.string.mc_hit_save_success) + imageSavePath);
    }

    /**
     * Turns the 0-based position into a 1-based label: position 2 of 5 images shows 3/5.
     */
    void showPagerNum(int num) {
        pager_number.setText(num + 1 + "/" + images.size());
    }

    /**
     * Runs on an io thread; visible changes go through runOnUiThread helpers or displayImage.
     * Cases: the same file already loaded in the big view is only shown again; an original already
     * downloaded is displayed with the check-origin button hidden; a downloaded related image is
     * displayed with the button offered; any other case starts a download of the original. Pages
     * without a holder are skipped.
     */
    private void loadImage(int pos) {
        ViewHolder holder = adapter.getViewHolder(pos);
        if (holder != null) {
            try {
                String taskId = images.get(pos).taskId;
                if (!TextUtils.isEmpty(taskId)) {
                    // Records the task-to-page mapping so ImageLoaderListener can find this page
                    // when transfer events arrive.
                    imageLoaderListener.put(pos, taskId);
                    FileStateInfo info = FileDAO.getFileStateByTaskId(taskId);
                    boolean hasDownloaded = false;
                    String downloadedPath = null;
                    boolean needResetBigImage = true;
                    if (info != null) {
                        // displayBigImage sets the tag to the path only after the image has loaded
                        // and been scaled, so a match means this exact file is already on screen.
                        boolean tempFlag = !TextUtils.isEmpty(info.getFilePath()) && TextUtils.equals(info.getFilePath(), (String) holder.photoViewBig.getTag()) && holder.photoViewBig.hasImage();
                        if (tempFlag) {
                            needResetBigImage = false;
                        } else {
                            needResetBigImage = true;
                        }
                        if (!needResetBigImage) {
                            resetBigImage(holder, needResetBigImage);
                            return;
                        }
                        if (FileBean.downloadCheck(taskId)) {
                            hasDownloaded = true;
                            downloadedPath = info.getFilePath();
                            setCheckOriginVisibility(false, -1);
                        } else {
                            // The related task is shown in place of the original, and the button
                            // lets the user fetch the original; size is taken from the page's
                            // ImageItem.
                            if (!TextUtils.isEmpty(info.getRelate_task_id())) {
                                setCheckOriginVisibility(true, images.get(pos).fileSize);
                                FileStateInfo relateInfo = FileDAO.getFileStateByTaskId(info.getRelate_task_id());
                                // When the related image is on disk, hasDownloaded stays true and
                                // no download of the original starts until the user asks for it.
                                if (FileBean.downloadCheck(info.getRelate_task_id())) { //关联的图片已下载则不再下载
                                    hasDownloaded = true;
                                    downloadedPath = relateInfo != null ? relateInfo.getFilePath() : null;
                                }
                            } else {
                                setCheckOriginVisibility(false, -1);
                            }
                        }

                    }
                    resetBigImage(holder, needResetBigImage);
                    if (!hasDownloaded) {
                        // Download progress and the result come back through ImageLoaderListener
                        // events, not through this call.
                        fileManager.downloadFile(curMessage, taskId);
                    } else {
                        displayImage(holder, downloadedPath);
                    }
                } else {
                    // An image without a task id gets the failure image.
                    displayImage(holder, null);
                }
            } catch (Exception e) {
                MLog.e(e);
            }
        }
    }

    /**
     * Moves loadImage off the main thread because it queries FileDAO; the disposable is handed to
     * addDisposable so it can be tracked with the activity.
     */
    private void loadImageBackground(int pos) {
        addDisposable(Flowable.just(true).observeOn(Schedulers.io()).subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean aBoolean) throws Exception {
                loadImage(pos);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                MLog.e(throwable);
            }
        }));

    }

    /**
     * true recycles the big view so a new source can be set; false shows the big view over
     * PhotoView because it still holds the right image.
     */
    private void resetBigImage(final ViewHolder holder, final boolean needResetBigImage) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (needResetBigImage) {
                    holder.photoViewBig.recycle();

                } else {
                    holder.photoViewBig.setVisibility(View.VISIBLE);
                    holder.photoView.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Divides the size by 1024 with integer division before formatting: 250000 becomes 244. A size
     * of 0 or -1 changes only visibility and keeps the old text.
     */
    private void setCheckOriginVisibility(final boolean visibility, final long fileSize) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                check_origin.setVisibility(visibility == true ? View.VISIBLE : View.GONE);
                if (fileSize > 0) {
                    check_origin.setText(String.format(PhotoViewerActivity.this.getString(R.string.check_origin_photo_tip), fileSize / 1024));
                }
            }
        });
    }

    /**
     * Hides the button, then downloads the original on a new thread; loadImage already mapped this
     * task id to the page, so progress and the finished file reach the page through
     * ImageLoaderListener.
     */
    @Optional
    @OnClick(com.branoro.wrap.R.id.check_origin)
    void checkOrigin() {
        final String taskId = images.get(photo_view_pager.getCurrentItem()).taskId;
        if (taskId != null) {
            check_origin.setVisibility(View.GONE);
            Thread downPicThread = new Thread(new Runnable() {

                @Override
                public void run() {
                    fileManager.downloadFile(curMessage, taskId);
                }
            });
            downPicThread.start();
        }
    }

    @OnClick(R.id.photo_view_action_more)
    void clickActionMore() {
        showActionSheet();
    }

    /**
     * Forward, save and favorite each map to one resource id; favorite always adds curMessage,
     * even when the visible page belongs to another message.
     */
    void showActionSheet() {
        ActionSheet.ActionSheetListener actionSheetListener = new ActionSheet.ActionSheetListener() {
            public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
            }

            @Override
            public void onOtherButtonClick(ActionSheet actionSheet, int index, ActionSheet.ActionItem actionItem) {
                int resTitleId = actionItem.resTitleId;
                switch (resTitleId) {
                    case R.string.photo_view_action_more_transfer:
                        transfer();
                        break;
                    case R.string.photo_view_action_more_save:
                        storeIntoLocal();
                        break;
                    case R.string.photo_view_action_more_star:
                        MyFavoritesBean.add(PhotoViewerActivity.this, curMessage);
                        break;
                }

            }
        };
        // 不是聊天图片时不显示收藏入口
        if(!TextUtils.equals(FROM_CHAT_IMAGE, from)) {
            // Integer.valueOf forces the remove(Object) overload; passing the bare int would
            // remove by index instead of by value.
            photo_view_action_more_res_array.remove(Integer.valueOf(R.string.photo_view_action_more_star));
        }
        if (!UserAppAccessBean.getInstance().hasImageAccess()) {
            photo_view_action_more_res_array.remove(Integer.valueOf(R.string.photo_view_action_more_transfer));
        }
        if (!UserAppAccessBean.getInstance().hasImageSaveAccess()) {
            photo_view_action_more_res_array.remove(Integer.valueOf(R.string.photo_view_action_more_save));
        }

        ActionSheet sheet = ActionSheet.createBuilder(PhotoViewerActivity.this, getSupportFragmentManager()).setCancelButtonTitle(R.string.cancel)
                .setOtherButtonTitlesRes(photo_view_action_more_res_array).setOtherButtonTextColor(0xff666666).setCancelableOnTouchOutside(true)
                .setListener(actionSheetListener).build();
        sheet.show();
    }

    /**
     * A missing state or a file that is not ok falls back to the related task, and the related
     * info then replaces the first one. An empty save path from GalleryUtil counts as failure.
     */
    public void storeIntoLocal() {
        String taskId = images.get(photo_view_pager.getCurrentItem()).taskId;
        FileStateInfo info = fileManager.fetchFileInfoByTaskId(taskId);
        if (info == null) {
            ToastBean.getInstance().showToast(PhotoViewerActivity.this.getString(R.string.mc_hit_save_failed));
            return;
        }
        if (!info.isOk()) {
            String reId = info.getRelate_task_id();
            if (!TextUtils.isEmpty(reId)) {
                info = fileManager.fetchFileInfoByTaskId(reId);
            }
            if (!info.isOk()) {
                ToastBean.getInstance().showToast(PhotoViewerActivity.this.getString(R.string.mc_hit_save_failed));
                return;
            }
        }
        String imageSavePath = GalleryUtil.saveImageToGallery(this, info.getFilePath(), waterDrawable);
        if (TextUtils.isEmpty(imageSavePath))
            ToastBean.getInstance().showToast(PhotoViewerActivity.this.getString(R.string.mc_hit_save_failed));
        else
            ToastBean.getInstance().showToast(PhotoViewerActivity.this.getString(R.string.mc_hit_save_success) + imageSavePath);
    }

    /**
     * Picks the message whose raw body contains the page's task id as a substring; the loop does
     * not break, so the last match in the list wins, and with no match nothing is forwarded.
     */
    public void transfer() {
        List<IMMessage> list;
        if (messages == null)
            list = chatAdapter.getMsgList();
        else list = messages;
        String taskId = images.get(photo_view_pager.getCurrentItem()).taskId;
        IMMessage message = null;
        for (int i = 0; i < list.size(); i++) {
            IMMessage temp = list.get(i);
            if (temp == null || TextUtils.isEmpty(temp.getBody())) continue;
            if (temp.getBody().contains(taskId)) {
                message = list.get(i);
            }
        }
        if (message != null) {
            ChatMessageHelper.forwardMessage(this, message);
        }
    }

    /**
     * RxJava 2 does not accept null items, so a null path is sent as an empty string. On the main
     * thread an empty path uses PhotoView; otherwise the image info picks PhotoView or the
     * subsampling view through needWithSubSampling.
     */
    private void displayImage(final ViewHolder holder, final String filePath) {
        Flowable.just(filePath == null ? "" : filePath)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String filePath) throws Exception {
                        if (TextUtils.isEmpty(filePath)) {
                            holder.photoView.setVisibility(View.VISIBLE);
                            holder.photoViewBig.setVisibility(View.GONE);
                            displayNormalImage(holder.photoView, filePath);
                        } else {
                            MideaImageInfo mideaImageInfo = MideaImageInfo.getImageInfo(filePath);
                            if (needWithSubSampling(mideaImageInfo)) {
                                holder.photoView.setVisibility(View.GONE);
                                holder.photoViewBig.setVisibility(View.VISIBLE);
                                displayBigImage(holder.photoViewBig, filePath);
                            } else {
                                holder.photoView.setVisibility(View.VISIBLE);
                                holder.photoViewBig.setVisibility(View.GONE);
                                displayNormalImage(holder.photoView, filePath);
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        MLog.e(throwable);
                    }
                });
    }

    /**
     * GIFs are loaded straight into the PhotoView so Glide can play them; other images go through
     * a SimpleTarget and are wrapped in a one-layer LayerDrawable when a watermark drawable
     * exists. A null path shows the failure image.
     */
    @UiThread
    private void displayNormalImage(final PhotoView photoView, final String filePath) {
        if (filePath != null) {
            File file = new File(filePath);
            if (FileUtil.isGif(filePath)) {
                GlideApp
                        .with(photoView.getContext())
                        .load(file)
                        .error(R.drawable.chat_image_download_failed)
                        .into(photoView);
            } else {
                GlideApp
                        .with(photoView.getContext())
                        .load(file)
                        .error(R.drawable.chat_image_download_failed)
                        .into(new SimpleTarget<Drawable>() {
                            @Override
                            public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                                if (waterDrawable != null) {
                                    photoView.setImageDrawable(new LayerDrawable(new Drawable[]{resource}));
                                } else {
                                    photoView.setImageDrawable(resource);
                                }
                            }
                        });
            }
        } else {
            photoView.setImageResource(R.drawable.chat_image_download_failed);
        }

    }

    /**
     * The tag is cleared first and set to the path only in onImageLoaded, which is the check
     * loadImage relies on. The scale from minScale uses the file's measured size and is centred on
     * source point (0, 0). A missing or empty path shows the failure image.
     */
    @UiThread
    private void displayBigImage(final SubsamplingScaleImageView photoView, final String filePath) {
        try {
            photoView.setTag(null);
            if (!TextUtils.isEmpty(filePath)) {
                File file = new File(filePath);
                if (file.exists()) {
                    photoView.setImage(ImageSource.uri(Uri.fromFile(file)));
                    final MideaImageInfo info = MideaImageInfo.getImageInfo(filePath);
                    photoView.setOnImageEventListener(new SubsamplingScaleImageView.DefaultOnImageEventListener() {

                        @Override
                        public void onImageLoaded() {
                            try {
                                photoView.setScaleAndCenter(minScale(photoView, info.width, info.height), new PointF(0, 0));
                                photoView.setTag(filePath);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } else {
                    photoView.setImage(ImageSource.resource(R.drawable.chat_image_download_failed));
                }
            } else {
                photoView.setImage(ImageSource.resource(R.drawable.chat_image_download_failed));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Also bound to the close button when present. It removes FLAG_FULLSCREEN and
     * FLAG_LAYOUT_NO_LIMITS, then runs the real finish 50 ms later on the main thread through
     * delayFinish.
     */
    @Override
    @Optional
    @OnClick(R.id.photo_view_close)
    public void finish() {
        WindowManager.LayoutParams attr = getWindow().getAttributes();
        attr.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
        getWindow().setAttributes(attr);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        addDisposable(Flowable.timer(50, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Long>() {
            @Override
            public void accept(Long aLong) throws Exception {
                delayFinish();
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                MLog.e(throwable);
            }
        }));
    }

    /**
     * Calls the base finish directly, bypassing the override above, which would only schedule
     * another delayed call.
     */
    private void delayFinish() {
        super.finish();
    }

    /**
     * Each page has both a PhotoView and a subsampling view; displayImage and resetBigImage keep
     * only one of them visible.
     */
    static class ViewHolder {
        public View itemView;
        public PhotoView photoView;
        public SubsamplingScaleImageView photoViewBig;
        public TextView progressTv;


        public ViewHolder(View itemView) {
            this.itemView = itemView;
            photoView = itemView.findViewById(R.id.photoView);
            photoViewBig = itemView.findViewById(R.id.photoView_big);
            progressTv = itemView.findViewById(R.id.progress_tv);
        }

    }

    /**
     * cacheViewHolder keys live pages by position and keeps one spare holder under key -1; the
     * activity is held weakly, and getCount returns 0 once it is gone.
     */
    static class PhotoPageAdapter extends PagerAdapter {
        private SparseArray<ViewHolder> cacheViewHolder;
        private WeakReference<PhotoViewerActivity> reference;

        public PhotoPageAdapter(final PhotoViewerActivity activity) {
            reference = new WeakReference<>(activity);
            cacheViewHolder = new SparseArray<>(4);
        }

        @Override
        public int getCount() {
            PhotoViewerActivity activity = reference.get();
            return activity == null ? 0 : activity.images.size();
        }

        @NonNull
        @Override
        public View instantiateItem(@NonNull ViewGroup container, int position) {
            final PhotoViewerActivity activity = reference.get();
            // Reuses the spare holder left by destroyItem, or inflates a new page and wires its
            // tap and long-press listeners once.
            ViewHolder holder = cacheViewHolder.get(-1);
            ImageItem image = activity.images.get(position);
            if (holder == null) {
                View itemView = LayoutInflater.from(container.getContext()).inflate(R.layout.view_photo_item, container, false);
                holder = new ViewHolder(itemView);
                activity.imageLoaderListener.put(position, null);
                holder.photoView.setOnViewTapListener(new OnViewTapListener() {

                    @Override
                    public void onViewTap(View view, float x, float y) {
                        activity.finish();
                    }
                });
                holder.photoView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        activity.showActionSheet();
                        return true;
                    }
                });
                holder.photoViewBig.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        activity.finish();
                    }
                });
                holder.photoViewBig.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        activity.showActionSheet();
                        return true;
                    }
                });
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        activity.finish();
                    }
                });
            } else {
                cacheViewHolder.remove(-1);
            }
            cacheViewHolder.put(position, holder);
            // Clears zoom, picture and big-view source so a reused holder shows nothing from its
            // previous page before the new image loads.
            holder.photoView.getAttacher().setScale(1.0f);
            holder.photoView.setImageDrawable(null);
            holder.photoViewBig.recycle();
            // Loads the opening page once, because refreshView's listener does not report the
            // initial item.
            if (!activity.hasLoadedCurPage && activity.curPos == position) {
                activity.loadImageBackground(activity.curPos);
                activity.hasLoadedCurPage = true;
            }
            // Restores the stored progress text, so a page rebuilt during a download shows the
            // latest value.
            setProgress(holder, image);

            container.addView(holder.itemView);
            return holder.itemView;
        }

        private void setProgress(ViewHolder holder, ImageItem image) {
            if (TextUtils.isEmpty(image.progress)) {
                holder.progressTv.setVisibility(View.GONE);
            } else {
                holder.progressTv.setText(image.progress);
                holder.progressTv.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Clears the Glide request on the page's PhotoView, then moves the holder to the spare
         * slot, replacing any earlier spare. Example: destroying page 3 stores its holder under
         * -1, and the next instantiateItem, for page 5, takes it.
         */
        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            View itemView = (View) object;
            if (null!=itemView.findViewById(R.id.photoView))
                GlideApp.with(container).clear((View) itemView.findViewById(R.id.photoView));
            container.removeView(itemView);
            ViewHolder holder = cacheViewHolder.get(position);
            cacheViewHolder.remove(position);
            if (holder != null)
                cacheViewHolder.put(-1, holder);
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        /**
         * Returns null for pages not currently instantiated; every caller checks for null before
         * touching views.
         */
        @Nullable
        public ViewHolder getViewHolder(final int position) {
            return cacheViewHolder.get(position);
        }

        /**
         * Refreshes the progress text only when the page is live and the activity still exists.
         */
        public void updateProgress(final int position) {
            ViewHolder holder = cacheViewHolder.get(position);
            if (holder != null) {
                PhotoViewerActivity activity = reference.get();
                if (activity != null) {
                    ImageItem image = activity.images.get(position);
                    if (image != null) {
                        setProgress(holder, image);
                    }
                }
            }
        }

    }

    /**
     * progress holds the text from FileStateInfo.getProcess, and empty or null hides the label;
     * fileSize feeds the check-origin label.
     */
    static class ImageItem {
        String taskId;
        String progress;
        long fileSize;
    }

    /**
     * taskMap maps task id to page position; its methods are synchronized because put runs on an
     * io thread in loadImage while lookups run on the main thread. A later put for the same task
     * id overwrites the earlier position.
     */
    public class ImageLoaderListener {
        private HashMap<String, Integer> taskMap = new HashMap<>();

        public synchronized void put(int pos, String taskId) {
            if (!TextUtils.isEmpty(taskId))
                taskMap.put(taskId, pos);
        }

        private synchronized Integer getPosition(String taskId) {
            return taskMap.get(taskId);
        }

        /**
         * If the related image is already on disk it is displayed and its progress cleared; an
         * empty PhotoView gets the downloading image; then the progress from the event is stored.
         * Events for unmapped tasks make getPosition return null, the unboxing throws, and the
         * catch ends the handler.
         */
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onEventPre(FileTransFileInfoEvent event) {
            try {
                int position = getPosition(event.getTaskId());
                ViewHolder holder = adapter.getViewHolder(position);
                if (holder != null) {
                    FileStateInfo info = event.getFileStateInfo();
                    if (info != null && !TextUtils.isEmpty(info.getRelate_task_id())) {
                        try {
                            //关联的图片是否已下载
                            final FileStateInfo thumFile = FileDAO.getFileStateByTaskId(info.getRelate_task_id());
                            if (thumFile != null && thumFile.isOk()) {
                                ImageItem image = images.get(position);
                                if (image != null) {
                                    image.progress = null;
                                }
                                adapter.updateProgress(position);
                                displayImage(holder, thumFile.getFilePath());
                            }
                        } catch (SQLException e) {
                            e.printStackTrace();
                        }
                    }
                    if (holder.photoView.getDrawable() == null) {
                        holder.photoView.setImageResource(com.branoro.wrap.R.drawable.chat_image_downloading);
                    }
                    if (info != null) {
                        ImageItem image = images.get(position);
                        if (image != null) {
                            image.progress = info.getProcess();
                        }
                        adapter.updateProgress(position);
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Only the task in curTaskId gets live progress from this event; other pages update only
         * through the file-info, done and error events.
         */
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onEventLoading(FileTransProcessEvent event) {
            if (TextUtils.equals(curTaskId, event.getTaskId())) {
                int position = getPosition(event.getTaskId());
                ViewHolder holder = adapter.getViewHolder(position);
                FileStateInfo info = event.getFileStateInfo();
                if (info != null && holder != null) {
                    MLog.i("LoadingEvent : offset =" + info.getOffset() + " / fileSize" + info.getFileSize() + " = " + info.getProcess());
                    ImageItem image = images.get(position);
                    if (image != null) {
                        image.progress = info.getProcess();
                    }
                    adapter.updateProgress(position);
                }
            }
        }

        /**
         * Clears the progress label and shows the downloaded file, or the failure image when the
         * event has no path.
         */
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onEventDone(FileTransDoneEvent event) {
            int position = getPosition(event.getTaskId());
            ViewHolder holder = adapter.getViewHolder(position);
            if (holder != null) {
                FileStateInfo info = event.getFileStateInfo();
                ImageItem image = images.get(position);
                if (image != null) {
                    image.progress = null;
                }
                adapter.updateProgress(position);
                if (info != null && !TextUtils.isEmpty(info.getFilePath()))
                    displayImage(holder, info.getFilePath());
                else {
                    displayImage(holder, null);
                }
            }
        }

        /**
         * Clears progress and shows the failure image; two error codes get the out-of-date
         * message, and every other code shows the event's own description.
         */
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onEventError(FileErrorEvent event) {
            int position = getPosition(event.getTaskId());
            ViewHolder holder = adapter.getViewHolder(position);
            if (holder != null) {
                ImageItem image = images.get(position);
                if (image != null) {
                    image.progress = null;
                }
                adapter.updateProgress(position);
                displayImage(holder, null);
                int errorCode = event.getCode();
                // 文件已过期
                if (errorCode == 8 || errorCode == 18008) {
                    ToastBean.getInstance().showToast(R.string.mc_chat_file_image_out_of_date);
                } else
                    ToastBean.getInstance().showToast(event.getDes());
            }
        }
    }

    /**
     * Returns the live list, so a caller's changes affect the next action sheet.
     */
    public ArrayList<Integer> getMoreArray() {
        return photo_view_action_more_res_array;
    }

    public IMMessage getCurrentMessage() {
        return curMessage;
    }

    /**
     * Only delegates to the base implementation.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Returns "" when the pager or images are not ready or the current item is out of range; it
     * returns the item's taskId as stored, which may be null.
     */
    public String getCurrentTaskId() {
        String currentTaskId = "";
        if (photo_view_pager != null && images != null && images.size() != 0) {
            if (photo_view_pager.getCurrentItem() < images.size()) {
                currentTaskId = images.get(photo_view_pager.getCurrentItem()).taskId;
            }
        }
        return currentTaskId;
    }
}
