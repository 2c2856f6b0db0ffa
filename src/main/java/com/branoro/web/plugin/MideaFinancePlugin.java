/*
 * Exposes native services to a Cordova web page: execute dispatches on the action string to AES
 * and RSA helpers, shared-preference storage, version and update calls through the AIDL manager,
 * or camera-backed activities. The actions that start an activity (bioassay, bioassayLoginPay,
 * openPayPage, discernIDcard, discernBank) store their callback in mCallbackContext, and
 * onActivityResult later answers that stored callback according to the request code. Camera
 * actions first ask for permission, through requestPermissions or the remote permission service,
 * and start the activity only when it is granted. The nested WToken and LiveDetect classes
 * register on the default EventBus, post an event, and unregister when an event reaches them.
 */
package com.branoro.web.plugin;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;

import com.drarezo.http.result.Result;
import com.branoro.IApplication;
import com.branoro.common.sdk.log.MLog;
import com.branoro.common.sdk.util.IOUtils;
import com.branoro.common.sdk.util.URL;
import com.branoro.commonui.event.FinanceEvent;
import com.branoro.commonui.event.WTokenEvent;
import com.branoro.commonui.event.WTokenStartEvent;
import com.branoro.commonui.model.H5WalletInfo;
import com.branoro.commonui.type.From;
import com.branoro.commonui.util.WebHelper;
import com.branoro.map.sdk.MapSDK;
import com.branoro.map.sdk.model.VersionInfo;
import com.branoro.map.sdk.rest.result.CheckUpdate;
import com.branoro.map.sdk.rest.result.MapObserver;
import com.branoro.web.ICountly;
import com.branoro.web.WebAidlManger;
import com.branoro.web.cb.IPermissionCallback;
import com.branoro.web.finace.utils.AESCoderUtil;
import com.branoro.web.finace.utils.RSACoderUtil;
import com.branoro.wrap.R;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.Iterator;
import java.util.Random;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MideaFinancePlugin extends CordovaPlugin {

    /**
     * Request code shared by both live-detection actions; the card-recognition activities use the
     * literal codes 101 and 102 instead.
     */
    private static final int START_LIVEDETECT = 100;
    private static final int OPENPAYPAGE = 110;
    /**
     * Shared between execute and onActivityResult. Only the five activity-starting actions
     * overwrite it, so a second such call made before the first returns replaces the earlier
     * callback, and the result goes to the newest request.
     */
    private CallbackContext mCallbackContext;


    /**
     * Returns true for every recognised action, even when the reply is sent later or as an error.
     * Returns false otherwise, which tells Cordova the action is unknown. Most replies go through
     * callbackContext during this call, but the update check and the activity actions reply
     * asynchronously.
     */
    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {

        // Saved before dispatch because these actions answer from onActivityResult rather than
        // during this call.
        if ("bioassay".equals(action) || "bioassayLoginPay".equals(action) || "openPayPage".equals(action)
                || "discernIDcard".equals(action) || "discernBank".equals(action)) {
            mCallbackContext = callbackContext;
        }

        /**
         * 移动金融AES加密
         */
        if(TextUtils.equals(action,"AESEncrypt")) {
            // Each crypto action reads an object at args[0] with string fields. If args[0] is not
            // an object, jsonObject is null, and the exception thrown on first use is reported as
            // an error with an empty message.
            try {
                JSONObject jsonObject = args.optJSONObject(0);
                String keyS = jsonObject.optString("key");
                String ivS = jsonObject.optString("iv");
                String dataS = jsonObject.optString("data");
                // Any exception thrown while encrypting, for example from a malformed key or iv,
                // ends in callbackContext.error with an empty message.
                String s = AESCoderUtil.encrypt(keyS, ivS, dataS);
                callbackContext.success(s);
            } catch (Exception e) {
                e.printStackTrace();
                callbackContext.error("");
            }
            return true;
        } else

        /**
         * 移动金融AES解密
         */
        if(TextUtils.equals(action,"AESDecrypt")) {
            try {
                JSONObject jsonObject = args.optJSONObject(0);
                String keyS = jsonObject.optString("key");
                String ivS = jsonObject.optString("iv");
                String dataS = jsonObject.optString("data");
                String s = AESCoderUtil.decrypt(keyS, ivS, dataS);
                callbackContext.success(s);
            } catch (Exception e) {
                e.printStackTrace();
                callbackContext.error("");
            }
            return true;
        } else

        /**
         * 移动金融RSA加密
         */
        if(TextUtils.equals(action,"RSAEncrypt")) {
            try {
                JSONObject jsonObject = args.optJSONObject(0);
                // The key is not taken from the page. getRSAPublicKey picks one of two built-in
                // keys by isDebugMode, so only data is read from args.
                String publicKey = getRSAPublicKey();
                String data = jsonObject.optString("data");
                String s = RSACoderUtil.encryptByPublicKey(publicKey, data);
                callbackContext.success(s);
            } catch (Exception e) {
                e.printStackTrace();
                callbackContext.error("");
            }
            return true;
        } else

        /**
         * 移动金融RSA解密
         */
        if(TextUtils.equals(action,"RSADecrypt")) {
            try {
                JSONObject jsonObject = args.optJSONObject(0);
                String publicKey = getRSAPublicKey();
                String data = jsonObject.optString("data");
                // Decryption uses the same built-in public key as RSAEncrypt.
                String s = RSACoderUtil.decryptByPublicKey(publicKey, data);
                callbackContext.success(s);
            } catch (Exception e) {
                e.printStackTrace();
                callbackContext.error("");
            }
            return true;
        } else

        /**
         * 获取移动金融SecurityKeyURL
         */
        if(TextUtils.equals(action,"getSecurityKeyUrl")) {
            try {
                JSONObject jsonObject = args.optJSONObject(0);
                String baseUrl = jsonObject.optString("baseUrl");
                String keyGroup = jsonObject.optString("keygroup");
                String keyVersion = jsonObject.optString("keyversion");
                // Group and version are fixed values chosen by isDebugMode. They are sent together
                // with the page's own keygroup and keyversion.
                String asymmkeygroup = isDebugMode()?"10001":"100000";
                String asymmkeyversion = isDebugMode()?"1467264864886":"1470624475451";
                String asymmkeypublickey = getRSAPublicKey();
                // source is sent in the clear, and its RSA-encrypted form is sent next to it as
                // signature.
                String source= getRandomSource();
                String signature = RSACoderUtil.encryptByPublicKey(asymmkeypublickey,source);

                StringBuffer sb = new StringBuffer();
                sb.append(baseUrl);
                sb.append("?asymmkeygroup="+asymmkeygroup);
                sb.append("&asymmkeyversion="+asymmkeyversion);
                sb.append("&source="+source);
                // Only signature is passed through URLEncoder. source holds only digits and
                // lowercase letters, and the other values are appended as given. For example,
                // baseUrl b, keygroup g and keyversion v give
                // b?asymmkeygroup=…&asymmkeyversion=…&source=…&signature=…&keygroup=g&keyversion=v.
                sb.append("&signature="+ URLEncoder.encode(signature,"UTF-8"));
                sb.append("&keygroup="+keyGroup);
                sb.append("&keyversion="+keyVersion);
                callbackContext.success(sb.toString());
            } catch (Exception e) {
                e.printStackTrace();
                callbackContext.error("");
            }
            return true;
        }  else

        /**
         * saveJson
         */
        if(TextUtils.equals(action,"saveJson")) {
            try {
                // args[0] is the key and args[1] the value. optString turns a missing entry into
                // an empty string rather than an error.
                String key = args.optString(0);
                String value = args.optString(1);
                Context context = cordova.getActivity().getBaseContext();
                // saveJson and getJson both use the preference file named after the package,
                // opened in private mode (0), so values written by one are read by the other.
                SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), 0);
                prefs.edit().putString(key, value).apply();
                callbackContext.success();
            } catch (Exception e) {
                e.printStackTrace();
                callbackContext.error("");
            }
            return true;
        }  else

         /**
         * getJson
         */
         if(TextUtils.equals(action,"getJson")) {
            try {
                String key = args.optString(0);
                Context context = cordova.getActivity().getBaseContext();
                SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), 0);
                // A key that was never saved yields an empty string, which is still reported as
                // success.
                String value = prefs.getString(key, "");
                callbackContext.success(value);
            } catch (Exception e) {
                e.printStackTrace();
                callbackContext.error("");
            }
            return true;
         }  else

        /**
         * 获取版本信息
         */
        if(TextUtils.equals(action,"getVersionInfo")) {
            try {
                // The application interface is reached through the AIDL manager. A RemoteException
                // or any other failure becomes an empty error.
                IApplication interfaceBase = WebAidlManger.getInterface().getIApplication();
                VersionInfo versionInfo = interfaceBase.getVersionInfo();

                JSONObject jsonObject = new JSONObject();
                jsonObject.put("curBuild", interfaceBase.getAppBuild());
                jsonObject.put("curVersion", interfaceBase.getAppVersion());

                // newVersion and newBuild are added only when a newer version is known. Otherwise
                // the page receives just curBuild and curVersion.
                if (versionInfo != null && versionInfo.hasNewVersion()) {
                    jsonObject.put("newVersion", versionInfo.getVersion());
                    jsonObject.put("newBuild", versionInfo.getBuildNo());
                }

                callbackContext.success(jsonObject);
            }catch (Exception e){
                e.printStackTrace();
                callbackContext.error("");
            }
            return true;
        } else

        /**
         * 获取最新App版本信息
         */
        if(TextUtils.equals(action,"getLatestAppVersion")){

                // The update check runs on an IO thread and its answer is delivered on the main
                // thread. execute returns true at once, and the callback is completed later.
                MapSDK.provideMapRestClient(cordova.getActivity())
                        .checkUpdate()
                        .subscribeOn(Schedulers.io())
                        .filter(new Predicate<Result<CheckUpdate>>() {
                            @Override
                            public boolean test(Result<CheckUpdate> result) throws Exception {
                                // A null result, an unsuccessful result or missing data fails the
                                // call here. Because the filter then returns false, the item is
                                // dropped and onSuccess never sees it.
                                boolean ok = result != null && result.isSuccess() && result.getData() != null;
                                if (!ok) {
                                    callbackContext.error("");
                                }
                                return ok;
                            }
                        })
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new MapObserver<Result<CheckUpdate>>() {
                            @Override
                            public void onSuccess(Result<CheckUpdate> checkUpdateResult) throws Exception {
                                try {
                                    IApplication interfaceBase = WebAidlManger.getInterface().getIApplication();
                                    VersionInfo versionInfo = checkUpdateResult.getData().getLatestVersion();

                                    JSONObject jsonObject = new JSONObject();

                                    // When no newer version is reported, the installed version and
                                    // build are returned under the same keys, so on this path the
                                    // page always gets latestVersion and latestBuildNo.
                                    if (versionInfo != null && versionInfo.hasNewVersion()) {
                                        jsonObject.put("latestVersion", versionInfo.getVersion());
                                        jsonObject.put("latestBuildNo", versionInfo.getBuildNo());
                                    } else {
                                        jsonObject.put("latestVersion", interfaceBase.getAppVersion());
                                        jsonObject.put("latestBuildNo", interfaceBase.getAppBuild());
                                    }

                                    callbackContext.success(jsonObject);
                                }catch (Exception e){
                                    e.printStackTrace();
                                    // Unlike the other branches, this one passes the exception
                                    // message to the page.
                                    callbackContext.error(e.getMessage());
                                }
                            }

                            @Override
                            public void onFailed(Throwable e) {
                                MLog.e(e);
                                callbackContext.error("");
                            }
                        });
            return true;
        } else
        /**
         * updateapp
         */
        if(TextUtils.equals(action,"getUpdateAppTask") || TextUtils.equals(action,"updateApp")) {
            try {
                IApplication interfaceBase = WebAidlManger.getInterface().getIApplication();
                // Both action names post the same update event and report success at once, without
                // waiting for the update itself.
                interfaceBase.postUpdateAppEvent();
                callbackContext.success();
            }catch (Exception e){
                e.printStackTrace();
                callbackContext.error("");
            }
            return true;
        }
        /**
         * 行为数据上报
         */
        else if (TextUtils.equals(action, "uploadUserActionData")) {
            try {
                // The raw string at args[0] is forwarded unchanged. Only RemoteException is caught
                // in this branch.
                ICountly interfaceBase = WebAidlManger.getInterface().getICountly();
                String paramData = args.optString(0);
                interfaceBase.h5ExtraAction(paramData);
                callbackContext.success();
            }catch (RemoteException e){
                e.printStackTrace();
                callbackContext.error("report h5action error");
            }
            return true;
        }
        //金融 活体验证
        else if ("bioassay".equals(action)) {
            // Camera permission is requested first. The live-detection activity starts only if
            // permission is granted, and its outcome arrives in onActivityResult under
            // START_LIVEDETECT. A refusal is answered here through the same callback object that
            // was saved in mCallbackContext.
            requestPermissions(new String[]{Manifest.permission.CAMERA}, new RequestPermissionsCallback() {
                @Override
                public void onResult(Boolean accept) {
                    if (accept) {
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        // The settings travel as a bundle under comprehensive_set; this action
                        // only turns sound off.
                        bundle.putBoolean("openSound", false);
                        intent.putExtra("comprehensive_set", bundle);
                        ComponentName componentName = new ComponentName(cordova.getActivity(), "com.livedetect.LiveDetectActivity");//活体检测Activity的包路径
                        intent.setComponent(componentName);
                        cordova.startActivityForResult(MideaFinancePlugin.this, intent, START_LIVEDETECT);
                    } else {
                        callbackContext.error(cordova.getActivity().getString(R.string.permission_camera_failed));
                    }
                }
            });
            return true;
        }
        //金融 支付    登录验证
        else if ("bioassayLoginPay".equals(action)) {
            try {
                // Unlike bioassay, permission is requested through the remote permission service,
                // whose callback is an AIDL stub.
                WebAidlManger.getInterface().getIPermissions().request(new String[]{Manifest.permission.CAMERA}, new IPermissionCallback.Stub() {
                    @Override
                    public void onResult(final boolean isPass) throws RemoteException {
                        if (isPass) {
                            Intent intent = new Intent();
                            Bundle b = new Bundle();
                            // Besides turning sound off, this variant enables random actions and
                            // passes the actions, action count and per-action time strings as
                            // given to the same activity.
                            b.putBoolean("isRandomable", true);
                            b.putString("actions", "09");
                            b.putString("selectActionsNum", "1");
                            b.putString("singleActionDectTime", "5");
                            b.putBoolean("openSound", false);
                            intent.putExtra("comprehensive_set", b);
                            ComponentName componentName = new ComponentName(cordova.getActivity(), "com.livedetect.LiveDetectActivity");//活体检测Activity的包路径
                            intent.setComponent(componentName);
                            cordova.startActivityForResult(MideaFinancePlugin.this, intent, START_LIVEDETECT);
                        } else {
                            callbackContext.error(cordova.getActivity().getString(R.string.permission_camera_failed));
                        }
                    }
                });
            } catch (RemoteException e) {
                e.printStackTrace();
                callbackContext.error("");
            }
            return true;
        }
        //金融 支付
        else if (TextUtils.equals("openPayPage", action)) {
            // With no arguments, no page is opened and execute just returns true.
            if (args != null && args.length() > 0) {
                JSONObject param = args.optJSONObject(0);
                H5WalletInfo h5WalletInfo = new H5WalletInfo();
                h5WalletInfo.setUrl(param.optString("url"));
                h5WalletInfo.setMethod(param.optString("method"));
                try {
                    // params is a JSON object supplied as a string. Each non-empty key with a
                    // non-empty value becomes key=encodedValue, and the pairs are joined by &. For
                    // example, {"a":"1 2","b":""} yields a=1+2.
                    String params = param.optString("params");
                    if (h5WalletInfo.getMethod() != null && !TextUtils.isEmpty(params)) {
                        StringBuilder req = new StringBuilder();

                        JSONObject jsonObject = new JSONObject(params);

                        Iterator iterator = jsonObject.keys();
                        while (iterator.hasNext()) {
                            String key = (String) iterator.next();
                            if (TextUtils.isEmpty(key)) {
                                continue;
                            }
                            String value = jsonObject.optString(key);
                            if (!TextUtils.isEmpty(value)) {
                                req.append(key).append("=").append(URLEncoder.encode(value, "UTF-8")).append("&");
                            }
                        }
                        // Drops the trailing &. When there are no usable pairs, sb is empty.
                        String sb = req.length() > 0 ? req.substring(0, req.length() - 1) : "";

                        // The method is compared case-insensitively. For post, the query becomes
                        // the body params; for get, it is appended after a ?; any other method
                        // leaves url and params unchanged.
                        if (TextUtils.equals(h5WalletInfo.getMethod().toLowerCase(), "post")) {
                            h5WalletInfo.setParams(sb);
                        } else if (TextUtils.equals(h5WalletInfo.getMethod().toLowerCase(), "get")) {
                            h5WalletInfo.setUrl(h5WalletInfo.getUrl() + "?" + sb);
                        }
                    }
                } catch (Exception e) {
                    // Because the page is started in finally, a params string that is not valid
                    // JSON is only logged, and the wallet page still opens with the url as given.
                    MLog.e(e);
                } finally {
                    Intent intent = WebHelper.intent(cordova.getActivity()).from(From.WEB_WALLET).h5WalletInfo(h5WalletInfo).title(null).get();
                    // The returned address is handled in onActivityResult under OPENPAYPAGE.
                    cordova.startActivityForResult(this, intent, OPENPAYPAGE);
                }
            }
            return true;
        }
        else if (TextUtils.equals("discernIDcard", action)){
            // ID-card recognition uses the same permission flow as bioassay and reports through
            // request code 101.
            requestPermissions(new String[]{Manifest.permission.CAMERA}, new RequestPermissionsCallback() {
                @Override
                public void onResult(Boolean accept) {
                    if (accept){
                        Intent intent = new Intent();
                        ComponentName componentName = new ComponentName(cordova.getActivity(), "com.branoro.web.finace.identification.IdCardActivity");
                        intent.setComponent(componentName);
                        cordova.startActivityForResult(MideaFinancePlugin.this, intent, 101);
                    }else {
                        callbackContext.error(cordova.getActivity().getString(R.string.permission_camera_failed));
                    }
                }
            });
            return true;
        }else if (TextUtils.equals("discernBank", action)){
            // Bank-card recognition mirrors the ID-card branch but uses request code 102.
            requestPermissions(new String[]{Manifest.permission.CAMERA}, new RequestPermissionsCallback() {
                @Override
                public void onResult(Boolean accept) {
                    if (accept){
                        Intent intent = new Intent();
                        ComponentName componentName = new ComponentName(cordova.getActivity(), "com.branoro.web.finace.identification.BankMainActivity");
                        intent.setComponent(componentName);
                        cordova.startActivityForResult(MideaFinancePlugin.this, intent, 102);
                    }else {
                        callbackContext.error(cordova.getActivity().getString(R.string.permission_camera_failed));
                    }
                }
            });
            return true;
        }else if (TextUtils.equals("userLogin", action)) {
            //金融单点登录
            new WToken(callbackContext);
            // The WToken instance stays reachable through its EventBus registration and answers
            // the callback when a WTokenEvent arrives.
            return true;
        }
        // Unknown actions return false so that Cordova reports them as unhandled.
        return false;
    }

    /**
     * Receives the permission outcome from requestPermissions. Callers test the Boolean directly
     * in an if statement.
     */
    interface RequestPermissionsCallback {
        void onResult(Boolean accept);
    }

    /**
     * The RxPermissions instance is built and subscribed on the UI thread through runOnUiThread.
     * RxPermissions emits a single combined result that is true only if all requested permissions
     * are granted. If the request fails, the throwable is only logged and callback is not called.
     */
    private void requestPermissions(final String[] permissions, final RequestPermissionsCallback callback) {
        cordova.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                RxPermissions rxPermissions = new RxPermissions(cordova.getActivity());
                rxPermissions.request(permissions)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<Boolean>() {
                            @Override
                            public void accept(Boolean accept) throws Exception {
                                if (callback != null) {
                                    callback.onResult(accept);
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
     * Debug mode is inferred from the package name containing .test. It selects the RSA key and
     * the asymmetric key group and version.
     */
    private boolean isDebugMode(){
        return cordova.getActivity().getPackageName().contains(".test");
    }

    /**
     * Returns one of two built-in Base64 public keys, chosen by isDebugMode. Both RSA actions and
     * getSecurityKeyUrl use it.
     */
    private String getRSAPublicKey() {
        String str = isDebugMode()?"MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCc3gv4N+wMpVNZDsFeAsIrFGrPL6p5HVN+8fHiB+Oq6sVT5czvwPLPTgA2VR7dFBg3ngSmlZrfoz5X9jPnblqJ2pDQEkNjqDpXLP6hpBV4zJg7dgBe4LFE92akbeKOvXaEcE2su+1tddDMxSi97oyjJapZB1st8EYorbjjnNhTWwIDAQAB"
                :"MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCoQVGC10RGfxeIUiadDzT6+2ueqOGbbSt4pM4VJzfTxuPTFlSI+8EbB5suqIDan73pJ4fDa3gyYCx4VM5VYYKhyGlNbFEeUhPbJVeUHUAN48XF0LaC318GmiEfgIgLeuk/N3fRXCE5o3sxkXEOuhLYH1+ljV/wfvN8JR4rAZHLqwIDAQAB";

            return str;
    }

    /**
     * Appends the current time in milliseconds, then three characters drawn with SecureRandom from
     * the 26 lowercase letters and 10 digits. For example, a time T with draws 10, 30 and 23 gives
     * T followed by k4x, because index 30 falls at position 4 within the digits.
     */
    private static String getRandomSource() {
        String str = "abcdefghijklmnopqrstuvwxyz0123456789";
        Random random = new SecureRandom();
        StringBuffer sb = new StringBuffer();
        sb.append(System.currentTimeMillis());
        for (int i = 0; i < 3; i++) {
            int number = random.nextInt(36);
            sb.append(str.charAt(number));
        }
        return sb.toString();
    }

    /**
     * Routes by request code to the callback that execute saved. OPENPAYPAGE, 101 and 102 are
     * handled whenever they arrive, while the live-detection branch also requires a saved
     * callback.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {

        /*
             活体检测比对
        */

        if (requestCode == START_LIVEDETECT && mCallbackContext != null) {
            // Any result other than RESULT_OK, including cancellation, is reported as a JSON error
            // with isSuccess false and errCode 1.
            switch (resultCode) {
                case Activity.RESULT_OK:
                    // FinanceEvent.handleResult turns the returned intent into the success
                    // payload.
                    mCallbackContext.success(FinanceEvent.handleResult(intent));
                    break;
                default:
                    JSONObject object = new JSONObject();
                    try {
                        object.put("isSuccess", false);
                        object.put("message", "检测失败");
                        object.put("errCode", 1);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    mCallbackContext.error(object.toString());
                    break;
            }

            // After either outcome, a LiveDetect is created, which registers on EventBus and posts
            // a FinanceEvent.
            new LiveDetect();

        } else if (requestCode == OPENPAYPAGE) {
            switch (resultCode) {
                case Activity.RESULT_OK:
                    if (intent != null) {
                        // The address comes back in the retrun_url extra. A missing or empty
                        // value, a null intent and any other result code all report the same
                        // failure.
                        String returnUrl = intent.getStringExtra("retrun_url");
                        if (TextUtils.isEmpty(returnUrl)) {
                            mCallbackContext.error("获取失败");
                        } else {
                            mCallbackContext.success(returnUrl);
                        }
                    } else {
                        mCallbackContext.error("获取失败");
                    }
                    break;
                default:
                    mCallbackContext.error("获取失败");
                    break;
            }
        }else if (requestCode == 101){
            try {
                // The recognition activity leaves its result in a file under the cache path. The
                // file is read in full, sent as success, and then deleted so that a later scan
                // does not return the previous result.
                File file = new File(URL.CACHE_PATH + File.separator + "EXIDCardResult");
                mCallbackContext.success(readFile(file));
                file.delete();
            }catch (Exception e){
                MLog.e(e);
                mCallbackContext.error("识别错误");
            }
        }else if (requestCode == 102){
            try {
                // Same handling as the ID-card branch, but with the file that holds the bank-card
                // result.
                File file = new File(URL.CACHE_PATH + File.separator + "EXBankCardInfo");
                mCallbackContext.success(readFile(file));
                file.delete();
            }catch (Exception e){
                MLog.e(e);
                mCallbackContext.error("识别错误");
            }

        }
    }

    /**
     * Joins all lines with their line breaks removed, so multi-line content becomes one string. If
     * the file cannot be opened, the exception is only logged.
     */
    public String readFile(File file) {
        StringBuffer sb = new StringBuffer();
        String str ;
        BufferedReader br = null;
        try {
            br = new BufferedReader(new FileReader(file));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        try {
            // 一次从文件读取一行数据
            while ( (str = br.readLine()) != null) {
                sb.append(str);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            IOUtils.closeQuietly(br);
        }
        return sb.toString();
    }

    /**
     * 发送金融单点请求
     */
    public static class WToken {

        /**
         * Held until the first WTokenEvent arrives, then cleared.
         */
        private CallbackContext callbackContext;

        public WToken(CallbackContext callbackContext) {
            // Registers before posting WTokenStartEvent so that a reply posted on the bus in
            // direct response is not missed. The instance also receives its own start event.
            EventBus.getDefault().register(this);
            this.callbackContext = callbackContext;
            EventBus.getDefault().post(new WTokenStartEvent());
        }

        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onEvent(WTokenEvent event) {
            // Answers with the token once and unregisters, so later WTokenEvents no longer reach
            // this instance.
            callbackContext.success(event.getToken());
            callbackContext = null;
            EventBus.getDefault().unregister(this);
        }

        /**
         * Receives the WTokenStartEvent this instance posts itself and does nothing with it.
         */
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onEvent(WTokenStartEvent event) {
        }

    }

    /**
     * 发送活体检测请求
     */
    public static class LiveDetect {
        public LiveDetect() {
            // Registers before posting, so this instance receives its own FinanceEvent. When the
            // post happens on the main thread, as it does from onActivityResult, delivery is
            // immediate.
            EventBus.getDefault().register(this);
            EventBus.getDefault().post(new FinanceEvent());
        }

        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onEvent(FinanceEvent financeEvent) {
            // Unregisters on the first FinanceEvent, so each LiveDetect handles exactly one event.
            EventBus.getDefault().unregister(this);
        }
    }
}
