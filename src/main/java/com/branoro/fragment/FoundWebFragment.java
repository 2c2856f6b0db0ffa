/*
 * Hosts a Cordova web view that shows either an external web page or a locally installed web
 * module, chosen from a "url" argument. afterViews configures the WebView and passes the argument
 * to initByUrl, which resolves a ModuleInfo and then calls setUserVisibleHint(true). For an
 * external link it builds the ModuleInfo directly; otherwise it looks the identifier up in the
 * local database, fetching the widget list first when it is missing. The hint, or onResume, starts
 * loadModule only while firstLoad is set and moduleInfo exists, and onPageFinished clears
 * firstLoad so each page loads once until resetLoad. EventBus events report install and download
 * progress and reload the module once it is ready. Navigation first goes through
 * overrideUrlLoading for special markers, and other URLs get session values filled in by
 * fillInUrl; loadUrl also sets session cookies for the vendor host family.
 */
package com.branoro.fragment;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.GeolocationPermissions;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.drarezo.decorate.WebLinkHelper;
import com.drarezo.util.RxBus;
import com.branoro.activity.PdfDisplayActivity;
import com.branoro.bean.ModuleUIHelper;
import com.branoro.bean.ToastBean;
import com.branoro.common.sdk.log.MLog;
import com.branoro.common.sdk.util.LocaleHelper;
import com.branoro.common.sdk.util.URL;
import com.branoro.common.sdk.util.URLParser;
import com.branoro.common.sdk.util.rxpermissions.RxPermissionsUtils;
import com.branoro.commonui.CommonApplication;
import com.branoro.commonui.type.From;
import com.branoro.commonui.type.UserAgentType;
import com.branoro.commonui.util.WebHelper;
import com.branoro.event.CordovaResumeEvent;
import com.branoro.event.RefreshFoundCountEvent;
import com.branoro.events.McLoginEvent;
import com.branoro.events.TitleBarEvent;
import com.branoro.im.sdk.MIMClient;
import com.branoro.map.sdk.MapSDK;
import com.branoro.map.sdk.bean.AfterGetWidgets;
import com.branoro.map.sdk.bean.ModuleBean;
import com.branoro.map.sdk.bean.PluginBean;
import com.branoro.map.sdk.database.dao.ModuleDao;
import com.branoro.map.sdk.event.RefreshModuleChangeEvent;
import com.branoro.map.sdk.event.RefreshModuleFailEvent;
import com.branoro.map.sdk.event.RefreshModuleProgressEvent;
import com.branoro.map.sdk.model.ModuleInfo;
import com.branoro.web.WebAidlManger;
import com.trello.rxlifecycle2.android.FragmentEvent;

import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.net.MalformedURLException;
import java.sql.SQLException;
import java.util.ArrayList;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

import org.apache.cordova.engine.SystemWebChromeClient;
import org.apache.cordova.engine.SystemWebView;
import org.apache.cordova.engine.SystemWebViewClient;
import org.apache.cordova.engine.SystemWebViewEngine;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * 找找web页
 */
public class FoundWebFragment extends MideaCordovaFragment {


    /**
     * Title bar whose visibility follows the sticky TitleBarEvent handled below.
     */
    @BindView(com.solrorix.dc.R.id.mc_common_title_rl)
    public View mc_common_title_rl;

    @BindView(com.branoro.wrap.R.id.loading_layout)
    View loadingLayout;
    @BindView(com.solrorix.dc.R.id.loading_pb)
    MaterialProgressBar loadingPb;
    @BindView(com.solrorix.dc.R.id.loading_tv)
    TextView loading_tv;

    @BindView(com.solrorix.dc.R.id.progress_bar)
    ProgressBar progress_bar;
    @BindView(com.branoro.R.id.container)
    RelativeLayout container;
    /**
     * Gates lazyLoad: set while no page has finished loading, cleared in onPageFinished, set again
     * by resetLoad.
     */
    private boolean firstLoad = true;
    /**
     * Last address given to initByUrl; loadModule reuses it for external links and to retry
     * resolution, and setTokenInCookies takes its host.
     */
    private String url;

