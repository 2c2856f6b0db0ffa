/*
 * Bottom-anchored popup that lays out one tappable item per share channel and carries out the
 * share for the chosen one. Content comes either from the web-page constructors, which fill a
 * ShareContentInfo with contentType 2, or from the listener's onBefore just before a share. The
 * dynamic constructors rely on onBefore, since they leave mShareContent null. initListView builds
 * the items, each tagged with its ShareChanel, and onItemClick reads that tag to dispatch. WeChat
 * sending runs on an RxJava io thread and hands loading-dialog and dismiss work back through
 * InnerHandler; onDismiss clears that handler's queue and the dialog.
 */
package com.jallatro.base.view.popup.share;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.framework.view.dialog.CustomProgressDialog;
import com.jallatro.base.R;
import com.jallatro.base.base.BasePopupWindowV2;
import com.jallatro.base.thridparty.share.WeChatShareUtils;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.lang.ref.WeakReference;

/**
 * 分享组件
 *
 */
public class CommonSharePopupWindow extends BasePopupWindowV2 implements View.OnClickListener {


    private LinearLayout mShareChanelLayout;
    private ShareChanel[] mShareChanels;
    /**
     * Stays null after the dynamic constructors until onBefore returns content.
     */
    private ShareContentInfo mShareContent;//分享内容
    private ShareListener mShareListener;

    /**
     * Created in initViews; shown and hidden only through InnerHandler messages.
     */
    private Dialog mLoadingDialog;

    /**
     * 分享网页
     *
     * @param chanels
     * @param shareContent
     */
    public CommonSharePopupWindow(Context context, String shareTitle, String shareContent, String shareImgUrl, String shareUrl, ShareChanel[] chanels, ShareListener shareListener) {
        super(context);
        mShareContent = new ShareContentInfo();
        mShareContent.title = shareTitle;
        mShareContent.content = shareContent;
        mShareContent.imgUrl = shareImgUrl;
        mShareContent.webPageUrl = shareUrl;
        // Value 2 selects the web-page branch of sendWxMessage.
        mShareContent.contentType = 2;

        mShareChanels = chanels;
        mShareListener = shareListener;
        // Called only after content, channels and listener are assigned, since initViews builds
        // the items from mShareChanels.
        init();
    }

    /**
     * 分享网页
     *
     * @param chanels
     * @param shareContent
     */
    public CommonSharePopupWindow(Context context, String shareTitle, String shareContent, String shareImgUrl, String shareUrl, ShareChanel[] chanels) {
        this(context, shareTitle, shareContent, shareImgUrl, shareUrl, chanels, null);
    }

    /**
     * 分享网页
     *
     * @param shareContent 默认分享 微信和朋友圈
     */
    public CommonSharePopupWindow(Context context, String shareTitle, String shareContent, String shareImgUrl, String shareUrl) {
        this(context, shareTitle, shareContent, shareImgUrl, shareUrl, new ShareChanel[]{ShareChanel.SHARE_CHANEL_WEICHAT, ShareChanel.SHARE_CHANEL_PYQ});
    }

    /**
     * 动态分享（前缀：动态分享由内容体决定内容）
     *
     * @param chanels
     */
    public CommonSharePopupWindow(Context context, ShareListener shareListener, ShareChanel[] chanels) {
        // No ShareContentInfo is made here; content must come from ShareListener.onBefore when an
        // item is clicked.
        super(context);
        mShareChanels = chanels;
        mShareListener = shareListener;
        init();
    }

    /**
     * 动态分享（前缀：动态分享由内容体决定内容）,默认分享 微信和朋友圈
     */
    public CommonSharePopupWindow(Context context, ShareListener shareListener) {
        this(context, shareListener, new ShareChanel[]{ShareChanel.SHARE_CHANEL_WEICHAT, ShareChanel.SHARE_CHANEL_PYQ});
    }

    @Override
    protected int bindLayoutId() {
        return R.layout.share_popupwindow;
    }

    @Override
    protected void initSettings() {
        super.initSettings();
        gravity(Gravity.BOTTOM);
    }

    @Override
    protected void initViews() {
        // Must exist before any InnerHandler message is handled, because handleMessage uses it
        // without a null check.
        mLoadingDialog = new CustomProgressDialog(getContext(), false, R.string.please_wait);
        initListView();
    }

