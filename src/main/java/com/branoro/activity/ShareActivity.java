/*
 * Shows a share panel whose buttons depend on an integer share range, and sends the current page
 * or image to a contact picker, chat and social platforms through the Umeng share SDK, the
 * clipboard, favorites, a browser or a page refresh event. onCreate reads the launch extras into
 * fields, binds the views and wires the click handlers, then afterViews builds the ShareInfo that
 * the contact, favorite, copy and browse actions read, and picks which buttons show. Platform
 * shares report back through the UMShareListener methods and the contact picker through
 * onActivityResult. Both set RESULT_OK on success, and most paths end in finisOnUI, which closes
 * the panel with no animation.
 */
package com.branoro.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.branoro.bean.DiffBean;
import com.branoro.bean.MyFavoritesBean;
import com.branoro.bean.ToastBean;
import com.branoro.commonui.activity.BaseActivity;
import com.branoro.commonui.util.ScreenUtil;
import com.branoro.events.RefreshWebEvent;
import com.branoro.model.ShareInfo;
import com.branoro.type.OrganizationActionType;
import com.solrorix.dc.R;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import org.greenrobot.eventbus.EventBus;

/**
 * Registers itself as the callback of every ShareAction built in handleShare, so the outcome of a
 * platform share arrives in onStart, onResult, onError or onCancel below.
 */
public class ShareActivity extends BaseActivity implements UMShareListener {

    /**
     * Intent extra keys read by injectExtras; a caller must use these exact strings, and a missing
     * key leaves the matching field at its Java default (null, 0).
     */
    private static final String TITLE_EXTRA = "title";
    private static final String CONTENT_EXTRA = "content";
    private static final String IMAGE_URL_EXTRA = "imageUrl";
    private static final String URL_EXTRA = "url";
    private static final String WIDGET_ID_EXTRA = "widgetId";
    private static final String WIDGET_EXTRA = "widgetExtra";
    private static final String SID_EXTRA = "sid";
    private static final String WX_URL_EXTRA = "wxUrl";
    private static final String SHARE_PAGE_TITLE_EXTRA = "sharePageTitle";
    private static final String OPEN_TYPE_EXTRA = "openType";
    private static final String SHARE_RANGE_EXTRA = "shareRange";
    private static final String PICTURE_EXTRA = "picture";
    private static final String ACTION_EXTRA = "action";

    public static final int RQC = 1009;
    public static final int SNS_REQUEST = 0x65;//圈子的requestCode

    /**
     * Filled by ButterKnife.bind in onCreate; the binding class requires every one of these views,
     * so a successful bind leaves none of them null.
     */
    @BindView(R.id.share_connect_layout)
    View share_connect_layout;
    @BindView(R.id.share_weixin_layout)
    View share_weixin_layout;
    @BindView(R.id.share_weixin_circle_layout)
    View share_weixin_circle_layout;
    @BindView(R.id.share_qq_layout)
    public View share_qq_layout;
    @BindView(R.id.share_qzone_layout)
    public View share_qzone_layout;
    @BindView(R.id.share_sns_layout)
    View share_sns_layout;
    @BindView(R.id.share_refresh)
    View share_refresh;
    @BindView(com.branoro.R.id.line1)
    View line1;
    @BindView(R.id.line2)
    View line2;
    @BindView(R.id.div)
    View div;
    @BindView(R.id.share_star)
    public View share_star;
    @BindView(R.id.share_copy_url)
    View share_copy_url;
    @BindView(R.id.share_browse)
    View share_browse;

    /**
     * Icon and label of the in-app share entry, filled from DiffBean rather than fixed in the
     * layout.
     */
    @BindView(R.id.mc_ic_share_meixin)
    ImageView mc_ic_share_meixin;
    @BindView(R.id.mc_share_to_mc)
    TextView mc_share_to_mc;

    /**
     * Raw launch values. handleShare reads title, content, url and imageUrl directly and may
     * overwrite title and content, while the other actions go through shareInfo, which afterViews
     * builds from them.
     */
    String title;
    String content;
    String imageUrl;
    String url;
    String widgetId;
    String widgetExtra;
    String sid;
    String wxUrl;
    String sharePageTitle;
    /**
     * openType chooses the open action string in afterViews; shareRange chooses the button set in
     * refreshShareRange and is 0 when the extra is absent.
     */
    int openType;
    int shareRange;
    Bitmap picture;
    String action;

