package com.branoro.web.plugin;

import android.content.Context;
import android.os.RemoteException;

import com.branoro.common.sdk.log.MLog;
import com.branoro.map.sdk.plugin.MideaCommonListener;
import com.branoro.web.WebAidlManger;
import com.branoro.web.cb.IShakeCallBack;
import com.branoro.web.cb.IWeChatCallBack;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;

/**
 * The actions every page has: its screen (back, close, title bar, floating button, menu), the
 * extras the app handed to it, the shake sensor, WeChat sharing, and the page's own login,
 * logout and usage events, which the screen (a MideaCommonListener) carries out.
 */
public class MideaCommonPlugin extends CordovaPlugin {

    protected CallbackContext mCallbackContext;
    protected Context context;
    protected MideaCommonListener listener;

    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        super.initialize(cordova, webView);
        if (cordova.getActivity() instanceof MideaCommonListener) {
            listener = (MideaCommonListener) cordova.getActivity();
        }
    }

    /** Keeps the call's context for the answers that come later. */
    protected void init(CallbackContext callbackContext, String action) {
        MLog.i("CordovaPlugin exec action:" + action);
        mCallbackContext = callbackContext;
        context = cordova.getActivity();
    }

    @Override
    public boolean execute(String action, JSONArray args, final CallbackContext callbackContext) throws JSONException {
        init(callbackContext, action);
        try {
            switch (action) {
                case "getExtra":
                    callbackContext.success(new JSONObject(WebAidlManger.getInterface().getIPlugin().getExtra2(args.toString())));
                    return true;
                case "setExtra":
                    WebAidlManger.getInterface().getIPlugin().setExtra(args.optString(0));
                    callbackContext.success();
                    return true;
                case "shakeStart":
                    WebAidlManger.getInterface().getIPlugin().shakeStart(new IShakeCallBack.Stub() {
                        @Override
                        public void OnFinish() {
                            PluginResult result = new PluginResult(PluginResult.Status.OK, "shake");
                            result.setKeepCallback(true);
                            callbackContext.sendPluginResult(result);
                        }
                    });
                    return true;
                case "shakeStop":
                    WebAidlManger.getInterface().getIPlugin().shakeStop();
                    callbackContext.success();
                    return true;
                case "weChatShare":
                    JSONObject share = args.optJSONObject(0) == null ? new JSONObject() : args.optJSONObject(0);
                    WebAidlManger.getInterface().getIPlugin().weChatAction(share.optString("url"), share.optString("title"),
                            share.optString("description"), share.optString("icon"), share.optInt("type"),
                            new IWeChatCallBack.Stub() {
                                @Override
                                public void success() {
                                    callbackContext.success();
                                }

                                @Override
                                public void onError(String message) {
                                    callbackContext.error(message);
                                }
                            });
                    return true;
                default:
                    break;
            }
        } catch (RemoteException e) {
            MLog.e(e);
            callbackContext.error(String.valueOf(e.getMessage()));
            return true;
        }
        if (listener == null) {
            return false;
        }
        switch (action) {
            case "goBack":
                listener.goBack();
                break;
            case "exit":
                listener.exit();
                break;
            case "showTitle":
                listener.showTitle();
                break;
            case "hideTitle":
                listener.hideTitle();
                break;
            case "showFloat":
                listener.showFloat();
                break;
            case "hideFloat":
                listener.hideFloat();
                break;
            case "showMenu":
                listener.showMenu();
                break;
            case "login":
                listener.h5LoginCallBack(args.optString(0));
                break;
            case "logout":
                listener.logout(args.optBoolean(0));
                break;
            case "setFrom":
                listener.setFrom(args.optBoolean(0));
                break;
            case "umengEvent":
                JSONObject event = args.optJSONObject(0) == null ? new JSONObject() : args.optJSONObject(0);
                HashMap<String, String> params = new HashMap<>();
                Iterator<String> names = event.keys();
                while (names.hasNext()) {
                    String name = names.next();
                    params.put(name, event.optString(name));
                }
                listener.umengEvent(params, args.optInt(1));
                break;
            default:
                return false;
        }
        callbackContext.success();
        return true;
    }
}