    @Override
    protected void initEvents() {
        findViewById(R.id.cancel).setOnClickListener(this);
    }

    @Override
    protected void initDatas() {
        WeChatShareUtils.init();
    }

    /**
     * 初始化分享item
     */
    private void initListView() {

        // With no channels the row stays empty and mShareChanelLayout is never looked up.
        if (null == mShareChanels || mShareChanels.length <= 0) {
            return;
        }

        mShareChanelLayout = (LinearLayout) findViewById(R.id.share_list);

        ShareItemEntity entity;
        for (int i = 0; i < mShareChanels.length; i++) {
            entity = new ShareItemEntity();
            entity.shareChanel = mShareChanels[i];

            // Every ShareChanel value has a branch here; addItemView dereferences icon, so a
            // channel without one would fail there.
            if (entity.shareChanel == ShareChanel.SHARE_CHANEL_WEICHAT) {
                entity.icon = findDrawable(R.drawable.share_wx_selector);
                entity.name = findString(R.string.share_to_wx);
            } else if (entity.shareChanel == ShareChanel.SHARE_CHANEL_PYQ) {
                entity.icon = findDrawable(R.drawable.share_pyq_selector);
                entity.name = findString(R.string.share_to_pyq);
            } else if (entity.shareChanel == ShareChanel.SHARE_CHANEL_SMS) {
                entity.icon = findDrawable(R.drawable.share_msg_selector);
                entity.name = findString(R.string.share_to_sms);
            }

            addItemView(entity);
        }
    }

    /**
     * 增加每一个分享渠道
     *
     * @param entity
     */
    private void addItemView(ShareItemEntity entity) {
        TextView item = new TextView(getContext());
        // Width 0 with weight 1 splits the row equally, so three channels each take a third.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);

        item.setLayoutParams(params);
        item.setText(entity.name);
        // setCompoundDrawables uses the drawable's existing bounds, unlike the intrinsic-bounds
        // variant, so they are set here from its minimum size.
        entity.icon.setBounds(0, 0, entity.icon.getMinimumWidth(), entity.icon.getMinimumHeight());
        item.setTextAppearance(getContext(), R.style.Txt_1_R_24);
        item.setCompoundDrawables(null, entity.icon, null, null);
        item.setOnClickListener(onItemClick);
        // This channel tag is what onItemClick switches on.
        item.setTag(entity.shareChanel);
        item.setGravity(Gravity.CENTER_HORIZONTAL);
        mShareChanelLayout.addView(item);
    }

