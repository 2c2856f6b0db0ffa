package com.branoro.activity;

import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.branoro.common.sdk.log.MLog;
import com.branoro.common.sdk.util.URL;
import com.branoro.commonui.activity.BaseActivity;
import com.branoro.commonui.model.H5WalletInfo;
import com.branoro.commonui.util.WebHelper;
import com.branoro.events.AidlKickedEvent;
import com.branoro.events.H5CallbackFunctionEvent;
import com.branoro.events.RefreshWebEvent;
import com.branoro.map.sdk.event.RefreshModuleChangeEvent;
import com.branoro.map.sdk.event.RefreshModuleFailEvent;
import com.branoro.map.sdk.event.RefreshModuleProgressEvent;
import com.branoro.map.sdk.event.UpdatingMapLocationEvent;
import com.branoro.map.sdk.model.ModuleInfo;
import com.branoro.map.sdk.plugin.MideaCommonListener;
import com.branoro.web.WebAidlManger;
import com.branoro.web.WebServiceConnectEvent;
import com.solrorix.dc.R;
import com.solrorix.dc.aop.CustomAspect;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

import org.apache.cordova.ConfigXmlParser;
import org.apache.cordova.CordovaInterfaceImpl;
import org.apache.cordova.CordovaPreferences;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.CordovaWebViewImpl;
import org.apache.cordova.engine.SystemWebChromeClient;
import org.apache.cordova.engine.SystemWebView;
import org.apache.cordova.engine.SystemWebViewClient;
import org.apache.cordova.engine.SystemWebViewEngine;
import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.runtime.reflect.Factory;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The H5 container: a Cordova web view that shows a module (extra "identifier": an installed
 * one's index.html, a link module's foreign url), a page (extra "url") or a wallet page (extra "h5WalletInfo", by GET or POST). The page is loaded once the link to the main process
 * (WebAidlManger, WebServiceConnectEvent) is up, since its plugins go through it. The screen
 * carries out the pages' MideaCommonListener requests.
 */
public class ModuleWebActivity extends BaseActivity implements MideaCommonListener {

    TextView loading_tv;
    RelativeLayout container;
    ImageView goback_iv;
    FrameLayout drag_layout;
    ProgressBar progress_bar;
    MaterialProgressBar loadingPb;

