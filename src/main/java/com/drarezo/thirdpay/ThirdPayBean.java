/*
 * Builds and sends WeChat Open SDK requests for app payment and for choosing invoice cards, all
 * through an IWXAPI. The single shared instance must get init(Context) first: it stores the
 * context, creates msgApi and reads the WeChat app id, partner id and secret from PaySDK. The
 * instance wxPay(prepayId) then builds and signs a PayReq on the device from those fields. The
 * static wxPay and wxInvoice take parameters that are already signed, write the app id into the
 * shared Constants.APP_ID, create their own IWXAPI from the application context and send the
 * request.
 */
package com.drarezo.thirdpay;

import android.content.Context;
import android.text.TextUtils;

import com.drarezo.PaySDK;
import com.drarezo.wechat.Constants;
import com.branoro.commonui.CommonApplication;
import com.tencent.mm.opensdk.modelbiz.ChooseCardFromWXCardPackage;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.Iterator;
import java.util.Locale;
import java.util.TreeMap;
import java.util.UUID;

public class ThirdPayBean {

    /**
     * Created eagerly when the class loads, so getInstance never returns null, but its fields stay
     * null until init runs.
     */
    private static ThirdPayBean thirdPayBean = new ThirdPayBean();

    public static ThirdPayBean getInstance() {
        return thirdPayBean;
    }

    private String wxAppID;

    private String wxPartnerId;

    private String wxAppSecret;

    private IWXAPI msgApi;

    public IWXAPI getMsgApi() {
        return msgApi;
    }

    /**
     * Looks up a string resource by its name and returns null when no such resource exists (id 0)
     * or the lookup throws; it reads the context field, so it depends on init.
     */
    private String getString(String resId) {
        try {
            int id = context.getResources().getIdentifier(resId, "string", context.getPackageName());
            if (id != 0) {
                return context.getString(id);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Same lookup as above, but against a caller-supplied context, so it can be used without init.
     */
    private static String getString(Context context, String resId) {
        try {
            int id = context.getResources().getIdentifier(resId, "string", context.getPackageName());
            if (id != 0) {
                return context.getString(id);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private Context context;

    private ThirdPayBean() {

    }

    public void init(Context context) {
        this.context = context;
        // The API object is created with whatever Constants.APP_ID holds now, while registration
        // below uses the id from PaySDK, and only when both the id and the secret are non-empty.
        msgApi = WXAPIFactory.createWXAPI(context, Constants.APP_ID, false);
        wxAppID = PaySDK.getWeixin_appid();
        wxAppSecret = PaySDK.getWeixin_appsecret();
        wxPartnerId = PaySDK.getWeixin_partner_id();
        if (!TextUtils.isEmpty(wxAppID) && !TextUtils.isEmpty(wxAppSecret)) {
            msgApi.registerApp(wxAppID);
        }
    }

    public static void wxPay(String appId, String prepay_id, String partnerId, String packageValue, String nonceStr, String timeStamp, String sign) {
        PayReq request = new PayReq();
        // Writes the shared Constants.APP_ID, so any IWXAPI created later (including by init) uses
        // this id.
        Constants.APP_ID = appId;
        request.appId = appId;
        request.prepayId = prepay_id;
        request.partnerId = partnerId;
        request.packageValue = packageValue;
        request.nonceStr = nonceStr;
        request.timeStamp = timeStamp;
        request.sign = sign;
        Context context = CommonApplication.getAppContext();
        IWXAPI msgApi = WXAPIFactory.createWXAPI(context, Constants.APP_ID, false);
        String wxAppSecret = PaySDK.getWeixin_appsecret();
        // Without a secret the request is still sent, only without registerApp.
        if (!TextUtils.isEmpty(appId) && !TextUtils.isEmpty(wxAppSecret)) {
            msgApi.registerApp(appId);
        }
        msgApi.sendReq(request);
    }

    public static void wxInvoice(String appId,String ticket, String timeStamp, String noneceStr, String cardSign) {

        ChooseCardFromWXCardPackage.Req req = new ChooseCardFromWXCardPackage.Req();

        Constants.APP_ID = appId;
        req.appId = appId;
        // Fixed invoice-picker settings: SHA1 signature type, card type INVOICE, multiple
        // selection allowed, empty location id.
        req.locationId = "";
        req.signType = "SHA1";
        req.cardSign = cardSign;
        req.timeStamp = timeStamp;
        req.nonceStr = noneceStr;
        req.cardType = "INVOICE";
        req.canMultiSelect = "1";
        Context context = CommonApplication.getAppContext();
        IWXAPI msgApi = WXAPIFactory.createWXAPI(context, Constants.APP_ID, false);
        String wxAppSecret = PaySDK.getWeixin_appsecret();
        if (!TextUtils.isEmpty(appId) && !TextUtils.isEmpty(wxAppSecret)) {
            msgApi.registerApp(appId);
        }
        msgApi.sendReq(req);

    }

    /**
     * Precondition: init has run, since msgApi, wxAppID, wxPartnerId and wxAppSecret are all read
     * here.
     */
    public void wxPay(String prepay_id) {

        PayReq request = new PayReq();
        request.appId = wxAppID;
        request.partnerId = wxPartnerId;
        request.prepayId = prepay_id;
        request.packageValue = "Sign=WXPay";
        request.nonceStr = getRamdomStr();
        // WeChat expects the timestamp in whole seconds, hence the division of the millisecond
        // clock.
        request.timeStamp = String.valueOf(System.currentTimeMillis() / 1000);
        // TreeMap sorts the keys by case-sensitive string order, giving appid, noncestr,
        // package, partnerid, prepayid, timestamp. The string is then
        // "appid=A&noncestr=N&package=Sign=WXPay&partnerid=P&prepayid=I&timestamp=T&key=S".
        TreeMap<String, String> map = new TreeMap<>();
        map.put("appid", request.appId);
        map.put("partnerid", request.partnerId);
        map.put("prepayid", request.prepayId);
        map.put("package", request.packageValue);
        map.put("noncestr", request.nonceStr);
        map.put("timestamp", request.timeStamp);
        Iterator<String> iterator = map.keySet().iterator();
        StringBuilder sb = new StringBuilder();
        while (iterator.hasNext()) {
            String key = iterator.next();
            sb.append(key).append("=").append(map.get(key)).append("&");
        }
        sb.append("key=").append(wxAppSecret);
        // The signature is HMAC-SHA256 over the joined string, keyed with the same secret that is
        // appended as key=, then upper-cased; getBytes uses the platform default charset.
        request.sign = ThirdPayHelper.HMACSHA256(sb.toString().getBytes(), wxAppSecret.getBytes()).toUpperCase(Locale.CHINA);
        msgApi.sendReq(request);
    }

    public void alipay() {

    }

    private String getRamdomStr() {
        // A random UUID is 36 characters, and dropping its four hyphens leaves 32 hex characters.
        String ret = UUID.randomUUID().toString().replaceAll("-", "");
        if (ret.length() > 32) {
            ret = ret.substring(0, 31);
        }
        return ret;
    }

    public String getWxAppID() {
        return wxAppID;
    }

    public String getWxAppSecret() {
        return wxAppSecret;
    }
}