    /**
     * Null until initByUrl resolves it. In loadModuleWeb, type 0 loads the local module file, type
     * 1 loads the foreign URL, and any other type is handed to ModuleUIHelper.callForeignApp.
     */
    private ModuleInfo moduleInfo;
    /**
     * The "extras" value read from the URL query or JSON argument; loadModule pushes it into
     * PluginBean before loading.
     */
    private String h5ExtraStr;
    public SystemWebView webView;
    /**
     * Its agent format string is filled with the app version and language, and the result is
     * appended to the WebView's default user agent.
     */
    private UserAgentType userAgentType = UserAgentType.FOUND;
    private boolean loadFailed = false;

    public static FoundWebFragment newInstance() {
        return new FoundWebFragment();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(com.solrorix.dc.R.layout.fragment_found_web, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // init must run first because afterViews reads appView, which init creates.
        init();
        afterViews();
    }

    /**
     * Creates and initializes the Cordova web view, then registers its plugin manager with
     * cordovaInterface; each phase is timed and logged.
     */
    @Override
    protected void init() {
        long time = System.currentTimeMillis();
        appView = makeWebView();
        MLog.d("Cordova#makeWebView >>> time: %d", System.currentTimeMillis() - time);
        time = System.currentTimeMillis();
        createViews();
        // Initializes only once, so a view that is already set up is not initialized again.
        if (!appView.isInitialized()) {
            appView.init(cordovaInterface, pluginEntries, preferences);
        }
        // The plugin manager only exists after appView.init, so this call has to follow the
        // guarded init above.
        cordovaInterface.onCordovaInit(appView.getPluginManager());
        MLog.d("Cordova#init other >>> time: %d", System.currentTimeMillis() - time);
    }

    /**
     * Attaches the Cordova WebView to the container, configures it, then starts resolving the
     * "url" argument.
     */
    public void afterViews() {
        webView = (SystemWebView) appView.getView();
        // Kept invisible until a load path sets it VISIBLE, so an empty view is not shown while
        // the module is being resolved.
        webView.setVisibility(View.INVISIBLE);
        // These clients send navigation through overrideUrlLoading and fillInUrl and drive the top
        // progress bar.
        webView.setWebViewClient(new MyWebViewClient((SystemWebViewEngine) appView.getEngine()));
        webView.setWebChromeClient(new MyWebChromeClient((SystemWebViewEngine) appView.getEngine()));
        container.addView(webView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        WebSettings settings = webView.getSettings();
        settings.setGeolocationEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        // The geolocation database is kept in the app's private files directory.
        settings.setGeolocationDatabasePath(getContext().getFilesDir().getPath());
        String type = String.format(userAgentType.getAgent(), URL.APP_VERSION, LocaleHelper.getLanguage(getContext()));
        // The filled agent type is appended after the default agent as "/vendorApp <type>", so
        // pages can detect this host app and read its version and language.
        String agent = settings.getUserAgentString() + String.format("/vendorApp %s", type);
        MLog.d("ModuleWebActivity#UserAgent : %s", agent);
        settings.setUserAgentString(agent);
        // From API 19 images load at once; below that they are deferred, and onPageFinished turns
        // image loading on after the page is done.
        if (Build.VERSION.SDK_INT >= 19) {
            settings.setLoadsImagesAutomatically(true);
        } else {
            settings.setLoadsImagesAutomatically(false);
        }
        if (Build.VERSION.SDK_INT >= 21) {
            //5.0以上开启混合模式加载
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }

        // newInstance sets no arguments, so in that case nothing loads here and initByUrl must be
        // called directly.
        Bundle params = getArguments();
        if (params != null) {
            url = params.getString("url");
            if (!TextUtils.isEmpty(url)) {
                initByUrl(url);
            } else {
                ToastBean.getInstance().showToast("url is null!");
            }
        }

    }


    /**
     * Accepts three forms: an http(s) address, a "mcwidgetidentifier:<id>" string, or a raw JSON
     * object with mc_widget_identifier and extras. An empty argument does nothing.
     */
    public void initByUrl(String url) {
        if (!TextUtils.isEmpty(url)) {
            this.url = url;
            // http开头且不带应用标识参数时视为外链
            if (url.startsWith("http") && !url.contains("mc_widget_identifier")) {
                moduleInfo = new ModuleInfo();
                moduleInfo.setModType(1);
                moduleInfo.setForeignUrl(url);

                // With firstLoad still set, this hint starts lazyLoad straight away, so external
                // links load synchronously.
                setUserVisibleHint(true);
                return;
            } else {
                String identifier = null;
                try {
                    if (url.startsWith("http")) {
                        // The query parameters are turned into JSON so the identifier and extras
                        // can be read with optString.
                        JSONObject obj = new JSONObject(PluginBean.getQueryParam(url).toString());
                        identifier = obj.optString("mc_widget_identifier");
                        h5ExtraStr = obj.optString("extras");
                    } else if (url.startsWith("mcwidgetidentifier:")) {
                        // Splitting on ":" turns "mcwidgetidentifier:abc" into
                        // ["mcwidgetidentifier", "abc"], so identifier becomes "abc"; any text
                        // after a further colon is dropped.
                        String[] args = url.split(":");
                        if (args.length >= 2) {
                            identifier = args[1];
                        }
                    } else { // 直接传一个JSON进来
                        JSONObject jsonObject = new JSONObject(url);
                        identifier = jsonObject.optString("mc_widget_identifier");
                        h5ExtraStr = jsonObject.optString("extras");
                    }
                    // optString returns "" for a missing key, so a missing identifier ends up here
                    // too: the error is logged and finish shows the reload prompt.
                    if (TextUtils.isEmpty(identifier)) {
                        MLog.e(getString(com.solrorix.dc.R.string.module_param_error));
                        finish();
                    } else {
                        final String finalIdentifier = identifier;
                        // 先在本地查询应用，不存在时拉取应用列表后再查询
                        Observable
                                .just(identifier)
                                .subscribeOn(Schedulers.io())
                                .map(new Function<String, Boolean>() {
                                    @Override
                                    public Boolean apply(String s) throws Exception {
                                        moduleInfo = ModuleDao.getInstance(CommonApplication.getApp()).queryForIdentifier(finalIdentifier);
                                        return moduleInfo == null;
                                    }
                                })
                                .compose(this.<Boolean>bindUntilEvent(FragmentEvent.DESTROY))
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Consumer<Boolean>() {
                                    @Override
                                    public void accept(Boolean moduleNull) throws Exception {
                                        if (moduleNull) {
                                            // When the module is not stored yet, the widget list
                                            // is fetched and the lookup repeated. If it is still
                                            // null, the setUserVisibleHint guard leaves loading
                                            // undone.
                                            loading_tv.setText(com.solrorix.dc.R.string.get_module_widgets);
                                            ModuleBean.getInstance(CommonApplication.getApp()).getWidgets(new AfterGetWidgets() {
                                                @Override
                                                public void doAfter() {
                                                    try {
                                                        moduleInfo = ModuleDao.getInstance(CommonApplication.getApp()).queryForIdentifier(finalIdentifier);
                                                        setUserVisibleHint(true);
                                                    } catch (SQLException e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            }, false);
                                        } else {
                                            setUserVisibleHint(true);
                                        }
                                    }
                                }, new Consumer<Throwable>() {
                                    @Override
                                    public void accept(Throwable throwable) throws Exception {
                                        MLog.e(throwable);
                                        // A lookup error shows the reload prompt instead of
                                        // loading.
                                        finish();
                                    }
                                });
                    }
                } catch (Exception e) {
                    // Invalid JSON in either the query or the raw argument lands here and shows
                    // the reload prompt.
                    e.printStackTrace();
                    finish();
                }
            }

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume retries the lazy load until a page has finished loading, as long as a
        // module is already resolved.
        if (firstLoad && moduleInfo != null) {
            setUserVisibleHint(true);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Loads only when the fragment becomes visible, no page has finished yet, and a module is
        // resolved.
        if (isVisibleToUser && firstLoad && moduleInfo != null) {
            lazyLoad();
        }
    }

    private void lazyLoad() {
        loadModule();
    }

    private void loadModule() {
        // Extras are stored in PluginBean before any page loads, so plugins can read them.
        if (!TextUtils.isEmpty(h5ExtraStr)) {
            PluginBean.getInstance(getActivity()).setExtrasStr(h5ExtraStr);
        }
        // Re-resolution is asynchronous for module identifiers; only external links get moduleInfo
        // set before the next check.
        if (moduleInfo == null && !TextUtils.isEmpty(url)) {
            initByUrl(url);
        }
        if (moduleInfo == null) {
            ToastBean.getInstance().showToast(com.solrorix.dc.R.string.module_not_exist);
        }
        // The decision is posted to the main thread because the loads below touch the WebView.
        Flowable.just(0)
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer integer) throws Exception {
                        // External links load the original url argument, which initByUrl also
                        // stored as the foreign URL.
                        if (moduleInfo.getModType() == 1) {
                            loadUrl(url);
                            webView.setVisibility(View.VISIBLE);
                        } else  {
                            try {
                                // Modules that pass checkModule load directly unless hidden. A
                                // hidden module that can be updated, or is not on disk, is updated
                                // instead, and the event handlers below load it when a matching
                                // change or progress event arrives.
                                if (ModuleUIHelper.checkModule(getActivity(), moduleInfo, false)) {
                                    if (moduleInfo.isHidden()) {
                                        if (moduleInfo.isUpdatable() || (!ModuleBean.getInstance(CommonApplication.getApp()).isExits(moduleInfo))) {
                                            ModuleBean.getInstance(CommonApplication.getApp()).update(moduleInfo);
                                        } else {
                                            loadModuleWeb(moduleInfo);
                                        }
                                    } else {
                                        loadModuleWeb(moduleInfo);
                                    }
                            }
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });

    }

    /**
     * Posts to the UI thread because it is also called from EventBus and Rx callbacks. Type 0
     * loads the local module file, type 1 the foreign URL, and other types start an external app.
     */
    private void loadModuleWeb(final ModuleInfo moduleInfo) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (moduleInfo.getModType() == 0) {
                    loadModuleWebInit(moduleInfo.getIdentifier());
                } else if (moduleInfo.getModType() == 1) {
                    loadUrl(moduleInfo.getForeignUrl());
                    webView.setVisibility(View.VISIBLE);
                } else {
                    ModuleUIHelper.callForeignApp(getActivity(), moduleInfo);
                }
            }
        });
    }

    private void handleLoadModule(String identifier) {
        if (TextUtils.isEmpty(identifier)) {
            ToastBean.getInstance().showToast(com.solrorix.dc.R.string.module_param_error);
        } else {
            loadingLayout.setOnClickListener(null);
            loadingPb.setVisibility(View.VISIBLE);
            loading_tv.setText(com.solrorix.dc.R.string.get_module_widgets);
        }
    }

    private void loadModuleWebInit(String identifier) {
        // Loads the module's local file path from URL.getSDFile only when ModuleBean reports the
        // module as present; otherwise it shows the reload prompt.
        if (ModuleBean.getInstance(CommonApplication.getApp()).isExits(moduleInfo)) {
            try {
                super.loadUrl(URL.getSDFile(identifier));
                webView.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                MLog.e(e);
            }
        } else {
            finish();
        }
    }

    /**
     * A change event for the same identifier hides the status text and loads the local module
     * file; events without a module are ignored.
     */
    @org.greenrobot.eventbus.Subscribe(threadMode = org.greenrobot.eventbus.ThreadMode.MAIN)
    public void onEvent(RefreshModuleChangeEvent event) {
        if (null != moduleInfo && event.getModule() != null && moduleInfo.getIdentifier().equals(event.getModule().getIdentifier())) {
            loading_tv.setVisibility(View.GONE);
            loadModuleWebInit(moduleInfo.getIdentifier());
        }

    }

    /**
     * Progress for the current module: state 3 loads the module, 2 shows the installing text, 6
     * shows the waiting text, and any other state shows the downloading text plus the percentage,
     * e.g. progress 42 ends in "42%".
     */
    @org.greenrobot.eventbus.Subscribe(threadMode = org.greenrobot.eventbus.ThreadMode.MAIN)
    public void onEvent(RefreshModuleProgressEvent event) {
        if (moduleInfo != null && moduleInfo.getIdentifier().equals(event.getModuleId())) {
            if (event.getState() == 3) {
                loadModuleWeb(moduleInfo);
            } else if (event.getState() == 2) {
                loading_tv.setText(com.solrorix.dc.R.string.app_installing);
                loading_tv.setVisibility(View.VISIBLE);
            } else if (event.getState() == 6) {
                loading_tv.setText(com.solrorix.dc.R.string.waiting);
                loading_tv.setVisibility(View.VISIBLE);
            } else {
                loading_tv.setText(getString(com.branoro.wrap.R.string.downloading) + event.getProgress() + "%");
                loading_tv.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * A failure for the current module stops the spinner and shows the reload prompt.
     */
    @org.greenrobot.eventbus.Subscribe(threadMode = org.greenrobot.eventbus.ThreadMode.MAIN)
    public void onEvent(RefreshModuleFailEvent event) {
        if (moduleInfo != null && moduleInfo.getIdentifier().equals(event.getModule().getIdentifier())) {
            finish();
        }
    }

    /**
     * Does not close the screen; it hides the loading spinner and sets the status text to the
     * reload prompt.
     */
    public void finish() {
        loadingPb.setVisibility(View.GONE);
        loading_tv.setText(com.solrorix.dc.R.string.pdf_click_reload);
    }


    /**
     * Matches the exact vendor host or any subdomain of it, case-insensitively. The leading dot in
     * the suffix check keeps hosts that merely end with the same letters from matching. A URL
     * without a host returns false.
     */
    private static boolean isVendorHost(String url) {
        String host = Uri.parse(url).getHost();
        if (host == null) {
            return false;
        }
        host = host.toLowerCase();
        return host.equals("vendor.example") || host.endsWith(".vendor.example");
    }

    /**
     * For vendor hosts, token and username query parameters are always set without encoding. For
     * other hosts each is updated only when the URL text contains that word. Then the $username,
     * $mam_token and $language placeholders are replaced. A null url is returned unchanged.
     */
    private String fillInUrl(String url) throws RemoteException {
        String resultUrl = url;
        if (url != null) {
            if (isVendorHost(url)) {
                try {
                    URLParser urlParser = new URLParser(resultUrl);
                    urlParser.updateParamsWithOutEncode("token", WebAidlManger.getInterface().getIApplication().getAccessToken());
                    urlParser.updateParamsWithOutEncode("username", WebAidlManger.getInterface().getIApplication().getLastUid());
                    resultUrl = urlParser.toStringWithOutEncode();
                } catch (Exception e) {
                    MLog.e(e);
                    e.printStackTrace();
                }
            } else {
                if (url.contains("username")) {
                    try {
                        URLParser urlParser = new URLParser(resultUrl);
                        urlParser.updateParams("username", WebAidlManger.getInterface().getIApplication().getLastUid());
                        resultUrl = urlParser.toStringWithOutEncode();
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                    }

                }
                if (url.contains("token")) {
                    try {
                        URLParser urlParser = new URLParser(resultUrl);
                        urlParser.updateParams("token", WebAidlManger.getInterface().getIApplication().getAccessToken());
                        resultUrl = urlParser.toStringWithOutEncode();
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                    }
                }
            }
            // The contains checks test the incoming url, but replacement works on resultUrl, so
            // the parameter updates made above are kept.
            if (url.contains("$username")) {
                resultUrl = resultUrl.replace("$username", WebAidlManger.getInterface().getIApplication().getLastUid());
            }
            if (url.contains("$mam_token")) {
                resultUrl = resultUrl.replace("$mam_token", WebAidlManger.getInterface().getIApplication().getAccessToken());
            }
            //语言环境替换
            if (url.contains("$language")) {
                // An empty language falls back to "zh", and the value is lowercased, so "EN"
                // becomes "en".
                try {
                    String lang = WebAidlManger.getInterface().getIApplication().getLanguage();
                    if (TextUtils.isEmpty(lang)) {
                        lang = "zh";
                    }
                    resultUrl = resultUrl.replace("$language", lang.toLowerCase());
                } catch (Exception e) {
                    MLog.e(e);
                }
            }

        }
        return resultUrl;
    }

    /**
     * Checks run in order and the first match wins; true means the URL was handled here and the
     * WebView must not load it. Any exception is logged and gives false, so normal loading goes
     * on.
     */
    private boolean overrideUrlLoading(String url) {
        try {
            if (!TextUtils.isEmpty(url)) {
                // The MIME type is worked out up front but used only by the final PDF check.
                String type = WebLinkHelper.INSTANCE.getMimeTypeByUrl(url);
                if (url.toLowerCase().contains("mc_exit")) {
                    getActivity().finish();
                    return true;
                } else if (url.toLowerCase().contains("mc_open_file")) {
                    String tagOpenFile = "mc_open_file";
                    // Takes everything after the marker plus one separator character, e.g.
                    // "x/mc_open_file/docs/a.pdf" gives "docs/a.pdf".
                    String fileUrl = url.substring(url.toLowerCase().indexOf(tagOpenFile) + tagOpenFile.length() + 1);
                    WebAidlManger.getInterface().getIAttachment().downloadFile1(fileUrl);
                    return true;
                } else if (url.toLowerCase().contains("mc_widget_identifier")) { // map模式跳转集成模式
                    // The identifier is read from the URL's extras through the plugin interface,
                    // then WebHelper opens that module.
                    String identifier = new JSONObject(WebAidlManger.getInterface().getIPlugin().getUrlExtras(url)).optString("mc_widget_identifier");
                    WebHelper
                            .intent(getActivity())
                            .identifier(identifier)
                            .from(From.MAIN)
                            .start();
                    return true;

                } else if (url.toLowerCase().contains("com/map/mam/apps/download")) { // 下载链接
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    Uri content_url = Uri.parse(url);
                    intent.setData(content_url);
                    startActivity(intent);
                    return true;
                } else if (url.contains("tel:")) { // 拨打电话功能
                    startActivity(new Intent(Intent.ACTION_DIAL,
                            Uri.parse(url)));
                    return true;
                } else if (url.contains("sms:")) { // 发送短信功能
                    startActivity(new Intent(Intent.ACTION_SENDTO,
                            Uri.parse(url)));
                    return true;
                } else if (url.toLowerCase().startsWith("mcwidgetidentifier:")) { // WebHelper启动应用
                    String[] args = url.split(":");
                    String identifier = null;
                    if (args.length >= 2) {
                        identifier = args[1];
                    }
                    // With no identifier after the colon, false hands the URL back to the WebView.
                    if (TextUtils.isEmpty(identifier)) {
                        return false;
                    }
                    WebHelper
                            .intent(getActivity())
                            .identifier(identifier)
                            .from(From.MAIN)
                            .start();
                    return true;
                } else if (TextUtils.equals(type, "application/pdf")) {
                    // The PDF screen takes a list under "pdfs", so the single URL is wrapped in an
                    // ArrayList.
                    ArrayList<String> pdfUrls = new ArrayList<String>();
                    pdfUrls.add(url);
                    Intent intent = new Intent(getActivity(), PdfDisplayActivity.class);
                    intent.putExtra("pdfs", pdfUrls);
                    startActivityForResult(intent, 1024);
                    return true;
                }
            }
        } catch (Exception e) {
            MLog.e(e);
        }

        return false;
    }


    private class MyWebViewClient extends SystemWebViewClient {
        public MyWebViewClient(SystemWebViewEngine parentEngine) {
            super(parentEngine);
        }

        @Override
        public void onPageFinished(final WebView view, String url) {
            super.onPageFinished(view, url);
            try {
                // Clearing firstLoad on the first finished page stops further lazy loads until
                // resetLoad.
                firstLoad = false;
                // Turns on the image loading that afterViews deferred on pre-19 devices.
                if (webView.getSettings() != null && !webView.getSettings().getLoadsImagesAutomatically()) {
                    webView.getSettings().setLoadsImagesAutomatically(true);
                }
                // Sent after every finished page, not just the first.
                RxBus.Companion.getDefault().post(new RefreshFoundCountEvent());
            } catch (Exception e) {
                MLog.e(e);
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            boolean result = true;
            MLog.i("overrideUrlLoading:" + url);
            try {
                if (!overrideUrlLoading(url)) {
                    String filledUrl = fillInUrl(url);
                    result = super.shouldOverrideUrlLoading(view, filledUrl);
                    if (!result && !TextUtils.equals(filledUrl, url)) {
                        view.loadUrl(filledUrl);
                        result = true;
                    }
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            return result;
        }


    }

    private void finishWeb() {
    }

    @org.greenrobot.eventbus.Subscribe(sticky = true, threadMode = org.greenrobot.eventbus.ThreadMode.MAIN)
    public void onEvent(TitleBarEvent event) {
        if (event.show) {
            mc_common_title_rl.setVisibility(View.VISIBLE);
        } else {
            mc_common_title_rl.setVisibility(View.GONE);
        }
    }

    /**
     * Sets cookies only when the url field points at a vendor host with at least one dot. They
     * are: token, idm_token (empty if the IM lookup fails), and each "name=value" piece of the IM
     * cookie string split on ";". Pieces without "=" are skipped.
     */
    private void setTokenInCookies() {
        try {
            CookieSyncManager.createInstance(getContext());
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            java.net.URL urlM = new java.net.URL(url);
            String host = urlM.getHost();
            if (host != null && host.contains(".") && isVendorHost(url)) {
                // A host with two or more dots is cut from its first dot, e.g. "a.b.c" becomes
                // ".b.c" so the cookie covers sibling subdomains; a host with one dot such as
                // "b.c" is kept whole.
                host = host.indexOf(".") != host.lastIndexOf(".") ? host.substring(host.indexOf("."), host.length()) : host;
                cookieManager.setCookie(host, "token=" + MapSDK.getAccessToken());
                try {
                    cookieManager.setCookie(host, "idm_token=" + MIMClient.getIMUserInfo().getUser().getExtras().getIdmToken().getToken());
                } catch (Exception e) {
                    cookieManager.setCookie(host, "idm_token=");
                    e.printStackTrace();
                }
                try {
                    String[] cookies = MIMClient.getIMUserInfo().getUser().getExtras().getCookies().split(";");
                    for (String cooki : cookies) {
                        if (!TextUtils.isEmpty(cooki) && cooki.contains("=")) {
                            cookieManager.setCookie(host, cooki);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                CookieSyncManager.getInstance().sync();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void loadUrl(String url) {
        // Cookies are set before the load so the first request already carries them.
        setTokenInCookies();
        super.loadUrl(url);
    }

    private class MyWebChromeClient extends SystemWebChromeClient {
        public MyWebChromeClient(SystemWebViewEngine parentEngine) {
            super(parentEngine);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            try {
                finishWeb();
                // At 100 the bar is hidden; below that it is updated and shown again if hidden.
                if (newProgress >= 100) {
                    progress_bar.setVisibility(View.GONE);
                } else {
                    progress_bar.setProgress(newProgress);
                    if (!progress_bar.isShown()) {
                        progress_bar.setVisibility(View.VISIBLE);
                    }
                }
            } catch (Exception e) {
                MLog.e(e);
            }
        }

        @Override
        public void onReceivedTitle(WebView view, String titleWeb) {

        }

        /**
         * Asks for coarse and fine location at runtime and passes the result to the WebView, with
         * retain set to true so the decision is kept for that origin.
         */
        @Override
        public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
            RxPermissionsUtils
                    .request(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
                    .subscribe(new Consumer<Boolean>() {
                        @Override
                        public void accept(Boolean aBoolean) throws Exception {
                            callback.invoke(origin, aBoolean, true);
                        }
                    });

        }
    }


    /**
     * Lets the next visibility change or resume load the page again.
     */
    public void resetLoad() {
        firstLoad = true;
    }

    /**
     * A sticky resume event passes Cordova's resume, with keepRunning, to the web view if it
     * exists.
     */
    @org.greenrobot.eventbus.Subscribe(sticky = true, threadMode = org.greenrobot.eventbus.ThreadMode.MAIN)
    public void onEvent(CordovaResumeEvent event) {
        if (appView != null) {
            appView.handleResume(this.keepRunning);
        }
    }

    @org.greenrobot.eventbus.Subscribe(sticky = true, threadMode = org.greenrobot.eventbus.ThreadMode.MAIN)
    public void onEvent(McLoginEvent event) {
    }
}
