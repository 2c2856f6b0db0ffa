/*
 * Wraps an Android WebView that hosts H5 pages. Each constructor stores the context, installs the
 * nested page and chrome clients, and applies settings; the overridden setters reject any other
 * client type. With a CallBackInterface set, tel and mqqwpa links open an external activity, most
 * other URLs are passed to callFunction, and a finish at full progress calls callPageFinish.
 * Settings turn on JavaScript and DOM storage, append a suffix to the user agent, and hold back
 * network images until a page finishes. A JsCallInterface backed by a private preferences file is
 * built and exposed through a getter, but this class does not add it to the page.
 */
package com.branoro.msmartsdk.h5;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.branoro.msmartsdk.b2blibs.common.HelperLog;
import com.branoro.msmartsdk.common.utils.LogUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 自定义WebView,对WebViewClient,WebChromeClient封装
 *
 * 说明：
 *      只接受 MideaWebViewClient 与 MideaWebChromeClient
 */
public class CardWebView extends WebView {
    public static final int TYPE_CARD = 1;//卡片类型
    public static final int TYPE_CARD_CONTROL_PANEL = 2; //卡片类型控制面板上
    public static final int TYPE_GATEWAY = 3; //网关
    public static final int TYPE_GATEWAY_CHILD = 4; //网关子设备
    public static final int TYPE_AUTO = 5; //自动化H5加载
    public static final int TYPE_GJ = 6; //广交比价
    public static final int TYPE_GATEWAY_CHILD_CLICK_PASSWORD = 7;//网关子设备使用说明输入成功连接的输入关联的密码
    public static final int TYPE_AUTO_INFO = 8;//自动化H5加载
    public static final int TYPE_SCENE_INFO = 9;//智能情景详情
    public static final int TYPE_SCENE_ADD = 10;//智能情景添加
    private final String TAG = "CardWebView";

    private JsCallInterface mJsCallInterface;

    /** 监听页面加载时间*/
    private long startTimeMillis = 0;
    private Context mContext;
    /**
     * Null until setCallBackInterface is called; while it is null, every URL loads in the WebView
     * and page finishes are not reported.
     */
    private CallBackInterface callBackInterfaceListener;