    /**
     * 分享item回调
     */
    private View.OnClickListener onItemClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            ShareChanel chanel = (ShareChanel) v.getTag();
            // Only SMS does work in this switch; the WeChat and moments items reach default and do
            // nothing in this listener.
            switch (chanel) {
                case SHARE_CHANEL_SMS:
                    // Lets the listener swap in fresh content before it is checked.
                    updateContentBeforeShare(ShareChanel.SHARE_CHANEL_SMS);

                    // Reachable with the dynamic constructors when onBefore returned null.
                    if (null == mShareContent) {
                        mShareListener.onError(ShareChanel.SHARE_CHANEL_SMS);
                        break;
                    }

                    // Empty text skips onComplete and the SMS app but still dismisses below.
                    if (!TextUtils.isEmpty(mShareContent.content)) {
                        if (mShareListener != null) {
                            // Reported as complete when the SMS intent is about to launch, not
                            // after the user actually sends.
                            mShareListener.onComplete(ShareChanel.SHARE_CHANEL_SMS);
                        }
                        // An smsto: URI with no number opens the messaging app with the recipient
                        // left blank and the body prefilled from the sms_body extra.
                        Uri smsToUri = Uri.parse("smsto:");
                        Intent intent = new Intent(Intent.ACTION_SENDTO, smsToUri);
                        intent.putExtra("sms_body", mShareContent.content);
                        getContext().startActivity(intent);
                    }
                    dismiss();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 分享之前更新分享内容信息
     *
     * @param shareChanel
     */
    private void updateContentBeforeShare(ShareChanel shareChanel) {
        if (mShareListener != null) {
            // A null return keeps the current content, so content supplied by the constructor
            // survives.
            ShareContentInfo shareContent = mShareListener.onBefore(shareChanel);
            if (shareContent != null) {
                mShareContent = shareContent;
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The cancel view is bound to this listener in initEvents.
        if (v.getId() == R.id.cancel) {
            dismiss();
        }
    }

    @Override
    public void onDismiss() {
        super.onDismiss();
        // Pending show and dismiss messages are dropped so none reaches the window after it
        // closes.
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }

        if (mLoadingDialog != null) {
            mLoadingDialog.dismiss();
        }
    }

    /**
     * The no-argument Handler binds to the looper of the thread constructing the popup, so
     * messages sent from the io thread are handled there.
     */
    private InnerHandler mHandler = new InnerHandler(this);

    /**
     * 0 显示加载框，其他关闭加载框和弹窗
     */
    private static class InnerHandler extends Handler {

        /**
         * Weak so queued messages do not keep a closed popup alive; handleMessage skips its work
         * once the popup has been collected.
         */
        private final WeakReference<CommonSharePopupWindow> window;

        public InnerHandler(CommonSharePopupWindow ppw) {
            window = new WeakReference<CommonSharePopupWindow>(ppw);
        }


        @Override
        public void handleMessage(Message msg) {

            CommonSharePopupWindow ppw = window.get();
            if (ppw != null) {

                if (msg.what == 0) {
                    ppw.mLoadingDialog.show();
                } else {
                    ppw.mLoadingDialog.dismiss();
                    ppw.dismiss();
                }
            }
        }
    }

    /**
     * Sends mShareContent to WeChat; type is passed unchanged to each WeChatShareUtils call, and
     * mShareContent is read without a null check, so it must be set first.
     */
    @SuppressLint("CheckResult")
    private void sendWxMessage(final int type) {

        // Queued before subscribing, so the show message is always ahead of any dismiss message
        // the io work sends.
        mHandler.sendEmptyMessage(0);//show

        // Both subscribeOn and observeOn use the io scheduler, so accept runs off the handler's
        // thread; the Disposable from subscribe is discarded, which the CheckResult suppression
        // covers.
        Observable.just(type).subscribeOn(Schedulers.io()).observeOn(Schedulers.io()).subscribe(new Consumer<Integer>() {
            @Override
            public void accept(Integer type) throws Exception {

                if (mShareContent.contentType == 0) {
                    //分享文字
                    mHandler.sendEmptyMessage(1);//dismiss
                    // sendTxt runs on this io thread, so the dismiss already queued above proceeds
                    // on the handler's thread without waiting for it.
                    WeChatShareUtils.sendTxt(mShareContent.content, type);
                } else if (mShareContent.contentType == 1) {
                    //分享图片

                    if (!TextUtils.isEmpty(mShareContent.imgPath)) {
                        //分享本地图片
                        mHandler.sendEmptyMessage(1);//dismiss
                        // A non-empty local path takes precedence over imgUrl.
                        WeChatShareUtils.sendImg(mShareContent.imgPath, type);
                    } else {
                        // For a remote image, dismissal waits for the download listener and
                        // happens on both finished and error.
                        WeChatShareUtils.sendNetImg(mShareContent.imgUrl, type, new WeChatShareUtils.DownloadListener() {
                            @Override
                            public void finished() {
                                mHandler.sendEmptyMessage(1);//dismiss
                            }

                            @Override
                            public void error() {
                                mHandler.sendEmptyMessage(1);//dismiss
                            }
                        });
                    }
                } else if (mShareContent.contentType == 2) {
                    //分享网页
                    if (mShareContent.imgId != 0) {
                        // Reached when imgId is non-zero, which takes precedence over imgUrl; no
                        // download is needed, so dismissal is queued at once.
                        mHandler.sendEmptyMessage(1);//dismiss
                        WeChatShareUtils.sendWebpage(mShareContent.webPageUrl, mShareContent.title, mShareContent.content, mShareContent.imgId, type);
                    } else if (!TextUtils.isEmpty(mShareContent.imgUrl)) {
                        // Remote thumbnail: dismissal waits for the download callback, whether it
                        // finishes or fails.
                        WeChatShareUtils.sendWebpage(mShareContent.webPageUrl, mShareContent.title, mShareContent.content, mShareContent.imgUrl, type, new WeChatShareUtils.DownloadListener() {
                            @Override
                            public void finished() {
                                mHandler.sendEmptyMessage(1);//dismiss
                            }

                            @Override
                            public void error() {
                                mHandler.sendEmptyMessage(1);//dismiss
                            }
                        });
                    }

                }

            }
        });
    }

}
