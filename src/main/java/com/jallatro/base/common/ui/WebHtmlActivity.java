package com.jallatro.base.common.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.JsResult;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.framework.download.DownloadManager;
import com.framework.download.Progress;
import com.framework.form.listener.OnChoosedListener;
import com.framework.form.model.FileInfo;
import com.framework.form.window.FileListWindow;
import com.framework.lib.consts.FilePathConst;
import com.framework.lib.log.Logger;
import com.framework.lib.net.cookie.PersistentCookieStore;
import com.framework.lib.net.model.IRequest;
import com.framework.lib.net.model.IResponse;
import com.framework.lib.util.FileUtils;
import com.framework.lib.util.IntentUtils;
import com.framework.lib.util.StringUtils;
import com.framework.lib.util.UriUtils;
import com.framework.router.facade.Postcard;
import com.framework.router.facade.annotation.Route;
import com.framework.router.launcher.ARouter;
import com.framework.view.dialog.CustomDetermineProgressDialog;
import com.framework.view.dialog.SelectPicTypePopupWindow;
import com.framework.view.dialog.listener.OnDailogListener;
import com.framework.view.dialog.listener.OnSelectPicTypeListener;
import com.framework.view.wv.CustomWebView;
import com.jallatro.base.R;
import com.jallatro.base.base.BaseActivity;
import com.jallatro.base.base.BaseProcessor;
import com.jallatro.base.common.action.CommonRequestSetting;
import com.jallatro.base.common.logic.FileHttpProcessor;
import com.jallatro.base.config.FusionConfig;
import com.jallatro.base.db.UserInfoPreferences;
import com.jallatro.base.util.VariantUtil;
import com.jallatro.base.utils.HandleUrlArgsUtil;
import com.jallatro.base.utils.ImmersionBarUtils;
import com.jallatro.base.view.dialog.JallatroAlertDialog;
import com.jallatro.base.view.popup.bottom.BottomEntity;
import com.jallatro.base.view.popup.bottom.BottomListPopupWindow;
import com.jallatro.base.view.popup.share.CommonSharePopupWindow;
import com.jallatro.base.view.popup.share.ShareChanel;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Route(path = "/base/common/activity/web", name = "通用网页加载页面")
public class WebHtmlActivity extends BaseActivity implements View.OnClickListener, CustomWebView.WebViewHandlerListener, OnChoosedListener {

    private static final String TAG = "WebHtmlActivity";

    /**
     * Asset page shown by onReceivedError. onClick compares the current URL against it, so the
     * back button closes the screen from the error page instead of stepping back through history.
     */
    private static final String ERROR_HTML = "file:///android_asset/error_web.html";

    /**
     * Intent extra keys read by initDatas and onClick. The share title and description override
     * the page title only when present.
     */
    public static final String EXTR_HAS_SHARE = "extr_has_share";
    public static final String EXTR_SHARE_TITLE = "extr_share_title";
    public static final String EXTR_SHARE_DES = "extr_share_des";

    /**
     * Pending bridge callbacks: the decoded command URL maps to the JavaScript function name the
     * page asked to be answered on. handleJSUrlParam fills it and callBackToH5 drains it.
     * Insertion order makes the oldest pending request for a command the first one answered.
     */
    protected LinkedHashMap<String, String> mCallBackUrls;

    //网页加载
    protected CustomWebView mWebView = null;

    protected String mLoadUrl;

    /**
     * Right title button mode: 0 means no action, 1 shares the page, 2 opens mLoadUrl in an
     * outside viewer. onClick branches on it; initDatas and setHeadTitle change it.
     */
    protected int mRBtnType = 0;

    protected TextView mTitleTv;

    protected LinearLayout mLayout = null;

    protected ProgressBar mProgressBar;

    protected BottomListPopupWindow mBottomListPopupWindow;

    /**
     * Apk link from the most recent download request. The confirm popup is built only once, so its
     * callback reads this field rather than capturing the URL.
     */
    private String mApkUrl;

    protected CommonSharePopupWindow mSharePopupWindow;

    protected SelectPicTypePopupWindow mSelectPicPopupWindow;

    private ImageView mCloseIv;

    /**
     * Replaced by each loadApk or downFile call. The listeners and onDestroy dismiss whichever
     * dialog is current.
     */
    protected CustomDetermineProgressDialog mCustomDetermineProgressDialog;

    /**
     * Starts this screen through the router. extra_data1 carries the title and extra_data2 the
     * page URL, matching the keys read back in initDatas.
     */
    public static void navigation(Context context,String title,String url){
        ARouter.getInstance().build("/base/common/activity/web").withString("extra_data1", title)
                .withString("extra_data2", url).navigation(context);
    }

    /**
     * Same as the two-text overload, but also turns on the share button and supplies the text that
     * onClick puts into the share popup.
     */
    public static void navigation(Context context,String title,String url,String shareTitle,String shareDesc){
        ARouter.getInstance().build("/base/common/activity/web").withString("extra_data1", title)
                .withString("extra_data2", url).withBoolean(WebHtmlActivity.EXTR_HAS_SHARE, true)
                .withString(WebHtmlActivity.EXTR_SHARE_TITLE, shareTitle)
                .withString(WebHtmlActivity.EXTR_SHARE_DES, shareDesc)
                .navigation(context);
    }

