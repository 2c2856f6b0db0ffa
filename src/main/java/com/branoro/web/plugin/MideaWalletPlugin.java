/*
 * A Cordova plugin for wallet and payment actions called from web pages; several actions answer
 * only with an error. Pending callbacks live in static fields, so one execute call (or an event)
 * can complete a callback stored by another call, even on another plugin instance. openH5Wallet
 * and payEcardWithOrderInfo store openH5WalletContext, which h5WalletResult completes. payEcard
 * sets the Ecard channel and stores payEcardContext, which payResult completes; payResult then
 * clears the channel. wechatPay stores wechatPayContext, which is completed when an
 * AidlWXPayResultEvent arrives through EventBus.
 */
package com.branoro.web.plugin;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.RemoteException;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.branoro.IApplication;
import com.branoro.bean.WalletNewBean;
import com.branoro.common.sdk.log.MLog;
import com.branoro.commonui.event.WalletPayResultEvent;
import com.branoro.commonui.model.H5WalletInfo;
import com.branoro.commonui.type.From;
import com.branoro.commonui.util.WebHelper;
import com.branoro.events.AidlWXPayResultEvent;
import com.branoro.map.sdk.model.MapUserInfo;
import com.branoro.map.sdk.plugin.MideaCommonListener;
import com.branoro.type.PayChannelType;
import com.branoro.utils.AppUtil;
import com.branoro.web.IWallet;
import com.branoro.web.WebAidlManger;

import io.reactivex.Observable;
import io.reactivex.functions.Action;