    /**
     * Left margin in pixels that centers a 344dp-wide row; computed in afterViews and applied in
     * refreshShareRange.
     */
    private int leftMargin;

    /**
     * Built once in afterViews; null until then, so every click handler that reads it relies on
     * onCreate having finished.
     */
    private ShareInfo shareInfo;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Extras have to be read before afterViews, which builds shareInfo and the button set from
        // these fields.
        injectExtras();

        setContentView(R.layout.activity_share);
        // Binding must follow setContentView so the views exist; setViewOnClickListener and
        // refreshShareRange dereference the bound fields, so both run after this.
        ButterKnife.bind(this);

        setViewOnClickListener();
        mc_ic_share_meixin.setImageResource(DiffBean.getInstance().getShareAppIcon());
        mc_share_to_mc.setText(DiffBean.getInstance().getShareAppText());

        afterViews();
    }

    /**
     * Each containsKey guard leaves a field at its default when its key is missing; with no extras
     * at all, every field stays null or 0 and the panel falls into the all-hidden branch of
     * refreshShareRange.
     */
    private void injectExtras(){
        Bundle extras = getIntent().getExtras();
        if (extras != null){
            if (extras.containsKey(TITLE_EXTRA)){
                title = extras.getString(TITLE_EXTRA);
            }
            if (extras.containsKey(CONTENT_EXTRA)){
                content = extras.getString(CONTENT_EXTRA);
            }
            if (extras.containsKey(IMAGE_URL_EXTRA)){
                imageUrl = extras.getString(IMAGE_URL_EXTRA);
            }
            if (extras.containsKey(URL_EXTRA)){
                url = extras.getString(URL_EXTRA);
            }
            if (extras.containsKey(WIDGET_ID_EXTRA)){
                widgetId = extras.getString(WIDGET_ID_EXTRA);
            }
            if (extras.containsKey(WIDGET_EXTRA)){
                widgetExtra = extras.getString(WIDGET_EXTRA);
            }
            if (extras.containsKey(SID_EXTRA)){
                sid = extras.getString(SID_EXTRA);
            }
            if (extras.containsKey(WX_URL_EXTRA)){
                wxUrl = extras.getString(WX_URL_EXTRA);
            }
            if (extras.containsKey(SHARE_PAGE_TITLE_EXTRA)){
                sharePageTitle = extras.getString(SHARE_PAGE_TITLE_EXTRA);
            }
            if (extras.containsKey(OPEN_TYPE_EXTRA)){
                openType = extras.getInt(OPEN_TYPE_EXTRA);
            }
            if (extras.containsKey(SHARE_RANGE_EXTRA)){
                shareRange = extras.getInt(SHARE_RANGE_EXTRA);
            }
            if (extras.containsKey(PICTURE_EXTRA)){
                picture = extras.getParcelable(PICTURE_EXTRA);
            }
            if (extras.containsKey(ACTION_EXTRA)){
                action = extras.getString(ACTION_EXTRA);
            }
        }
    }

    /**
     * The cancel button and the outer share_layout both close the panel, so a tap outside the
     * buttons dismisses it; these two are looked up by id because they are not bound fields.
     */
    private void setViewOnClickListener(){
        View view = findViewById(R.id.share_cancel);
        if (view != null){
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    clickCancel();
                }
            });
        }

        view = findViewById(R.id.share_layout);
        if (view != null){
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    clickCancel();
                }
            });
        }

        if (share_connect_layout != null){
            share_connect_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    clickShareConnect();
                }
            });
        }

        if (share_star != null){
            share_star.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    clickShareStar();
                }
            });
        }

        if (share_copy_url != null){
            share_copy_url.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    clickCopyUrl();
                }
            });
        }

        if (share_weixin_layout != null){
            share_weixin_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    clickShareWeixin();
                }
            });
        }

        if (share_weixin_circle_layout != null){
            share_weixin_circle_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    clickShareWeiixnCircle();
                }
            });
        }

        if (share_qq_layout != null){
            share_qq_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    clickShareQQ();
                }
            });
        }

        if (share_qzone_layout != null){
            share_qzone_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    clickShareQZone();
                }
            });
        }

        if (share_sns_layout != null){
            share_sns_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    clickShareSns();
                }
            });
        }

        if (share_browse != null){
            share_browse.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    browse();
                }
            });
        }

        if (share_refresh != null){
            share_refresh.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    refresh();
                }
            });
        }
    }

    /**
     * Example: on a 1080px-wide screen at density 3, 344dp is about 1032px, so leftMargin = (1080
     * - 1032) / 2 = 24. A screen narrower than 344dp gives a negative margin.
     */
    private void afterViews(){
        int width = ScreenUtil.getDisplayWidth(this);
        int margin = ScreenUtil.dip2px(this, 344);
        leftMargin = (width-margin)/2;

        String openStr;
        // Maps openType to the open action: 1 gives openH5, 2 gives openLocal, and any other
        // value, including the default 0, gives openUrl.
        switch (openType){
            case 1:
                openStr = "openH5";
                break;
            case 2:
                openStr = "openLocal";
                break;
            default:
                openStr = "openUrl";
                break;
        }
        // A non-empty action extra replaces whatever openType chose.
        if (!TextUtils.isEmpty(action)){
            openStr = action;
        }
        shareInfo = new ShareInfo(title, content, openStr, null, null, url, imageUrl, "1", sid);
        shareInfo.setSharePageTitle(sharePageTitle);
        shareInfo.setWidgetId(widgetId);
        shareInfo.setWidgetExtra(widgetExtra);
        // shareRange is stored as its decimal string; for example, 4 becomes "4".
        shareInfo.setShareRange(String.valueOf(shareRange));

        refreshShareRange(shareRange);
    }

    /**
     * Button sets by range: 3 shows only the contact picker; 2 shows everything but the sns entry;
     * 1 shows the contact picker and the star; 4 shows all but the contact picker and sns; 5 shows
     * only the two WeChat entries; any other value hides all rows except line2. Branch 3 does not
     * touch browse, copy or star, so those keep their layout visibility. The sns entry is hidden
     * in every branch.
     */
    private void refreshShareRange(int shareRange){
        if (shareRange == 3){
            share_connect_layout.setVisibility(View.VISIBLE);
            share_sns_layout.setVisibility(View.GONE);

            share_weixin_layout.setVisibility(View.GONE);
            share_weixin_circle_layout.setVisibility(View.GONE);
            share_qq_layout.setVisibility(View.GONE);
            share_qzone_layout.setVisibility(View.GONE);
            line1.setVisibility(View.VISIBLE);
            div.setVisibility(View.GONE);

            line2.setVisibility(View.GONE);
        } else if (shareRange == 2){
            share_connect_layout.setVisibility(View.VISIBLE);
            share_sns_layout.setVisibility(View.GONE);

            share_weixin_layout.setVisibility(View.VISIBLE);
            share_weixin_circle_layout.setVisibility(View.VISIBLE);
            share_qq_layout.setVisibility(View.VISIBLE);
            share_qzone_layout.setVisibility(View.VISIBLE);
            line1.setVisibility(View.VISIBLE);
            div.setVisibility(View.VISIBLE);
            share_browse.setVisibility(View.VISIBLE);
            share_copy_url.setVisibility(View.VISIBLE);
            share_star.setVisibility(View.VISIBLE);
            line2.setVisibility(View.VISIBLE);
        } else if (shareRange == 1){
            share_connect_layout.setVisibility(View.VISIBLE);
            share_sns_layout.setVisibility(View.GONE);
            share_weixin_layout.setVisibility(View.GONE);
            share_weixin_circle_layout.setVisibility(View.GONE);
            share_qq_layout.setVisibility(View.GONE);
            share_qzone_layout.setVisibility(View.GONE);
            line1.setVisibility(View.VISIBLE);
            div.setVisibility(View.VISIBLE);
            share_browse.setVisibility(View.GONE);
            share_copy_url.setVisibility(View.GONE);
            share_star.setVisibility(View.VISIBLE);
            line2.setVisibility(View.VISIBLE);
        } else if (shareRange == 4){
            share_connect_layout.setVisibility(View.GONE);
            share_sns_layout.setVisibility(View.GONE);

            share_weixin_layout.setVisibility(View.VISIBLE);
            share_weixin_circle_layout.setVisibility(View.VISIBLE);
            share_qq_layout.setVisibility(View.VISIBLE);
            share_qzone_layout.setVisibility(View.VISIBLE);
            line1.setVisibility(View.VISIBLE);
            div.setVisibility(View.VISIBLE);

            share_browse.setVisibility(View.VISIBLE);
            share_copy_url.setVisibility(View.VISIBLE);
            share_star.setVisibility(View.VISIBLE);
            line2.setVisibility(View.VISIBLE);
        } else if (shareRange == 5) {
            share_connect_layout.setVisibility(View.GONE);
            share_sns_layout.setVisibility(View.GONE);

            share_weixin_layout.setVisibility(View.VISIBLE);
            share_weixin_circle_layout.setVisibility(View.VISIBLE);
            share_qq_layout.setVisibility(View.GONE);
            share_qzone_layout.setVisibility(View.GONE);
            line1.setVisibility(View.VISIBLE);
            div.setVisibility(View.VISIBLE);

            share_browse.setVisibility(View.GONE);
            share_copy_url.setVisibility(View.GONE);
            share_star.setVisibility(View.GONE);
            line2.setVisibility(View.GONE);
        }else {
            share_connect_layout.setVisibility(View.GONE);
            share_sns_layout.setVisibility(View.GONE);

            share_weixin_layout.setVisibility(View.GONE);
            share_weixin_circle_layout.setVisibility(View.GONE);
            share_qq_layout.setVisibility(View.GONE);
            share_qzone_layout.setVisibility(View.GONE);
            line1.setVisibility(View.GONE);
            div.setVisibility(View.GONE);

            share_browse.setVisibility(View.GONE);
            share_copy_url.setVisibility(View.GONE);
            share_star.setVisibility(View.GONE);
            line2.setVisibility(View.VISIBLE);
        }

        if (TextUtils.isEmpty("YOUR_QQ_APP_ID")){
            //qq不可分享
            share_qq_layout.setVisibility(View.GONE);
            share_qzone_layout.setVisibility(View.GONE);
        }
        if (TextUtils.isEmpty("YOUR_WX_APP_ID")){
            //wx不可分享
            share_weixin_layout.setVisibility(View.GONE);
            share_weixin_circle_layout.setVisibility(View.GONE);
        }


        // The casts require both views to sit directly in a LinearLayout; any other parent would
        // throw ClassCastException here.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)share_connect_layout.getLayoutParams();
        lp.leftMargin = leftMargin;
        share_connect_layout.setLayoutParams(lp);

        lp = (LinearLayout.LayoutParams)share_refresh.getLayoutParams();
        lp.leftMargin = leftMargin;
        share_refresh.setLayoutParams(lp);
    }

    /**
     * Cancel, back and every completed action go through finisOnUI, so the panel always closes
     * without a transition.
     */
    void clickCancel(){
        finisOnUI();
    }

    @Override
    public void onBackPressed() {
        finisOnUI();
    }

    /**
     * Posts finish to the main thread, so it can be called from share SDK callbacks;
     * overridePendingTransition(0, 0) drops the exit animation.
     */
    void finisOnUI(){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                finish();
                overridePendingTransition(0, 0);
            }
        });
    }

    /**
     * Opens the contact picker in single-choice mode (isMultiShare returns false) with the SHARE
     * action; its result arrives in onActivityResult under ContactChooserActivity.REQUEST_CODE.
     */
    void clickShareConnect(){
        startActivityForResult(ContactChooserActivity.intent(ShareActivity.this).isChoonse(isMultiShare()).share(shareInfo).actionType(OrganizationActionType.SHARE).get(), ContactChooserActivity.REQUEST_CODE);
    }

    /**
     * Saves shareInfo as a favorite and closes at once without setting a result, so the caller
     * does not see RESULT_OK for this path.
     */
    void clickShareStar(){
        MyFavoritesBean.add(ShareActivity.this, shareInfo);
        finisOnUI();
    }

    /**
     * Copies shareInfo's url, not the raw url field, as plain text labelled "text".
     */
    void clickCopyUrl(){
        try{
            ClipboardManager myClipboard = (ClipboardManager)getSystemService(CLIPBOARD_SERVICE);
            String text = shareInfo.getUrl();
            ClipData myClip = ClipData.newPlainText("text", text);

            myClipboard.setPrimaryClip(myClip);
            ToastBean.getInstance().showToast(R.string.mc_copy_success);
            finisOnUI();
        }catch (Exception e){
            e.printStackTrace();
            ToastBean.getInstance().showToast(R.string.mc_copy_fail);
        }
    }

    /**
     * Each platform button hands its SHARE_MEDIA constant to handleShare; all four share the same
     * content rules.
     */
    void clickShareWeixin(){
        handleShare(SHARE_MEDIA.WEIXIN);
    }

    void clickShareWeiixnCircle(){
        handleShare(SHARE_MEDIA.WEIXIN_CIRCLE);
    }

    void clickShareQQ(){
        handleShare(SHARE_MEDIA.QQ);
    }

    void clickShareQZone(){
        handleShare(SHARE_MEDIA.QZONE);
    }

    void clickShareSns(){

    }

    /**
     * With an empty url nothing happens and the panel stays open; otherwise it opens the url in
     * whatever app handles ACTION_VIEW.
     */
    void browse(){
        String url = shareInfo.getUrl();
        if (TextUtils.isEmpty(url)){
            return;
        }
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // If no installed app can handle the url, nothing is started, but the panel still closes
        // below.
        if (intent.resolveActivity(getPackageManager()) != null){
            startActivity(intent);
        }

        finisOnUI();
    }

    /**
     * Any subscriber registered on the default EventBus for RefreshWebEvent receives it; the panel
     * closes right after posting.
     */
    void refresh(){
        EventBus.getDefault().post(new RefreshWebEvent());
        finisOnUI();
    }

    /**
     * Prefers a web link card when url is set, with imageUrl as its thumbnail, and otherwise
     * shares imageUrl as an image. If both are empty nothing is sent, and the panel stays open
     * because no callback fires.
     */
    void handleShare(SHARE_MEDIA share_media){
        if (!TextUtils.isEmpty(url) || !TextUtils.isEmpty(imageUrl)) {
            if (!TextUtils.isEmpty(url)) {
                UMWeb web = new UMWeb(url);
                // These defaults change the fields themselves, so a later share in the same panel
                // sees "no title" and the copied content rather than the launch values.
                if (title == null) {
                    title = "no title";
                }
                if (TextUtils.isEmpty(content)){
                    content = title;
                }
                web.setTitle(title);//标题
                web.setDescription(content);//描述
                if (!TextUtils.isEmpty(imageUrl)){
                    web.setThumb(new UMImage(this, imageUrl));
                }
                ShareAction shareAction = new ShareAction(this);
                shareAction.setPlatform(share_media).setCallback(ShareActivity.this);
                shareAction.withMedia(web);
                shareAction.share();
            } else if (!TextUtils.isEmpty(imageUrl)) {
                ShareAction shareAction = new ShareAction(this);
                shareAction.setPlatform(share_media).setCallback(ShareActivity.this);
                UMImage image = new UMImage(this, imageUrl);//网络图片
                image.setThumb(new UMImage(this, imageUrl));
                shareAction.withMedia(image);
                shareAction.share();
            }
        }
    }

    @Override
    public void onStart(SHARE_MEDIA share_media) {

    }

    /**
     * Reports success to the caller through RESULT_OK, then closes.
     */
    @Override
    public void onResult(SHARE_MEDIA platform) {
        shareSuccess();
        finisOnUI();
    }

    @Override
    public void onError(SHARE_MEDIA platform, Throwable t) {
        // The text is the platform name, the localized failure string, a colon and the error
        // message, for example WEIXIN + failure text + ":" + message; a null message is appended
        // as "null".
        ToastBean.getInstance().showToast(platform + getString(R.string.share_failed) +":" +t.getMessage());
        finisOnUI();
    }

    /**
     * Cancelling a platform share closes the panel without setting a result.
     */
    @Override
    public void onCancel(SHARE_MEDIA platform) {
        finisOnUI();
    }

    /**
     * Contact picker results: RESULT_OK marks success and closes, RESULT_FAIL shows a toast and
     * keeps the panel open, and RESULT_CANCELED closes it. An SNS_REQUEST result always closes the
     * panel.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == ContactChooserActivity.REQUEST_CODE){
            if (resultCode == RESULT_OK){
                shareSuccess();
                finisOnUI();
            } else if (resultCode == ContactChooserActivity.RESULT_FAIL){
                ToastBean.getInstance().showToast(R.string.share_failed);
            } else if (resultCode == RESULT_CANCELED){
                finisOnUI();
            }
        } else if (requestCode == SNS_REQUEST) {
            finisOnUI();
        } else {
            // All other request codes go to UMShareAPI so the share SDK can complete platform
            // logins and shares and call back into the listener methods above.
            UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        }
    }

    public void doNoThing(View view){

    }

    /**
     * Only sets the result; the caller receives RESULT_OK once finisOnUI finishes this activity.
     */
    private void shareSuccess() {
        setResult(RESULT_OK);
    }

    /**
     * Fixed to false here, so clickShareConnect always asks the contact picker for a single
     * choice.
     */
    public boolean isMultiShare() {
        return false;
    }
}