    @Override
    protected int bindLayoutId() {
        // On Android P and later, WebView allows a data directory suffix only before WebView is
        // first used in the process. Calling it here, before the layout inflates the web view,
        // gives this screen its own directory.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            try {
                WebView.setDataDirectorySuffix("_other");
            } catch (IllegalStateException e) {
                // The platform throws IllegalStateException once WebView has already been set up
                // in this process. The error is logged and the existing directory stays in use.
                Logger.e2(e);
            }
        }
        return R.layout.web_html;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        mCloseIv = (ImageView) findViewById(R.id.close_iv);
        mLayout = (LinearLayout) findViewById(R.id.layout);
        mWebView = (CustomWebView) findViewById(R.id.html_content);
        mProgressBar = (ProgressBar) findViewById(R.id.pb);
        mTitleTv = (TextView)findViewById(R.id.title);
        // setting() configures mWebView, so it has to run after the view lookups above.
        setting();
    }

    @Override
    protected void initEvents() {
        findViewById(R.id.LButton).setOnClickListener(this);
        mCloseIv.setOnClickListener(this);
    }

    @Override
    protected void initDatas() {
        // Relies on mWebView and mTitleTv having been found in initViews, because updateRequestUrl
        // starts loading at once.
        Bundle bundle = getIntent().getExtras();
        if(bundle != null){
            String titleStr = bundle.getString("extra_data1");
            mLoadUrl = bundle.getString("extra_data2");
            boolean share = bundle.getBoolean(EXTR_HAS_SHARE);
            // The share flag from navigation(...) selects mode 1. Otherwise the else-if below may
            // select mode 2 for a URL that is present.
            mRBtnType = share ? 1 : 0;
            final Button rButton = (Button)findViewById(R.id.RButton);
            mTitleTv.setText(titleStr);
            updateRequestUrl(mLoadUrl);
            if(1 == mRBtnType){
                rButton.setCompoundDrawables(null,null,findDrawableWithSet(R.drawable.btn_share),null);
                rButton.setVisibility(View.VISIBLE);
                rButton.setOnClickListener(this);
            }else if (!TextUtils.isEmpty(mLoadUrl) && mLoadUrl.contains("")) {
                mRBtnType = 2;
                Drawable browser = findDrawable(R.drawable.icon_more);
                // setCompoundDrawables draws a drawable using its bounds, so the bounds are set to
                // the icon's minimum size first.
                browser.setBounds(0,0,browser.getMinimumWidth(),browser.getMinimumHeight());
                rButton.setCompoundDrawables(null, null, browser, null);
                rButton.setVisibility(View.VISIBLE);
                rButton.setOnClickListener(this);
            }
        }
    }

    /**
     * Loads a page with the app's cookies. It is used for the first load and for the page's
     * refresh request; an empty URL does nothing.
     */
    protected void updateRequestUrl(String loadUrl){
        if(!TextUtils.isEmpty(loadUrl)){
            // A page can ask for the native title bar to be hidden by carrying isHideHeader=1 in
            // its URL.
            if(loadUrl.contains("isHideHeader=1")){
                hideHeader();
            }
            // The URL goes through three HandleUrlArgsUtil steps: the domain is added first, then
            // handleUrl runs, then the platform code is added.
            String requestUrl = HandleUrlArgsUtil.addWebPlatformCodeForUrl(HandleUrlArgsUtil.handleUrl(HandleUrlArgsUtil.addDomainForUrl(loadUrl)));
            CookieSyncManager.createInstance(this);
            // Clears every WebView cookie, then copies the cookies held by PersistentCookieStore,
            // scoped to the request's host. The page therefore gets the same cookies as the app's
            // own HTTP requests and none left over from earlier pages.
            CookieManager.getInstance().removeAllCookie();
            mWebView.setCookies(PersistentCookieStore.getInstance().getAllCookies(), HandleUrlArgsUtil.getUrlHost(requestUrl));
            loadUrl(requestUrl);
            Logger.d(TAG,requestUrl);
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    @RequiresApi(api = Build.VERSION_CODES.ECLAIR_MR1)
    protected void setting(){
        //滚动条样式
        mWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        // Devices whose model string contains "MI" get narrow-column layout. All other devices get
        // overview mode with a wide viewport.
        if (Build.MODEL.contains("MI")) {//小米手机
            mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);//设置布局，会引起WebView的重新布局
        } else {
            mWebView.getSettings().setLoadWithOverviewMode(true);
            mWebView.getSettings().setUseWideViewPort(true);
        }
        mWebView.setWebViewHandlerListener(this);
        // apk 由用户确认后下载安装，其它文件直接下载并打开
        mWebView.setDownloadListener(new DownloadListener() {
            @Override
            @RequiresApi(api = Build.VERSION_CODES.DONUT)
            public void onDownloadStart(final String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                // The extension check is case-insensitive, so ".APK" also takes the
                // confirm-then-install path.
                if (url.toLowerCase().endsWith(".apk")) {
                    mApkUrl = url;
                    if (mBottomListPopupWindow == null) {
                        ArrayList<BottomEntity> menus = new ArrayList<>();
                        BottomEntity bottomEntity = new BottomEntity();
                        bottomEntity.type = 1;
                        // The popup has one entry, type 1, labelled with the application info
                        // name. Picking it downloads mApkUrl through loadApk.
                        bottomEntity.name = getApplication().getApplicationInfo().name;
                        menus.add(bottomEntity);
                        mBottomListPopupWindow = new BottomListPopupWindow(WebHtmlActivity.this, menus, true);
                        mBottomListPopupWindow.setSelectedCallBack(new BottomListPopupWindow.SelectedCallBack() {
                            @Override
                            public void selected(final BottomEntity entity) {
                                if (entity.type == 1) {
                                    loadApk(mApkUrl);
                                }
                            }
                        });
                    }
                    // A second apk link while the popup is open only updates mApkUrl and does not
                    // show the popup again.
                    if (!mBottomListPopupWindow.isShowing()) {
                        mBottomListPopupWindow.showWindow();
                    }
                } else {
                    downFile(url);
                }
            }
        });
    };

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Dial, mail and map links go to the system handler instead of loading in the web view.
        if (url.startsWith("tel:") || url.startsWith("mailto:") || url.startsWith("geo:")) {
            Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(intent);
        } else if (url.startsWith("jallatro:")) {
            // A jallatro: URL containing "refresh" reloads the original page through
            // updateRequestUrl, which also copies the cookies again. Other jallatro: URLs are
            // swallowed.
            if (url.contains("refresh")) {
                mProgressBar.setVisibility(View.VISIBLE);
                updateRequestUrl(mLoadUrl);
            }
        } else {
            if (url.startsWith("uhomeoc://")) {
                // Bridge commands are obeyed only while the web view shows a page of the screen's
                // own site (see isOwnPage). Otherwise the URL is dropped without registering a
                // callback.
                if (!isOwnPage(view)) {
                    return true;
                }
                // Parsing also records the callback function. A command whose prefix matches
                // nothing below therefore leaves that entry pending in mCallBackUrls.
                JSONObject requestJson = handleJSUrlParam(url);
                if(url.startsWith(TAKE_PHOTO)){
                    takePhoto(requestJson);
                }else if(url.startsWith(SHOW_ALERT)){
                    showAlert(requestJson);
                }else if(url.startsWith(FINISH_ACTIVITY)){
                    finishActivity();
                }else if(url.startsWith(SET_HEAD_TITLE)){
                    setHeadTitle(requestJson);
                }else if(url.startsWith(SCAN_QR_CODE)){
                    scanQrCode(requestJson);
                }else if(url.startsWith(GET_USERINFO)){
                    getUserInfo(requestJson);
                }else if(url.startsWith(SYSTEM_CAMERA)){
                    systemCamera(requestJson);
                }else if(url.startsWith(UPLOAD_FILES)){
                    uploadFiles(requestJson);
                }else if (url.startsWith(SIGNATURE)){
                    requestSignature(requestJson);
                }else if(url.startsWith(OPEN_IMG_VIEWER)){
                    openImgViewer(requestJson);
                }else if(url.startsWith(HIDE_HEADER)){
                    hideHeader();
                }else if(url.startsWith(SOCIAL_SHARE)){
                    socialShare(requestJson);
                }else if(url.startsWith(TAKE_FILES_OR_PHOTOS)){
                    takeFilesOrPhotos(requestJson);
                }else if(url.startsWith(SHOW_ORDER_DETAIL)){
                    showOrderDetail(requestJson);
                }else if(url.startsWith(LOGOUT)){
                    logout(requestJson);
                }else if(url.startsWith(SWITCH_ORIENTATION)){
                    switchOrientation(requestJson);
                }else if(url.startsWith(WH_UPLOAD_FILES)){
                    whUploadFiles(requestJson);
                }
            } else {
                // Every other URL is loaded by this web view itself with the progress bar shown.
                // Returning true below means WebView never navigates on its own, so each load goes
                // through loadUrl.
                mProgressBar.setVisibility(View.VISIBLE);
                loadUrl(url);
            }
        }
        return true;
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        // The older error callback replaces the failed page with the bundled error asset. The
        // newer overloads below leave errors unhandled.
        loadUrl("file:///android_asset/error_web.html");
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
    }

    @Override
    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        mProgressBar.setProgress(newProgress);
        // The bar is shown again before each navigation in shouldOverrideUrlLoading and hidden
        // once progress reaches 100.
        if(newProgress == 100){
            mProgressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {

    }

    @Override
    public void onPageFinished(WebView view, String url) {
        Logger.d(TAG,"onPageFinished url:"+url);
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        return false;
    }

    /**
     * Whether the page shown is of the site (scheme, host and port) this screen was opened on: only
     * its pages may send bridge commands, not a page of another site that a link led to.
     */
    protected boolean isOwnPage(WebView view) {
        Uri own = Uri.parse(String.valueOf(HandleUrlArgsUtil.addDomainForUrl(mLoadUrl)));
        Uri page = Uri.parse(String.valueOf(view.getUrl()));
        return own.getHost() != null && own.getHost().equalsIgnoreCase(page.getHost())
                && own.getScheme().equalsIgnoreCase(page.getScheme()) && own.getPort() == page.getPort();
    }

    /**
     * Single path for every load, including the javascript: callbacks built by callBackToH5. Empty
     * URLs are ignored.
     */
    protected void loadUrl(String url){
        if(!TextUtils.isEmpty(url)){
            Logger.d(TAG,url);
            mWebView.loadUrl(url);
        }
    }

    protected void loadApk(String downloadUrl){
        mCustomDetermineProgressDialog = new CustomDetermineProgressDialog(WebHtmlActivity.this);
        mCustomDetermineProgressDialog.show();
        // Downloads go under the class name as tag, which is the tag onDestroy cancels. The apk is
        // saved to the apk path; when complete, the installer is started on it.
        DownloadManager.getInstance().start(WebHtmlActivity.class.getName(), downloadUrl, FilePathConst.getApkPath(), new com.framework.download.listener.DownloadListener() {
            @Override
            public void onDownloadComplete(String filePath) {
                if (mCustomDetermineProgressDialog != null) {
                    mCustomDetermineProgressDialog.dismiss();
                }
                startActivity(IntentUtils.getInstallAppIntent(filePath));
            }

            @Override
            public void onError(com.framework.download.Error error) {
                if (mCustomDetermineProgressDialog != null) {
                    mCustomDetermineProgressDialog.dismiss();
                }
                show(R.string.download_fail);
            }

            @Override
            public void onProgress(Progress progress) {
                if (mCustomDetermineProgressDialog != null) {
                    // Forwards the download's percent to the determinate progress dialog.
                    mCustomDetermineProgressDialog.setProgress(progress.getPercent());
                }
            }
        });
    }

    protected void downFile(String downloadUrl){
        mCustomDetermineProgressDialog = new CustomDetermineProgressDialog(WebHtmlActivity.this);
        mCustomDetermineProgressDialog.show();
        // Same flow as loadApk, but saves to the other-files path and opens the finished file with
        // a matching viewer through openLocalFile.
        DownloadManager.getInstance().start(WebHtmlActivity.class.getName(), downloadUrl, FilePathConst.getOtherFilePath(), new com.framework.download.listener.DownloadListener() {
            @Override
            public void onDownloadComplete(String filePath) {
                if (mCustomDetermineProgressDialog != null) {
                    mCustomDetermineProgressDialog.dismiss();
                }
                openLocalFile(filePath);
            }

            @Override
            public void onError(com.framework.download.Error error) {
                if (mCustomDetermineProgressDialog != null) {
                    mCustomDetermineProgressDialog.dismiss();
                }
                show(R.string.download_fail);
            }

            @Override
            public void onProgress(Progress progress) {
                if (mCustomDetermineProgressDialog != null) {
                    mCustomDetermineProgressDialog.setProgress(progress.getPercent());
                }
            }
        });
    }

    /**
     * Bridge command prefixes. shouldOverrideUrlLoading matches them with startsWith, and
     * callBackToH5 uses them as keys: the first pending callback URL that contains the prefix is
     * answered.
     */
    protected static final String TAKE_PHOTO = "uhomeoc://thirdparty.takePhoto";
    protected static final String SHOW_ALERT = "uhomeoc://thirdparty.openDialog";
    protected static final String FINISH_ACTIVITY = "uhomeoc://thirdparty.goBack";
    protected static final String HIDE_HEADER = "uhomeoc://system.hideHeader";
    protected static final String SET_HEAD_TITLE = "uhomeoc://homeservice.setHeadTitle";
    protected static final String SCAN_QR_CODE = "uhomeoc://thirdparty.scanQrCode";
    protected static final String GET_USERINFO = "uhomeoc://userInfo.get";
    protected static final String SYSTEM_CAMERA = "uhomeoc://system.camera";
    protected static final String UPLOAD_FILES = "uhomeoc://system.uploadFiles";
    protected static final String SIGNATURE = "uhomeoc://system.signature";
    protected static final String OPEN_IMG_VIEWER = "uhomeoc://system.openImgViewer";
    protected static final String SOCIAL_SHARE = "uhomeoc://system.socialShare";
    protected static final String TAKE_FILES_OR_PHOTOS = "uhomeoc://system.takeFilesAndPhotos";

    protected static final String SHOW_ORDER_DETAIL = "uhomeoc://system.showOrderDetail";

    protected static final String LOGOUT = "uhomeoc://system.logoutApp";

    protected static final String SWITCH_ORIENTATION = "uhomeoc://system.switchOrientation";

    protected static final String WH_UPLOAD_FILES = "uhomeoc://system.whUploadFiles";

    /**
     * Request codes sent to the camera and album screens. onActivityResult uses them to choose
     * which command the picked files answer.
     */
    protected static final int TAKE_PHOTO_REQ_CODE = 8888;

    protected static final int SYSTEM_CAMERA_REQ_CODE = 7777;

    protected static final int TAKE_FILES_OR_PHOTOS_REQ_CODE = 7778;

    /**
     * takePhoto ignores the page's parameters and always opens the camera directly, with editing
     * on and the TAKE_PHOTO request code.
     */
    protected void takePhoto(JSONObject requestJson){
        if(requestJson != null){
            openCameraOrAlbum(1,0,true,false,false,false,TAKE_PHOTO_REQ_CODE);
        }
    }

    /**
     * Type 0 shows a chooser offering only the sources flagged by hasCamera, hasAlbum and hasFile.
     * Types 1, 2 and 3 open camera, album or file list directly, and any other type does nothing.
     * Camera and album results return through onActivityResult with requestCode. File list picks
     * come back through onChooseClick and are always answered as TAKE_FILES_OR_PHOTOS.
     */
    protected void openCameraOrAlbum(int type,final int maxNum, final boolean editale,boolean hasCamera,boolean hasAlbum,boolean hasFile,final int requestCode){
        if(type == 0){
            mSelectPicPopupWindow = new SelectPicTypePopupWindow(WebHtmlActivity.this,new OnSelectPicTypeListener() {
                @Override
                public void camera() {
                    CameraActivity.navigation(WebHtmlActivity.this, true, editale, requestCode);
                }

                @Override
                public void album() {
                    SelectMorePhotoActivity.navigation(WebHtmlActivity.this, maxNum, true, editale, requestCode);
                }

                @Override
                public void file() {
                    FileListWindow fileListWindow = new FileListWindow(WebHtmlActivity.this, WebHtmlActivity.this,"文件", maxNum);
                    fileListWindow.show();
                }
            },hasCamera,hasAlbum,hasFile);
            mSelectPicPopupWindow.show();
        }else if(1 == type){
            CameraActivity.navigation(WebHtmlActivity.this, true, editale, requestCode);
        }else if(2 == type){
            SelectMorePhotoActivity.navigation(WebHtmlActivity.this, maxNum, true, editale, requestCode);
        }else if(3 == type){
            FileListWindow fileListWindow = new FileListWindow(WebHtmlActivity.this, WebHtmlActivity.this,"文件", maxNum);
            fileListWindow.show();
        }
    }

    protected void showAlert(JSONObject requestJson){
        if(requestJson != null){
            final String content = requestJson.optString("content");
            String title = requestJson.optString("title");
            final String fn = requestJson.optString("fn");
            int type = requestJson.optInt("type");
            // Both content and fn are needed, so a dialog whose answer could not reach the page is
            // never shown.
            if (!TextUtils.isEmpty(content) && !TextUtils.isEmpty(fn)) {
                JallatroAlertDialog.Builder builder = new JallatroAlertDialog.Builder(WebHtmlActivity.this)
                        .title(title)
                        .content(content);
                // Type 0 shows both buttons, 1 shows only OK, 2 shows only Cancel. Any other type
                // passes null for both buttons.
                builder.lbtn(type == 0 || 2 == type ? getString(R.string.cancel) : null);
                builder.rbtn(type == 0 || 1 == type ? getString(R.string.ok) : null);
                builder.listener(new OnDailogListener() {
                    @Override
                    public void onPositiveButton() {
                        // The page receives data "1" for OK and "0" for Cancel. In both cases code
                        // is "1".
                        callBackToH5(SHOW_ALERT, true, "", "1");
                    }

                    @Override
                    public void onNegativeButton() {
                        callBackToH5(SHOW_ALERT, true, "", "0");
                    }
                });
                builder.build().show();
            }
        }
    }

    protected void finishActivity(){
        finish();
    }

    protected void setHeadTitle(JSONObject requestJson){
        if(requestJson != null){
            String title = requestJson.optString("title");
            if (!TextUtils.isEmpty(title)) {
                // Only the text before the first comma is shown: "Orders,Detail" shows "Orders".
                final String[] titleArray = title.split(",");
                mTitleTv.setText(titleArray[0]);
            }
            // hasShare is applied only when present. 1 switches the right button to share mode;
            // any other value hides it with INVISIBLE, which keeps its space in the title bar.
            if(requestJson.has("hasShare")){
                boolean hasShare = requestJson.optInt("hasShare") == 1;
                final Button rButton = (Button)findViewById(R.id.RButton);
                if(hasShare){
                    mRBtnType = 1;
                    rButton.setText(getString(R.string.share));
                    rButton.setVisibility(View.VISIBLE);
                    rButton.setOnClickListener(this);
                }else{
                    mRBtnType = 0;
                    rButton.setVisibility(View.INVISIBLE);
                }
            }
            // Always answers success once requestJson is present, even if neither title nor
            // hasShare was given.
            callBackToH5(SET_HEAD_TITLE, true, "", "");
        }
    }

    protected void scanQrCode(JSONObject reauestJson){
        if(reauestJson != null){
            // The scan result comes back in onActivityResult under REQUEST_SCAN and is answered as
            // SCAN_QR_CODE.
            CustomCaptureActivity.navigation(this, findString(R.string.scan), null, false, true, CustomCaptureActivity.REQUEST_SCAN);
        }
    }

    protected void getUserInfo(JSONObject requestJson) {
        if(requestJson != null){
            // para is a list of requested field names. Each known name adds one value and unknown
            // names are skipped. For example ["userId","foo"] answers {"userId":...}.
            JSONArray paraArr = requestJson.optJSONArray("para");
            if(paraArr != null && paraArr.length() > 0){
                JSONObject responseResult = new JSONObject();
                for(int i=0; i<paraArr.length(); i++){
                    String key = paraArr.optString(i);
                    try{
                        if("deviceId".equals(key)){
                            responseResult.put(key,BaseProcessor.getDeviceId());
                        }else if("phoneModel".equals(key)){
                            responseResult.put(key, Build.MODEL);
                        }else if("systemVersionCode".equals(key)){
                            responseResult.put(key, Build.VERSION.SDK_INT);
                        }else if("userId".equals(key)){
                            responseResult.put(key, UserInfoPreferences.getInstance().getUserId());
                        }else if("communityId".equals(key)){
                            responseResult.put(key, UserInfoPreferences.getInstance().getJobCommunityId());
                        }else if("source".equals(key)){
                            responseResult.put(key, BaseProcessor.getSource());
                        }else if("versionCode".equals(key)){
                            responseResult.put(key, BaseProcessor.getVersion());
                        }else if("tel".equals(key)){
                            responseResult.put(key, UserInfoPreferences.getInstance().getTel());
                        }else if("name".equals(key)){
                            responseResult.put(key, UserInfoPreferences.getInstance().getName());
                        }
                    }catch (JSONException e){
                        e.printStackTrace();
                    }
                }
                // The reply is success if at least one name matched, "获取失败" if none did, and
                // "参数为空" below when para is missing or empty.
                if(responseResult.length()>0){
                    callBackToH5(GET_USERINFO, true, "", responseResult);
                }else{
                    callBackToH5(GET_USERINFO, false, "获取失败", null);
                }
            }else{
                callBackToH5(GET_USERINFO, false, "参数为空", null);
            }
        }
    }

    private void systemCamera(JSONObject requestJson){
        if(requestJson != null){
            JSONObject object = requestJson.optJSONObject("para");
            if(object != null){
                int type = object.optInt("type");
                // number defaults to 1, and 0 or a negative number is raised to 1. editale
                // defaults to 1, meaning editing is on. Camera and album are offered, file is not.
                int maxNum = object.optInt("number", 1);
                boolean editale = object.optInt("editale", 1) == 1;
                if(maxNum <= 0){
                    maxNum = 1;
                }
                openCameraOrAlbum(type, maxNum, editale,true, true, false, SYSTEM_CAMERA_REQ_CODE);
            }
        }
    }

    private void uploadFiles(JSONObject requestJson){
        if(requestJson != null){
            JSONObject object = requestJson.optJSONObject("para");
            if(object != null){
                JSONArray uriArr = object.optJSONArray("uri");
                if(uriArr != null && uriArr.length() > 0){
                    // Only the first URI decides the kind of upload: if it is a picture, every
                    // file goes to the image upload action, otherwise to the file upload action.
                    // The answer comes from onProcessSuccessResult or onProcessFailResult as
                    // UPLOAD_FILES.
                    String fileType = FileUtils.getAttachType(uriArr.optString(0));
                    List<String> requestData = new ArrayList<>();
                    for(int i=0; i<uriArr.length();i++){
                        requestData.add(uriArr.optString(i));
                    }
                    if("picture".equals(fileType)){
                        processNetAction(FileHttpProcessor.getInstance(),CommonRequestSetting.MULTIPART_IMG_UPLOAD_FOR_SERVICE,requestData);
                    }else{
                        processNetAction(FileHttpProcessor.getInstance(),CommonRequestSetting.MULTIPART_FILE_UPLOAD,requestData);
                    }
                }
            }
        }
    }

    private void requestSignature(JSONObject requestJson){
        if(requestJson != null){
            JSONObject object = requestJson.optJSONObject("para");
            String title = null;
            String text = null;
            if(object != null){
                title = object.optString("title");
                text = object.optString("uri");
            }
            // Opens the signature screen even when para is missing, with null title and text. The
            // result returns in onActivityResult under SIGNATURE_REQ_CODE.
            SignatureViewActivity.navigation(this,title,text);
        }
    }

    private void openImgViewer(JSONObject requestJson){
        if(requestJson != null){
            // index defaults to 0 when absent. Nothing opens when urls is missing or empty.
            int index = requestJson.optInt("index");
            JSONArray urlArr = requestJson.optJSONArray("urls");
            if(urlArr != null && urlArr.length()>0){
                ArrayList<String> urls = new ArrayList<>();
                for(int i=0; i<urlArr.length(); i++){
                    urls.add(urlArr.optString(i));
                }
                ARouter.getInstance().build("/base/common/activity/image_viewer")
                        .withStringArrayList("image_list_path",urls)
                        .withInt("image_current_index",index).navigation(this);
            }
        }
    }

    private void hideHeader(){
        findViewById(R.id.title_bar).setVisibility(View.GONE);
        // Hiding the title bar leaves the status bar to be laid out by ImmersionBarUtils for a
        // full-height page.
        ImmersionBarUtils.justShowStatusBarForWeb(this);
    }

    private void socialShare(JSONObject requestJson){
        if(requestJson == null){
            return;
        }
        final String title = requestJson.optString("title");
        // The share link gets the platform code added. An icon that is not an http URL is taken as
        // relative to FusionConfig.C_IMAGE_URL, so "img/a.png" becomes C_IMAGE_URL followed by
        // "img/a.png".
        final String url = HandleUrlArgsUtil.addWebPlatformCodeForUrl(requestJson.optString("url"));
        String iconUrl = requestJson.optString("icon");
        String icon;
        if(StringUtils.isHttpUrl(iconUrl)){
            icon = iconUrl;
        }else{
            icon = FusionConfig.C_IMAGE_URL + iconUrl;
        }
        String desc = requestJson.optString("content");
        CommonSharePopupWindow socialSharePopupWindow =
                new CommonSharePopupWindow(this, title, desc, icon,url, new ShareChanel[]{ShareChanel.SHARE_CHANEL_WEICHAT,ShareChanel.SHARE_CHANEL_PYQ});
        socialSharePopupWindow.showWindow();
    }

    private void takeFilesOrPhotos(JSONObject requestJson){
        if(requestJson != null){
            JSONObject object = requestJson.optJSONObject("para");
            if(object != null){
                boolean isCamera = object.optInt("camera") == 1;
                boolean isPhoto = object.optInt("photo") == 1;
                boolean isFile = object.optInt("file") == 1;
                // Exactly one source flag set opens that source directly (1 camera, 2 photo album,
                // 3 file list). Two or more flags, or none, keep type 0 and show a chooser with
                // the flagged sources. For example camera=1 and photo=1 show a chooser with camera
                // and album.
                int type = 0;
                if(isCamera && !isPhoto && !isFile){
                    type = 1;
                }else if(!isCamera && isPhoto && !isFile){
                    type = 2;
                }else if(!isCamera && !isPhoto && isFile){
                    type = 3;
                }
                // Same defaults as systemCamera: at least one item, editing on unless editale is
                // 0.
                int maxNum = object.optInt("number", 1);
                boolean editale = object.optInt("editale", 1) == 1;
                if(maxNum <= 0){
                    maxNum = 1;
                }
                openCameraOrAlbum(type, maxNum, editale,isCamera, isPhoto, isFile, TAKE_FILES_OR_PHOTOS_REQ_CODE);
            }
        }
    }

    private void showOrderDetail(JSONObject requestJson){
        // The page needs both organId and orderNum. Any missing part is answered with "参数错误" and
        // no navigation.
        if(requestJson != null && requestJson.has("para")){
            JSONObject object = requestJson.optJSONObject("para");
            final String organId = object.optString("organId");
            final String orderNum = object.optString("orderNum");
            if(!TextUtils.isEmpty(organId) && !TextUtils.isEmpty(orderNum)){
                int handle = object.optInt("handle");
                Postcard postcard = ARouter.getInstance().build("/order/order/activity/order_info")
                        .withString("extra_data1", orderNum)
                        .withString("extra_data2", organId);
                // handle 1 opens the order screen with extra_data3=2 and extra_data4=0. Any other
                // value uses 1 and 1.
                if(1 == handle){
                    postcard.withInt("extra_data3", 2);
                    postcard.withInt("extra_data4", 0);
                }else{
                    postcard.withInt("extra_data3", 1);
                    postcard.withInt("extra_data4", 1);
                }
                postcard.navigation(this);
                // Success is answered right after the order screen is started, not when it closes.
                callBackToH5(SHOW_ORDER_DETAIL, true, "", null);
            }else{
                callBackToH5(SHOW_ORDER_DETAIL, false, "参数错误", null);
            }
        }else{
            callBackToH5(SHOW_ORDER_DETAIL, false, "参数错误", null);
        }
    }

    private void logout(JSONObject requestJson){
        if(requestJson != null && requestJson.has("para")) {
            JSONObject object = requestJson.optJSONObject("para");
            if(object != null){
                object.optString("tips");
            }
        }
        // Answers success in every case, with or without para.
        callBackToH5(LOGOUT, true, "", null);
    }

    private void switchOrientation(JSONObject requestJson){
        if(requestJson != null && requestJson.has("para")){
            JSONObject object = requestJson.optJSONObject("para");
            if(object != null){
                String type = object.optString("type");
                // Only "portrait" selects portrait. Any other value, including an empty one,
                // selects landscape. The answer is success even when para is missing.
                if (TextUtils.equals(type, "portrait")) {//竖屏
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                } else {//横屏
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }
            }
        }
        callBackToH5(SWITCH_ORIENTATION, true, "", null);
    }

    private void whUploadFiles(JSONObject requestJson){
        if(requestJson != null){
            JSONObject object = requestJson.optJSONObject("para");
            if(object != null){
                List<String> filePaths = null;
                JSONArray fileArr = object.optJSONArray("uri");
                // uri here is an array of objects, each carrying its own "uri". Entries that are
                // not objects are skipped.
                if(fileArr != null && fileArr.length() != 0){
                    String apiUrl = object.optString("url");
                    if(TextUtils.isEmpty(apiUrl)){
                        callBackToH5(WH_UPLOAD_FILES, false, "上传地址为空", null);
                    }else{
                        String refType = object.optString("refType");
                        for(int i=0; i<fileArr.length(); i++){
                            JSONObject obj = fileArr.optJSONObject(i);
                            if(obj != null){
                                String item = obj.optString("uri");
                                if(filePaths == null){
                                    filePaths = new ArrayList<>(5);
                                }
                                filePaths.add(item);
                            }
                        }
                        Map<String,Object> requestData = new HashMap<>();
                        requestData.put("file", filePaths);
                        requestData.put("refType", refType);
                        // The file list and refType are posted to the page-supplied URL.
                        // onProcessSuccessResult passes the server's result data to the page as
                        // is, through the two-argument callBackToH5.
                        processNetAction(FileHttpProcessor.getInstance(),CommonRequestSetting.MULTIPART_FILE_UPLOAD_FOR_WH,requestData,apiUrl);
                    }
                }else{
                    callBackToH5(WH_UPLOAD_FILES, false, "文件列表为空", null);
                }
            }
        }
    }

    /**
     * Finds the first pending entry whose command URL contains key, and calls its function with
     * {"code":"1"/"0","message":msg,"data":object}. For example fn "onUser" with GET_USERINFO runs
     * javascript:onUser({"code":"1","message":"","data":{...}}). Only that one entry is removed.
     * With no match, nothing runs.
     */
    protected void callBackToH5(String key, boolean result, String msg, Object object){
        if(mCallBackUrls != null && mCallBackUrls.size() > 0){
            Iterator<String> it = mCallBackUrls.keySet().iterator();
            String tempKey ;
            while (it.hasNext() ) {
                tempKey = it.next();
                if(tempKey.contains(key)){
                    JSONObject resultObj = new JSONObject();
                    try {
                        // code is sent as the string "1" or "0", not as a number.
                        resultObj.put("code", result ? "1" : "0");
                        resultObj.put("message", msg);
                        resultObj.put("data", object);
                        loadUrl("javascript:"+mCallBackUrls.get(tempKey)+"("+resultObj.toString()+")");
                        it.remove();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                }
            }
        }
    }

    /**
     * Like the overload above but without the code and message wrapper: the object itself is the
     * argument, and null calls the function with no argument.
     */
    protected void callBackToH5(String key, JSONObject object){
        if(mCallBackUrls != null && mCallBackUrls.size() > 0){
            Iterator<String> it = mCallBackUrls.keySet().iterator();
            String tempKey ;
            while (it.hasNext() ) {
                tempKey = it.next();
                if(tempKey.contains(key)){
                    loadUrl("javascript:"+mCallBackUrls.get(tempKey)+"("+(object == null ? "" : object.toString())+")");
                    it.remove();
                    break;
                }
            }
        }
    }

    @Override
    public void onChooseClick(ArrayList<FileInfo> filesList) {
        // Files picked in the file list are answered as TAKE_FILES_OR_PHOTOS, each as {uri, byte,
        // name}. The request code passed to openCameraOrAlbum does not matter here. An empty pick
        // sends nothing.
        if(filesList != null && !filesList.isEmpty()){
            JSONArray picDataArr = new JSONArray();
            for (FileInfo item : filesList) {
                JSONObject fileObj = new JSONObject();
                try {
                    fileObj.put("uri", item.path);
                    fileObj.put("byte", item.size);
                    fileObj.put("name",item.name);
                    picDataArr.put(fileObj);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            callBackToH5(TAKE_FILES_OR_PHOTOS, true, "", picDataArr);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results send nothing, so the page's callback stays pending.
        if (resultCode == Activity.RESULT_OK) {
            if(SYSTEM_CAMERA_REQ_CODE == requestCode || TAKE_PHOTO_REQ_CODE == requestCode || TAKE_FILES_OR_PHOTOS_REQ_CODE == requestCode){
                Bundle bundle = data.getExtras ();
                if(bundle != null){
                    List<String> pathList = new ArrayList<>();
                    // Paths come from "select_iv_list" when the album returned several images, or
                    // from "IMAGE_PATH" for a single camera photo.
                    if (bundle.containsKey("select_iv_list")) {
                        List<String> tmpList = data.getStringArrayListExtra("select_iv_list");
                        if (tmpList != null && tmpList.size() > 0) {
                            pathList.addAll(tmpList);
                        }
                    } else if (bundle.containsKey("IMAGE_PATH")){
                        String itemPath = data.getExtras().getString("IMAGE_PATH");
                        pathList.add(itemPath);
                    }
                    if(pathList.size() > 0){
                        JSONArray picDataArr = new JSONArray();
                        for(String item : pathList){
                            // TAKE_FILES_OR_PHOTOS answers file details, matching onChooseClick.
                            // The two photo commands answer the base64 file content combined with
                            // the path and page URL by VariantUtil.
                            if(TAKE_FILES_OR_PHOTOS_REQ_CODE == requestCode){
                                JSONObject fileObj = new JSONObject();
                                File fileItem = new File(item);
                                try {
                                    fileObj.put("uri", item);
                                    fileObj.put("byte", fileItem.length());
                                    fileObj.put("name",fileItem.getName());
                                    picDataArr.put(fileObj);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }else{
                                String imgStr = bitmaptoString(item);
                                try {
                                    picDataArr.put(VariantUtil.takePhotoCallBackToH5(item,imgStr,mLoadUrl));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        // The request code is mapped back to its command prefix so the right
                        // pending callback is found.
                        callBackToH5(SYSTEM_CAMERA_REQ_CODE == requestCode ? SYSTEM_CAMERA : TAKE_PHOTO_REQ_CODE == requestCode ? TAKE_PHOTO : TAKE_FILES_OR_PHOTOS, true, "", picDataArr);
                    }else{
                        callBackToH5(SYSTEM_CAMERA_REQ_CODE == requestCode ? SYSTEM_CAMERA : TAKE_PHOTO_REQ_CODE == requestCode ? TAKE_PHOTO : TAKE_FILES_OR_PHOTOS, false, "获取照片失败", null);
                    }
                }
            }else if(CustomCaptureActivity.REQUEST_SCAN == requestCode){
                if (data != null) {
                    // Success carries the scanned text. An empty result or missing data is
                    // answered with "扫描结果为空".
                    String result = data.getStringExtra("result_code");
                    if (!TextUtils.isEmpty(result)) {
                        callBackToH5(SCAN_QR_CODE, true, "", result);
                    }else{
                        callBackToH5(SCAN_QR_CODE, false, "扫描结果为空", "");
                    }
                }else{
                    callBackToH5(SCAN_QR_CODE, false, "扫描结果为空", "");
                }
            }else if(SignatureViewActivity.SIGNATURE_REQ_CODE == requestCode){
                if(data != null){
                    String result = data.getStringExtra("extra_data1");
                    JSONObject dataObj = new JSONObject();
                    try {
                        dataObj.put("uri", result);
                        // The signature answer carries both the file path from extra_data1 and
                        // that file's content in base64.
                        dataObj.put("base64",bitmaptoString(result));
                        callBackToH5(SIGNATURE, true, "", dataObj);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        callBackToH5(SIGNATURE, false, "签名失败", null);
                    }
                }
            }
        }
    }

    @Override
    public void onProcessSuccessResult(IRequest request, IResponse response) {
        if(CommonRequestSetting.MULTIPART_IMG_UPLOAD_FOR_SERVICE == request.getActionId() || CommonRequestSetting.MULTIPART_FILE_UPLOAD == request.getActionId()){
            if(response.getResultCode()==0){
                if(response.getResultData() != null){
                    // A successful upload returns its file URLs as one comma-separated string,
                    // which is split into an array: "a.jpg,b.jpg" answers
                    // {"urls":["a.jpg","b.jpg"]}. A zero result code with no data sends nothing.
                    String[] paths = ((String) response.getResultData()).split(",");
                    JSONObject urlObj = new JSONObject();
                    JSONArray urlArr = new JSONArray();
                    for(String item : paths){
                        urlArr.put(item);
                    }
                    try {
                        urlObj.put("urls", urlArr);
                        callBackToH5(UPLOAD_FILES, true, response.getResultDesc(), urlObj);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }else{
                callBackToH5(UPLOAD_FILES, false, response.getResultDesc(), "");
            }
        } else if(CommonRequestSetting.MULTIPART_FILE_UPLOAD_FOR_WH == request.getActionId()){
            callBackToH5(WH_UPLOAD_FILES, (JSONObject)response.getResultData());
        }
    }

    @Override
    public void onProcessFailResult(IRequest request, IResponse response) {
        // Network failures answer the matching upload command with a fixed retry message.
        if(CommonRequestSetting.MULTIPART_IMG_UPLOAD_FOR_SERVICE == request.getActionId() || CommonRequestSetting.MULTIPART_FILE_UPLOAD == request.getActionId()){
            callBackToH5(UPLOAD_FILES, false, "网络请求失败，请稍后重试", "");
        }else if(CommonRequestSetting.MULTIPART_FILE_UPLOAD_FOR_WH == request.getActionId()) {
            callBackToH5(WH_UPLOAD_FILES, false, "网络请求失败，请稍后重试", "");
        }
    }

    /**
     * Reads the whole file, whatever its format, in 1000-byte chunks and returns it as base64.
     * Returns null if reading fails.
     */
    protected String bitmaptoString(String filePath) {
        File file = new File(filePath);
        try {
            FileInputStream fin = new FileInputStream(file);
            ByteArrayOutputStream bos = new ByteArrayOutputStream(1000);
            byte[] b = new byte[1000];
            int n;
            while ((n = fin.read(b)) != -1) {
                bos.write(b, 0, n);
            }
            fin.close();
            bos.close();
            byte[] fileB = bos.toByteArray();
            // Base64 编码
            String fileSt = Base64.encodeToString(fileB, Base64.DEFAULT);
            // Base64.DEFAULT breaks its output into lines. The breaks are removed so the string
            // can be placed inside a single javascript: call.
            fileSt = fileSt.replace("\n", "");
            return fileSt;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void onClick(View view) {
        if(R.id.LButton == view.getId()){
            // Back walks the web view history. It closes the screen when there is no history or
            // when the error page is showing.
            if (mWebView.canGoBack() && !ERROR_HTML.equals(mWebView.getUrl())) {
                mWebView.goBack();
            } else {
                finishActivity();
            }
        }else if(R.id.RButton == view.getId()){
            if(1 == mRBtnType){
                // The share popup is built once, on first tap. Its title and description come from
                // the intent extras when given, otherwise from the page title at that moment; the
                // link is the page URL at that moment.
                if (mSharePopupWindow == null) {
                    String title;
                    Bundle bundle = getIntent().getExtras();
                    if (bundle != null && bundle.containsKey(EXTR_SHARE_TITLE)) {
                        title = bundle.getString(EXTR_SHARE_TITLE);
                    } else {
                        title = mWebView.getTitle();
                    }
                    String desc;
                    if (bundle != null && bundle.containsKey(EXTR_SHARE_DES)) {
                        desc = bundle.getString(EXTR_SHARE_DES);
                    } else {
                        desc = mWebView.getTitle();
                    }
                    mSharePopupWindow = new CommonSharePopupWindow(WebHtmlActivity.this, title, desc, "",mWebView.getUrl(), new ShareChanel[]{ShareChanel.SHARE_CHANEL_WEICHAT,ShareChanel.SHARE_CHANEL_PYQ});
                }
                if (!this.isFinishing()) {
                    mSharePopupWindow.showWindow();
                }
            }else if(2 == mRBtnType){
                Intent intent= new Intent();
                intent.setAction("android.intent.action.VIEW");
                // Mode 2 opens the URL the screen was started with, not the current page and not
                // the URL with domain and platform code added.
                Uri content_url = Uri.parse(mLoadUrl);
                intent.setData(content_url);
                startActivity(intent);
            }
        }else if (view.getId() == R.id.close_iv) {
            finish();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(mCustomDetermineProgressDialog != null){
            mCustomDetermineProgressDialog.dismiss();
        }
        if(mBottomListPopupWindow != null){
            mBottomListPopupWindow.dismiss();
        }
        if(mSharePopupWindow != null){
            mSharePopupWindow.dismiss();
        }
        if(mSelectPicPopupWindow != null){
            mSelectPicPopupWindow.dismiss();
        }
        // Cancels every download started by loadApk or downFile, since both use this tag.
        DownloadManager.cancel(WebHtmlActivity.class.getName());
        if(mWebView != null){
            // 先从布局中移除，再停止加载并销毁
            mLayout.removeView(mWebView);
            mWebView.stopLoading();
            mWebView.removeAllViews();
            mWebView.destroy();
        }
    }

    protected JSONObject handleJSUrlParam(String url){
        JSONObject object = null;
        if(!TextUtils.isEmpty(url)){
            String js = URLDecoder.decode(url);
            if(js != null && js.contains("=")){
                int index = js.indexOf("=")+1;
                String jsonStr = js.substring(index);
                try {
                    object = new JSONObject(jsonStr);
                    String fn = object.optString("fn");
                    // A callback is recorded only when fn is given. An identical command URL
                    // replaces its earlier entry rather than adding a second one.
                    if (!TextUtils.isEmpty(fn)) {
                        if (mCallBackUrls == null) {
                            mCallBackUrls = new LinkedHashMap<>();
                        }
                        mCallBackUrls.put(js, fn);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        // Null for an empty URL, a URL without "=", or text that is not a JSON object. Every
        // handler checks for null before acting.
        return object;
    }

    /**
     * 打开文件
     */
    public void openLocalFile(String filePath) {
        try {
            // The MIME type is derived from the file's extension. FLAG_ACTIVITY_NEW_TASK lets the
            // viewer start in its own task, and any failure, including having no viewer for the
            // type, shows a toast instead.
            String mineType = FileUtils.getMIMEType(FileUtils.getFileTypeString(filePath));
            Intent in = new Intent();
            in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            in.setAction(Intent.ACTION_VIEW);
            in.setDataAndType(UriUtils.getUriForFile(new File(filePath)), mineType);
            //授予临时权限
            if(Build.VERSION.SDK_INT >= 24){
                in.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            startActivity(in);
        } catch (Exception e) {
            e.printStackTrace();
            show("打开文件失败");
        }
    }
}