    protected CordovaWebView appView;
    protected CordovaInterfaceImpl cordovaInterface;
    private final AfterViews afterViews = new AfterViews();
    private boolean fromSmh;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_module_web);
        ButterKnife.bind(this);
        ConfigXmlParser parser = new ConfigXmlParser();
        parser.parse(this);
        CordovaPreferences preferences = parser.getPreferences();
        preferences.setPreferencesBundle(getIntent().getExtras());
        cordovaInterface = new CordovaInterfaceImpl(this);
        appView = new CordovaWebViewImpl(CordovaWebViewImpl.createEngine(this, preferences));
        appView.init(cordovaInterface, parser.getPluginEntries(), preferences);
        cordovaInterface.onCordovaInit(appView.getPluginManager());
        SystemWebView webView = (SystemWebView) appView.getView();
        SystemWebViewEngine engine = (SystemWebViewEngine) appView.getEngine();
        webView.setWebViewClient(new SystemWebViewClient(engine) {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return urlLoading(url) || super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                loadingPb.setVisibility(View.GONE);
                loading_tv.setVisibility(View.GONE);
            }
        });
        webView.setWebChromeClient(new SystemWebChromeClient(engine) {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                progress_bar.setProgress(newProgress);
                progress_bar.setVisibility(newProgress >= 100 ? View.GONE : View.VISIBLE);
            }
        });
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                downloadFile(url, userAgent, contentDisposition, mimetype, contentLength);
            }
        });
        container.addView(webView, new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        goback_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });
        boolean showLoading = isShowLoading();
        loadingPb.setVisibility(showLoading ? View.VISIBLE : View.GONE);
        loading_tv.setVisibility(showLoading ? View.VISIBLE : View.GONE);
        EventBus.getDefault().register(afterViews);
        WebAidlManger.getInterface();
    }

    /** Loads the module or page the intent names. */
    protected void load() {
        String identifier = getIntent().getStringExtra(WebHelper.IDENTIFIER_EXTRA);
        String url = getIntent().getStringExtra(WebHelper.URL_EXTRA);
        try {
            if (!TextUtils.isEmpty(identifier)) {
                ModuleInfo module = WebAidlManger.getInterface().getIModule().queryForIdentifier(identifier);
                File page = new File(URL.getModulePath(identifier), "index.html");
                if (module != null && module.getModType() == 1) {
                    // A link module: its page is on its own server.
                    url = module.getForeignUrl();
                } else if (module == null || !page.exists()) {
                    loading_tv.setText(R.string.module_not_exist);
                    return;
                } else {
                    url = URL.getSDFile(identifier);
                }
            }
            H5WalletInfo wallet = (H5WalletInfo) getIntent().getSerializableExtra(WebHelper.H5_WALLET_INFO_EXTRA);
            if (wallet != null && !TextUtils.isEmpty(wallet.getUrl())) {
                url = wallet.getUrl();
            }
            if (TextUtils.isEmpty(url)) {
                loading_tv.setText(R.string.module_not_exist);
                return;
            }
            if (url.startsWith("http") && isSetTokenInCookies()) {
                CookieManager.getInstance().setCookie(url,
                        "accessToken=" + WebAidlManger.getInterface().getIApplication().getAccessToken());
            }
            if (wallet != null && "post".equalsIgnoreCase(wallet.getMethod()) && wallet.getParams() != null) {
                // A wallet page asked for by POST gets its form params as the body.
                ((WebView) appView.getView()).postUrl(url, wallet.getParams().getBytes(StandardCharsets.UTF_8));
                return;
            }
            appView.loadUrlIntoView(url, false);
        } catch (RemoteException e) {
            MLog.e(e);
        }
    }

    /** Waits for the link to the main process before the page loads. */
    public class AfterViews {
        @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
        public void onEvent(WebServiceConnectEvent event) {
            // Loading needs the link; while it is down, load() finds no module and waits for the next event.
            if (appView.getUrl() == null) {
                load();
            }
        }
    }

    public boolean isShowLoading() {
        JoinPoint point = Factory.makeJP(ajc$tjp_0, this, this);
        return CustomAspect.aspectOf().isShowLoading(point);
    }

    public boolean isSetTokenInCookies() {
        JoinPoint point = Factory.makeJP(ajc$tjp_1, this, this);
        return CustomAspect.aspectOf().isSetTokenInCookies((ProceedingJoinPoint) point);
    }

    public void downloadFile(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        JoinPoint point = Factory.makeJP(ajc$tjp_2, this, this,
                new Object[]{url, userAgent, contentDisposition, mimetype, contentLength});
        CustomAspect.aspectOf().downloadFile((ProceedingJoinPoint) point);
    }

    public boolean urlLoading(String url) {
        JoinPoint point = Factory.makeJP(ajc$tjp_3, this, this, url);
        return CustomAspect.aspectOf().urlLoading((ProceedingJoinPoint) point);
    }

    @Override
    public void goBack() {
        if (appView.canGoBack()) {
            appView.backHistory();
        } else {
            finish();
        }
    }

    @Override
    public void exit() {
        finish();
    }

    @Override
    public void showTitle() {
        if (getCustomActionBar() != null) {
            getCustomActionBar().getActionBarView().setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void hideTitle() {
        if (getCustomActionBar() != null) {
            getCustomActionBar().getActionBarView().setVisibility(View.GONE);
        }
    }

    @Override
    public void showFloat() {
        drag_layout.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideFloat() {
        drag_layout.setVisibility(View.GONE);
    }

    @Override
    public void showMenu() {
        openOptionsMenu();
    }

    @Override
    public void h5LoginCallBack(String loginParams) {
        try {
            JSONObject params = new JSONObject(loginParams);
            WebAidlManger.getInterface().getIModule().pwdLogin(params.optString("username"), params.optString("password"));
        } catch (JSONException | RemoteException e) {
            MLog.e(e);
        }
    }

    @Override
    public void logout(boolean isReLogin) {
        try {
            WebAidlManger.getInterface().getIApplication().logout(!isReLogin);
        } catch (RemoteException e) {
            MLog.e(e);
        }
    }

    @Override
    public void setFrom(boolean isFromSmh) {
        fromSmh = isFromSmh;
    }

    @Override
    public void umengEvent(HashMap<String, String> params, int type) {
        try {
            JSONObject extra = new JSONObject(params);
            extra.put("type", type);
            WebAidlManger.getInterface().getICountly().h5ExtraAction(extra.toString());
        } catch (JSONException | RemoteException e) {
            MLog.e(e);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RefreshModuleChangeEvent event) {
        appView.clearCache();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RefreshModuleProgressEvent event) {
        if (TextUtils.equals(event.getModuleId(), getIntent().getStringExtra(WebHelper.IDENTIFIER_EXTRA))
                && event.getState() == 3 && appView.getUrl() == null) {
            load();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RefreshModuleFailEvent event) {
        if (event.getModule() != null
                && TextUtils.equals(event.getModule().getIdentifier(), getIntent().getStringExtra(WebHelper.IDENTIFIER_EXTRA))) {
            loading_tv.setText(R.string.module_not_exist);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(UpdatingMapLocationEvent event) {
        appView.sendJavascript("cordova.fireDocumentEvent('locationupdate', " + event.getLocation() + ");");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RefreshWebEvent event) {
        if (appView.getUrl() != null) {
            appView.loadUrlIntoView(appView.getUrl(), false);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(AidlKickedEvent event) {
        finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(H5CallbackFunctionEvent event) {
        appView.sendJavascript(event.getH5CallbackFunction());
    }

    @Override
    public void onBackPressed() {
        goBack();
    }

    @Override
    protected void onNewIntent(android.content.Intent intent) {
        super.onNewIntent(intent);
        // The plugins' new intents (a tag the NFC plugin's foreground dispatch brings).
        appView.onNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, android.content.Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        cordovaInterface.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        try {
            cordovaInterface.onRequestPermissionResult(requestCode, permissions, grantResults);
        } catch (JSONException e) {
            MLog.e(e);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        appView.handleResume(true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        appView.handlePause(true);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(afterViews);
        appView.handleDestroy();
        super.onDestroy();
    }

    private static JoinPoint.StaticPart ajc$tjp_0 = null;
    private static JoinPoint.StaticPart ajc$tjp_1 = null;
    private static JoinPoint.StaticPart ajc$tjp_2 = null;
    private static JoinPoint.StaticPart ajc$tjp_3 = null;

    static {
        ajc$preClinit();
    }

    private static void ajc$preClinit() {
        Factory factory = new Factory("ModuleWebActivity.java", ModuleWebActivity.class);
        ajc$tjp_0 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "isShowLoading",
                "com.branoro.activity.ModuleWebActivity", "", "", "", "boolean"), 0);
        ajc$tjp_1 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "isSetTokenInCookies",
                "com.branoro.activity.ModuleWebActivity", "", "", "", "boolean"), 0);
        ajc$tjp_2 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "downloadFile",
                "com.branoro.activity.ModuleWebActivity", "java.lang.String:java.lang.String:java.lang.String:java.lang.String:long",
                "url:userAgent:contentDisposition:mimetype:contentLength", "", "void"), 0);
        ajc$tjp_3 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "urlLoading",
                "com.branoro.activity.ModuleWebActivity", "java.lang.String", "url", "", "boolean"), 0);
    }
}