    public CardWebView(Context context) {
        super(context);
        mContext = context;
        initUI();
    }
    public CardWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initUI();
    }
    public CardWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        initUI();
    }

    /**
     * Every constructor calls this after mContext is stored, since initSettings reads the cache
     * directory and application info from that context.
     */
    private void initUI() {
        setWebViewClient(new MideaWebViewClient());
        setWebChromeClient(new MideaWebChromeClient());
        initSettings();
    }

    public JsCallInterface getJsCallInterface() {
        return mJsCallInterface;
    }

    /**
     * This overload is picked for arguments typed as the nested client, including the call in
     * initUI. It skips the type check and passes the client straight to WebView.
     */
    public void setWebViewClient(MideaWebViewClient client){
        super.setWebViewClient(client);
    }

    public void setWebChromeClient(MideaWebChromeClient client){
        super.setWebChromeClient(client);
    }

    @Override
    public void setWebViewClient(WebViewClient client){
        // A client passed as a plain WebViewClient lands here; anything that is not a subclass of
        // the nested client throws IllegalArgumentException, so page handling always goes through
        // that subclass.
        if(client instanceof MideaWebViewClient){
            super.setWebViewClient(client);
        }else{
            throw new IllegalArgumentException("please use MideaWebViewClient");
        }
    }

    @Override
    public void setWebChromeClient(WebChromeClient client){
        if(client instanceof MideaWebChromeClient){
            super.setWebChromeClient(client);
        }else{
            throw new IllegalArgumentException("please use MideaWebChromeClient");
        }
    }

    /**
     * 释放
     */
    public void release(){
        // Child views are detached before destroy; the view must not be used after this call.
        removeAllViews();
        destroy();
    }


    /**
     * Being static, this client holds no reference to a view and can be built on its own.
     */
    public static class MideaWebChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view,
                                      int newProgress) {
        }
        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            consoleMessage.message();
            consoleMessage.lineNumber();
            consoleMessage.sourceId();
            consoleMessage.message();
            return super.onConsoleMessage(consoleMessage);
        }

    }

    /**
     * WebViewClient
     */
    public class MideaWebViewClient extends WebViewClient {
        @Override
        public final boolean shouldOverrideUrlLoading(WebView view, String url) {
            if(callBackInterfaceListener != null) {
                if (url.contains("logToIOS")) {
                    return false;
                }
                // The scheme is the text before the first colon, compared without regard to case;
                // a URL with no colon goes straight to the listener.
                if (url.indexOf(":") != -1) {
                    String urlPrefix = url.substring(0, url.indexOf(":"));
                    if (urlPrefix.equalsIgnoreCase("tel")) {
                        // Both schemes return true whether or not the launch throws, for example
                        // when no app handles the link, so the WebView never tries to load them
                        // itself.
                        try {
                            webStartActivity(url);
                            return true;
                        } catch (Exception e) {
                            return true;
                        }
                    } else if (urlPrefix.equalsIgnoreCase("mqqwpa")) {
                        try {
                            webStartActivity(url);
                            return true;
                        } catch (Exception e) {
                            return true;
                        }
                    } else {
                        callBackInterfaceListener.callFunction(url);
                    }
                } else {
                    callBackInterfaceListener.callFunction(url);
                }
            }
            return false;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Stored on the outer view so that onPageFinished can work out the load time; it stays
            // 0 until the first page start, and while it is 0 the timing log is skipped.
            startTimeMillis = System.currentTimeMillis();
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Example: a start at 1000 ms and a finish at 1350 ms logs 350 ms.
            if (startTimeMillis != 0)
                LogUtils.i(TAG, "["+url+"], WebViewLoadTime: "+(System.currentTimeMillis() - startTimeMillis)+" ms");
            super.onPageFinished(view, url);
            LogUtils.d(TAG, "callPageFinish: "+view.getProgress());
            // Lifts the block set in initSettings, so network images load only after a page has
            // finished; once lifted it stays off for later pages.
            getSettings().setBlockNetworkImage(false);
            // The listener is told only when progress reads 100 at this moment; a finish reported
            // at lower progress sends nothing.
            if (callBackInterfaceListener != null && view.getProgress() == 100) {
                callBackInterfaceListener.callPageFinish();
            }
        }

    }

    @SuppressLint({ "JavascriptInterface", "SetJavaScriptEnabled" })
    protected void initSettings() {
        WebSettings webSettings = getSettings();
        // Remote debugging of page contents is turned on only when the app's debuggable flag is
        // set and the API level is 19 or later, where this call exists.
        if (Build.VERSION.SDK_INT >= 19 && isAppDebuggable()) {
            setWebContentsDebuggingEnabled(true);
        }
        // 设置JS
        webSettings.setJavaScriptEnabled(true);

        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

        String ua = webSettings.getUserAgentString();

        // The suffix is added to the default agent that was read just before, not put in its
        // place; the old and new strings are both logged.
        webSettings.setUserAgentString(ua +"; "+"android/meizhih5/0.0.0");

        String userAgentNew = webSettings.getUserAgentString();
        LogUtils.i("User Agent ua:"+ua+" userAgentNew:"+userAgentNew);
        // 设置不支持屏幕缩放
        webSettings.setSupportZoom(false);
        webSettings.setUseWideViewPort(true);
        // 根据WebView的宽度调整网页
        webSettings.setLoadWithOverviewMode(true);

        webSettings.setAllowFileAccess(true);
        // 页面加载完成前不加载网络图片

        webSettings.setBlockNetworkImage(true);
        // 不保存密码
        webSettings.setSavePassword(false);
        // 设置缓存
        webSettings.setAppCacheEnabled(true);
        String appCachePath = mContext.getCacheDir().getAbsolutePath();
        webSettings.setAppCachePath(appCachePath);
        webSettings.setDomStorageEnabled(true);
        // 设置数据库缓存路径
        webSettings.setDatabaseEnabled(true);
        // Before KitKat the database path is set to a private app directory named database; from
        // KitKat on the WebView manages this path and the setter has no effect.
        if (Build.VERSION.SDK_INT<Build.VERSION_CODES.KITKAT) {
            String dbPath = mContext.getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();
            webSettings.setDatabasePath(dbPath);
        }
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            webSettings.setAllowContentAccess(true);
        }

        // Pages loaded from file URLs may not read other file URLs or other origins. These setters
        // exist from API 16, so older devices keep the platform default.
        if (Build.VERSION.SDK_INT >= 16) {
            webSettings.setAllowFileAccessFromFileURLs(false);
            webSettings.setAllowUniversalAccessFromFileURLs(false);
        }

        if (Build.VERSION.SDK_INT >= 19 && isAppDebuggable()) {
            setWebContentsDebuggingEnabled(true);
        }

        // Removing a name that is not registered does nothing, so these three bridge names are
        // removed without checking.
        removeJavascriptInterface("accessibility");
        removeJavascriptInterface("accessibilityTraversal");
        removeJavascriptInterface("searchBoxJavaBridge_");
        // Built last with the same context; it is reachable only through getJsCallInterface.
        mJsCallInterface = new JsCallInterface(mContext);
    }

    /**
     * Returns false when mContext is null; otherwise it tests the debuggable bit in the
     * application flags.
     */
    private boolean isAppDebuggable() {
        return mContext != null
                && (mContext.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }


    //js调用本地接口
    class JsCallInterface {
        /**
         * All methods of this bridge use one private preferences file, so any caller of this
         * bridge sees the keys that any other caller writes.
         */
        private Context mContext;
        //保存信息到sp文件
        private static final String CACHE_FILE_NAME = "web_cache";

        public JsCallInterface(Context context) {
            mContext = context;
        }

        /**
         * 保存键值到文件
         *
         * @param key
         * @param value
         */
        @JavascriptInterface
        public void saveJsData(String key, String value) {
            // A null or empty key or value is logged and ignored, so saving an empty string cannot
            // clear an entry; removeJsData does that.
            if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
                HelperLog.i("save js data err: [%s  %s]", key, value);
                return;
            }
            SharedPreferences sp = mContext.getSharedPreferences(CACHE_FILE_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putString(key, value);
            // apply writes to disk in the background, but the in-memory copy is updated at once,
            // so an immediate getJsData already sees the new value.
            editor.apply();
        }

        @JavascriptInterface
        public String getJsData(String key, String defaultValue) {
            SharedPreferences sp = mContext.getSharedPreferences(CACHE_FILE_NAME, Context.MODE_PRIVATE);
            // A key that is absent returns defaultValue as given.
            return sp.getString(key, defaultValue);
        }

        @JavascriptInterface
        public void removeJsData(String key) {
            // Null or empty keys are logged and skipped, leaving the file unchanged.
            if (TextUtils.isEmpty(key)) {
                HelperLog.i(TAG, "save js data err: null key value!");
                return;
            }
            SharedPreferences sp = mContext.getSharedPreferences(CACHE_FILE_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.remove(key);
            editor.apply();
        }

        @JavascriptInterface
        public Map<String, String> getAllJsData() {
            SharedPreferences sp = mContext.getSharedPreferences(CACHE_FILE_NAME, Context.MODE_PRIVATE);
            Map<String, ?> allDataMap = sp.getAll();
            // Each stored value is turned into text with toString and put into a new map, so
            // changes to the result do not reach the file; an empty file yields an empty map.
            Map<String, String> allDataCopy = new HashMap<>(allDataMap.size());
            for (String key: allDataMap.keySet()) {
                allDataCopy.put(key, allDataMap.get(key).toString());
            }
            return allDataCopy;
        }
    }

    /**
     * Passing null turns URL routing and page-finish callbacks off again.
     */
    public void setCallBackInterface(CallBackInterface callBackInterface) {
        this.callBackInterfaceListener = callBackInterface;
    }




    private void webStartActivity(String url) {
        // Does nothing for a null context or an empty URL. The new-task flag allows starting from
        // a context that is not an activity, and the launched activity is kept out of recents.
        if(mContext != null && !TextUtils.isEmpty(url)) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            mContext.startActivity(intent);
        }
    }

    /**
    * 回调接口——WebViewCallBack回调实现
    *
    */
    public interface CallBackInterface{
        /**
         * callFunction receives each routed URL while the WebView still loads it; callPageFinish
         * fires on each finish that happens at full progress.
         */
        void callFunction(String url);
        void  callPageFinish();
    }
}
