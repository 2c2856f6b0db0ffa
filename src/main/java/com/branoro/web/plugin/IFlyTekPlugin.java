/*
 * Forwards start, stop and cancel speech requests from the web page to the host's plugin interface
 * and streams the results back. Start first asks for the audio-recording permission on the UI
 * thread, then sends the two timing options. The remote side reports through iFlyTekCallBack,
 * which writes only to the static startContext. Stop and cancel answer their own callbacks at
 * once, while the final outcome of a session still arrives on the start callback.
 */
package com.branoro.web.plugin;

import android.Manifest;
import android.os.RemoteException;

import com.branoro.common.sdk.log.MLog;
import com.branoro.web.WebAidlManger;
import com.branoro.web.cb.IFlyTekCallBack;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IFlyTekPlugin extends CordovaPlugin {

    public static final String ACTION_START = "speakStart";
    public static final String ACTION_STOP = "speakStop";
    public static final String ACTION_CANCEL = "speakCancel";

    /**
     * Static, so shared by every instance: a new start replaces the callback that receives results
     * from the remote side.
     */
    private static CallbackContext startContext;
    private static CallbackContext stopContext;
    private static CallbackContext cancelContext;
    @Override
    public boolean execute(String action, final JSONArray data, CallbackContext callbackContext) throws JSONException {
        switch (action) {
            case ACTION_START: { //开始讯飞语音听写
                // Saved before the permission prompt so that results arriving later can still find
                // it.
                startContext  = callbackContext;
                requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, new RequestPermissionsCallback() {
                    @Override
                    public void onResult(Boolean result) {
                        // When permission is denied nothing is sent, and the start callback gets
                        // no reply.
                        if (result) {
                            int vadBos = 0;
                            int radEos = 0;
                            try {
                                JSONObject jsonObject = data.getJSONObject(0);
                                vadBos = jsonObject.getInt("vadBos");
                                radEos = jsonObject.getInt("radEos");
                                WebAidlManger.getInterface().getIPlugin().speakAction(ACTION_START,vadBos+"",radEos+"",iFlyTekCallBack);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            try {
                                // Values of zero or below go out as empty strings, including the
                                // zeros left when the options object or its keys were missing. For
                                // example, vadBos 3000 gives "3000" and 0 gives "".
                                String vadBosStr = vadBos<=0?"":vadBos+"";
                                String radEosStr = radEos<=0?"":radEos+"";

                                WebAidlManger.getInterface().getIPlugin().speakAction(ACTION_START,vadBosStr,radEosStr,iFlyTekCallBack);
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
                break;
            }
            case ACTION_STOP: { //停止讯飞语音听写
                stopContext = callbackContext;
                try {
                    WebAidlManger.getInterface().getIPlugin().speakAction(ACTION_STOP,"","",iFlyTekCallBack);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                // Success is sent whether or not the remote call failed; the session's final
                // result goes to the start callback.
                stopContext.success();
                break;
            }
            case ACTION_CANCEL: { //取消讯飞语音听写
                cancelContext = callbackContext;
                try {
                    WebAidlManger.getInterface().getIPlugin().speakAction(ACTION_CANCEL,"","",iFlyTekCallBack);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                cancelContext.success();
                break;
            }
            default:
                return super.execute(action, data, callbackContext);
        }
        return true;
    }

    /**
     * 接受讯飞语音插件回调
     */
    private IFlyTekCallBack.Stub iFlyTekCallBack = new IFlyTekCallBack.Stub() {

        // Called repeatedly with partial text; keepCallback leaves the start callback open for
        // further results.
        @Override
        public void getResult(String resultBuffer) throws RemoteException {
            PluginResult mPlugin = new PluginResult(PluginResult.Status.OK, resultBuffer);
            mPlugin.setKeepCallback(true);
            if(startContext!=null) {
                startContext.sendPluginResult(mPlugin);
            }
        }

        @Override
        public void onError(String message) throws RemoteException {
            // An error, like completion below, closes the start callback because neither one keeps
            // it open.
            if(startContext!=null) startContext.error(message);
        }

        @Override
        public void onComplete() throws RemoteException {
            // Completion is signalled as a success whose payload is the stop action name.
            if(startContext!=null) startContext.success(ACTION_STOP);
        }
    };

    /**
     * The permission request is made on the UI thread. The callback receives true only if every
     * requested permission is granted, and a stream error is only logged, without calling the
     * callback.
     */
    private void requestPermissions(final String[] permission, final RequestPermissionsCallback callback) {
        cordova.getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                new RxPermissions(cordova.getActivity()).request(permission)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<Boolean>() {
                            @Override
                            public void accept(Boolean granted) throws Exception {
                                if(callback != null) {
                                    callback.onResult(granted);
                                }
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                MLog.e(throwable);
                            }
                        });
            }
        });
    }

    /**
     * Receives the grant outcome from requestPermissions.
     */
    interface RequestPermissionsCallback {
        void onResult(Boolean res);
    }
}