import java.net.URLEncoder;
import java.util.Iterator;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MideaWalletPlugin extends CordovaPlugin {

    /**
     * Request code 0, matched in onActivityResult to forward a transfer result.
     */
    private static final int FLAG_REQUEST_CODE_TRANSFER = 0x0;
    /**
     * Static callback slots, shared across all instances. Each holds a single pending request, and
     * a new request overwrites the earlier one.
     */
    private static CallbackContext payEcardContext;
    private static CallbackContext wechatPayContext;
    private static CallbackContext openH5WalletContext;

    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        super.initialize(cordova, webView);
        // Registration lets onEvent receive AidlWXPayResultEvent; it is undone in onDestroy.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        Activity activity = this.cordova.getActivity();
        Context context = activity.getBaseContext();

        // Each of these answers with an error and returns true, so Cordova treats the action as
        // handled instead of reporting it as unknown.
        if (TextUtils.equals(action, "balance")) {
            callbackContext.error("美信4.0不支持该H5插件接口");
            return true;
        }
        if (TextUtils.equals(action, "ecardBalance")) {
            callbackContext.error("美信4.0不支持该H5插件接口");
            return true;
        }
        if (TextUtils.equals(action, "commonTrade")) {
            callbackContext.error("美信4.0不支持该H5插件接口");
            return true;
        }
        if (TextUtils.equals(action, "ecardPage")) {
            callbackContext.error("美信4.0不支持该H5插件接口");
            return true;
        }
        if (TextUtils.equals(action, "luckyMoneyPage")) {
            callbackContext.error("美信4.0不支持该H5插件接口");
            return true;
        }
        if (action.equals("openH5Wallet")) {
            if (args != null && args.length() > 0) {
                JSONObject jsonObject = args.optJSONObject(0);
                H5WalletInfo h5WalletInfo = new H5WalletInfo();
                // optString gives "" for missing keys, so url and method are never null here.
                h5WalletInfo.setUrl(jsonObject.optString("url"));
                h5WalletInfo.setMethod(jsonObject.optString("method"));

                try {
                    String params = jsonObject.optString("params");
                    //只支持get和post
                    if (h5WalletInfo.getMethod() != null && !TextUtils.isEmpty(params)) {
                        StringBuilder query = new StringBuilder();
                        JSONObject jsonObjectWithoutPassword = new JSONObject(params);
                        Iterator<String> iter = jsonObjectWithoutPassword.keys();
                        while (iter.hasNext()) {
                            String key = iter.next();
                            if(!TextUtils.isEmpty(key)){
                                String value = jsonObjectWithoutPassword.optString(key);
                                if(!TextUtils.isEmpty(value))
                                     query.append(key).append("=").append(URLEncoder.encode(value, "UTF-8")).append("&");
                            }
                        }
                        params = query.length() > 0 ? query.substring(0,query.length() - 1) : "";

                        if (TextUtils.equals(h5WalletInfo.getMethod().toLowerCase(), "post"))
                            h5WalletInfo.setParams(params);
                        else if (TextUtils.equals(h5WalletInfo.getMethod().toLowerCase(), "get"))
                            h5WalletInfo.setUrl(h5WalletInfo.getUrl() + "?" + params);
                    }

                } catch (Exception e) {
                    MLog.e(e);
                }

                // Stored so a later h5WalletResult call can answer this opener.
                openH5WalletContext = callbackContext;
                WebHelper.intent(context).h5WalletInfo(h5WalletInfo).from(From.WEB_WALLET).start();
            }
            return true;
        }
        if (action.equals("h5WalletResult")) {
            try {
                // Forwards args[0] to the opener and acknowledges this call, or sends errors to
                // both when args are empty. The slot is cleared afterwards either way.
                if (args != null && args.length() > 0) {
                    if (openH5WalletContext != null)
                        openH5WalletContext.success(args.optJSONObject(0));
                    callbackContext.success();
                }
                else {
                    if (openH5WalletContext != null)
                        openH5WalletContext.error("");
                    callbackContext.error("");
                }
                openH5WalletContext = null;
            } catch (Exception e) {
                MLog.e(e);
            } finally {
                // finally asks the host activity to exit, whether or not the forwarding succeeded.
                MideaCommonListener listener = (MideaCommonListener) this.cordova.getActivity();
                if (listener != null)
                    listener.exit();
            }
            return true;
        }
        if (action.equals("openAppLuckyMoney")) {
            Intent intent = new Intent();
            // The target activity is named by a string, so no compile-time reference to its class
            // is needed.
            intent.setComponent(new ComponentName(cordova.getActivity(),"com.branoro.luckymoney.activity.MainActivity"));
            activity.startActivity(intent);
            callbackContext.success();
            return true;
        }
        if (action.equals("openAppEcard")) {
            WebHelper.intent(activity).identifier("com.branoro.wallet.ecard").from(From.MAIN).start();
            callbackContext.success();
            return true;
        }
        if (action.equals("openAppTransfer")) {
            callbackContext.error("美信4.0不支持该H5插件接口");
            return true;
        }
        if (action.equals("openAppReceipt")) {
            callbackContext.success();
            return false;
        }
        if (action.equals("wechatPay")) {  // 客户端微信支付
            // Stored before parsing. A missing pay_info or field throws JSONException out of
            // execute, and this slot keeps the new context.
            wechatPayContext = callbackContext;
            JSONObject jsonObject = args.getJSONObject(0);
            jsonObject = jsonObject.getJSONObject("pay_info");
            String sign = jsonObject.getString("sign");
            String timestamp = jsonObject.getString("timestamp");
            String noncestr = jsonObject.getString("noncestr");
            String partnerid = jsonObject.getString("partnerid");
            String prepayid = jsonObject.getString("prepayid");
            String packageValue = jsonObject.getString("package");
            String appid = jsonObject.getString("appid");

            try {
                // No result is sent here on success; the outcome arrives later as
                // AidlWXPayResultEvent.
                WebAidlManger.getInterface().getIWallet().wxpay(appid, prepayid, partnerid, packageValue, noncestr, timestamp, sign);
            }
            catch (RemoteException e) {
                e.printStackTrace();
                callbackContext.error("error");
            }
            return true;
        }
        // endsWith matches both action names, and any prefix before them.
        if (action.endsWith("payEcard") || action.endsWith("payEcardUrl")) {
            try {
                IWallet iWallet = WebAidlManger.getInterface().getIWallet();
                // Setting the Ecard channel makes the next payResult route to payEcardContext.
                iWallet.setPayChannel(PayChannelType.Ecard);
                H5WalletInfo h5WalletInfo = new H5WalletInfo();
                h5WalletInfo.setMethod("get");
                IApplication iApplication = WebAidlManger.getInterface().getIApplication();
                String employeenumber = "";
                if (iApplication.isMapLogin()) {
                    MapUserInfo currentUser = iApplication.getMapCurrentUser();
                    currentUser.getUid();
                    MapUserInfo.UserExtras userExtras = currentUser.getExtras(MapUserInfo.UserExtras.class);
                    // For a logged-in user the employee number comes from the user extras;
                    // otherwise the empty string is passed on.
                    employeenumber = userExtras.getEmployeeNumber();
                }

                payEcardContext = callbackContext;

                final String finalEmployeenumber = employeenumber;
                // Observable.empty completes at once, so doOnTerminate runs the charge once on the
                // AppUtil.appPool thread. The first argument is read as a long, and optLong gives
                // 0 when it is missing.
                Observable.empty()
                        .subscribeOn(AppUtil.appPool())
                        .doOnTerminate(new Action() {
                            @Override
                            public void run() throws Exception {
                                try {
                                    WalletNewBean.getInstance(context).doWalletCharge(finalEmployeenumber,args.optLong(0));
                                }
                                catch (Exception e) {
                                    MLog.e(e);
                                }
                            }
                        }).subscribe();
            }
            catch (RemoteException e) {
                e.printStackTrace();
            }
            return true;
        }
        if (action.endsWith("payEcardWithOrderInfo")) {
            if (args != null && args.length() > 0) {
                // This also fills the openH5WalletContext slot, so h5WalletResult completes it
                // just as it does for openH5Wallet.
                openH5WalletContext = callbackContext;
                String url = args.optString(0);
                WebHelper.intent(context).from(From.WEB).url(url).mideaPay(true).start();
            }
            else {
                if (openH5WalletContext != null)
                    openH5WalletContext.error("");
                callbackContext.error("空参数");
            }
            return true;
        }
        if (action.equals("payResult")) {
            IWallet iWallet = WebAidlManger.getInterface().getIWallet();

            try {
                // This call is acknowledged at once; the result itself goes to the channel's own
                // target.
                callbackContext.success();
                switch (iWallet.getPayChannel()) {
                    case LM:
                        iWallet.postPayEvent(args.optString(0));
                        break;
                    case Ecard:
                        if (payEcardContext != null) {
                            // args[0] is parsed as JSON into PayResult. A failure gives an error
                            // such as "[5]fail" for result "5" and retinfo "fail".
                            PayResult result = new Gson().fromJson(args.optString(0), PayResult.class);
                            if (result.isSuccess())
                                payEcardContext.success();
                            else
                                payEcardContext.error(String.format("[%s]%s", result.getResult(), result.getRetinfo()));
                            payEcardContext = null;
                        }
                        break;
                    case OTHER:
                        // For OTHER, the raw result string is re-posted on EventBus as
                        // WalletPayResultEvent.
                        WalletPayResultEvent payResult = new WalletPayResultEvent();
                        payResult.setResult(args.optString(0));
                        EventBus.getDefault().post(payResult);
                        break;
                }
            }
            catch (Exception e) {
                MLog.e(e.getMessage());
            }
            finally {
                // Runs even if dispatch threw: it asks the host activity to exit and then clears
                // the pay channel to null.
                MideaCommonListener listener = (MideaCommonListener) this.cordova.getActivity();
                if (listener != null)
                    listener.exit();
                try {
                    iWallet.setPayChannel(null);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            return true;
        }
        return false;
    }

    @Override
    public void onActivityResult(final int requestCode, int resultCode, final Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // A cancelled result (code 0) is ignored.
        if (resultCode == 0)
            return;
        switch (requestCode) {
            case FLAG_REQUEST_CODE_TRANSFER:
                if (resultCode == Activity.RESULT_OK) {
                    Intent transIntent = new Intent();
                    // Copies every extra from the returned intent into a new intent for the
                    // transfer activity, which is named by string.
                    transIntent.putExtras(intent);
                    transIntent.setComponent(new ComponentName(cordova.getActivity(),"com.branoro.wallet.activity.TransferActivity_"));
                    cordova.getActivity().startActivity(transIntent);
                }
                break;
        }
    }

    /**
     * 微信支付结果
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(AidlWXPayResultEvent event) {
        String result = event.getResult();
        MLog.e("------AidlWXPayResultEvent-------" + result);
        // Only the exact string "success" counts as success; cancel and failure both send "error".
        switch (result) {
            case "success":
                wechatPayContext.success("success");
                break;
            default:// 取消或支付失败
                wechatPayContext.error("error");
                break;
        }
    }

    /**
     * Holds the payment result filled in by Gson. isSuccess is true only when result equals "0",
     * and a null result counts as failure.
     */
    public class PayResult {
        private String result;
        private String retinfo;

        public boolean isSuccess() {
            return TextUtils.equals(result, "0");
        }

        public String getResult() {
            return result;
        }

        public void setResult(String result) {
            this.result = result;
        }

        public String getRetinfo() {
            return retinfo;
        }

        public void setRetinfo(String retinfo) {
            this.retinfo = retinfo;
        }
    }
}
