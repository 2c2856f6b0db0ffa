/*
 * Exposes four web-page actions to native code through execute. getBase64s reads files or content
 * URIs and returns them Base64-encoded. showFeedback opens a screen selected by an action string
 * built from the package name. snDecode extracts an SSID and serial number from a scanned QR code,
 * decrypting 40-character serials. scanWifi checks a serial remotely with RxJava, then starts one
 * of two Wi-Fi AP screens.
 */
package com.branoro.web.plugin;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;

import com.branoro.common.sdk.util.IOUtils;
import com.branoro.web.sncode.SnCodeBean;
import com.branoro.msmartsdk.sndecode.DecryptionCode;
import com.branoro.msmartsdk.sndecode.SNCDecryptor;
import com.branoro.web.sncode.rest.result.SnRequestResult;
import com.branoro.wrap.R;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MideaSalePlugin extends CordovaPlugin {
    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        super.initialize(cordova, webView);
    }

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {

        if (callbackContext == null || TextUtils.isEmpty(action)) {
            return false;
        }
        if (action.equals("getBase64s")) {
            if (args != null) {
                JSONObject json = new JSONObject();
                try {
                    // The reply has the shape {"base64": [...]} with one entry per argument in
                    // order. A single unreadable path aborts the whole batch with the IOException
                    // message.
                    json.put("base64", getBase64s(args));
                    callbackContext.success(json);
                } catch (IOException e) {
                    callbackContext.error(e.getMessage());
                    e.printStackTrace();
                }
            }

            return true;
        } else if (action.equals("showFeedback")) {
            // The target is an implicit intent whose action is the package name plus a fixed
            // suffix, so it resolves only if some activity declares that action.
            Intent intent = new Intent(cordova.getActivity().getPackageName() + ".FeedbackActiviy");
            cordova.getActivity().startActivity(intent);
            return true;
        } else if (TextUtils.equals("snDecode",action)) {
            if(args != null){
                String qrcode =args.optString(0);
                String ssid = "";
                String sn =qrcode;
                // A code that fails validation is returned as its own serial number with an empty
                // SSID.
                if(isQRCodeValid(qrcode)) {
                    ssid = getSsidFromQRCode(qrcode);
                    sn = getSnFromQRCode(qrcode);

                    // 40-character codes are encrypted and must be decoded first
                    if(sn.length()==40) {
                        SNCDecryptor decryptor = new SNCDecryptor();
                        DecryptionCode dc = decryptor.Decode(sn, true);
                        sn = dc.getValue();
                    }
                }
                JSONObject json = new JSONObject();
                json.put("ssid",ssid);
                json.put("sn",sn.toUpperCase());
                callbackContext.success(json);
            }else {

                callbackContext.error("");
            }
            return true;
        }else if (action.equals("scanWifi")) {
            if (args != null) {
                String sn = args.optString(0);
                // Note the argument order: index 0 is the serial, index 1 the show-Wi-Fi flag, and
                // index 2 the user id. The fixed id is used when index 2 is missing or empty.
                String userId = TextUtils.isEmpty(args.optString(2))?"123456":args.optString(2);
                boolean showWifi = args.optBoolean(1);
                checkSn(callbackContext,sn,userId,showWifi);
            }else {
                callbackContext.error("缺少必要参数");
            }
            return true;
        }

        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
    }

    /**
     * Each argument is treated as a path or URI string, and one Base64 string is appended per
     * argument in the same order.
     */
    private JSONArray getBase64s(JSONArray args) throws IOException {
        int p = args.length();
        JSONArray jsonArray = new JSONArray();
        for (int i = 0; i < p; i++) {
            String uri_path = args.optString(i);
            jsonArray.put(readFile(cordova.getActivity(),uri_path));
        }
        return jsonArray;
    }

    private static String readFile(Context context, String uri_path) throws IOException {
        File file = new File(uri_path);
        byte[] buffer = null;
        if (!file.exists()) {
            Uri uri = Uri.parse(uri_path);
            InputStream inputStream = context.getContentResolver().openInputStream(uri);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            IOUtils.copy(inputStream, out);
            inputStream.close();
            buffer = out.toByteArray();
        } else {
            FileInputStream s = new FileInputStream(file);
            // Sized from the file length so the whole file is read into one buffer.
            buffer = new byte[(int) file.length()];
            s.read(buffer);
            s.close();
        }
        // NO_WRAP keeps the output on a single line without line breaks, so it can be placed in
        // JSON as one string.
        return Base64.encodeToString(buffer, Base64.NO_WRAP);
    }

    private boolean isQRCodeValid(String QRCode) {
        boolean ret = false;
        if (!TextUtils.isEmpty(QRCode))
        {
            if(QRCode.indexOf("http://") >= 0)
            {
                if(QRCode.indexOf("cd=") >= 0 || QRCode.indexOf("id=info") >= 0)
                {
                    ret = true;
                }
            }
            else
            {
                ret = (QRCode.length() == 22);
            }
        }

        return ret;
    }


    private String getSsidFromQRCode(String QRCode)
    {
        String ret = null;
        // Case-insensitive; the captured value stops at the next '&' or '?'. Without an SSID
        // parameter, the fallback takes the code's last four characters.
        Pattern pSSID = Pattern.compile("SSID=([^&?]*)", Pattern.CASE_INSENSITIVE);
        Matcher mssid = pSSID.matcher(QRCode);
        if(mssid.find())
        {
            ret =  mssid.group(1);
        }
        else
        {
            // For a 22-character code ending in "1A2B", this yields the fixed prefix followed by
            // "1A2B".
            ret = String.format("midea_ac_%1$s", QRCode.substring(QRCode.length() - 4));
        }

        return ret;
    }

    private String getSnFromQRCode(String QRCode)
    {
        String ret = null;
        // Priority order: a cd= value first, then the last 22 characters of an id=info URL, and
        // otherwise the whole code.
        Pattern pcd = Pattern.compile("cd=([^&?]*)", Pattern.CASE_INSENSITIVE);
        Matcher mcd = pcd.matcher(QRCode);
        if(mcd.find())
        {
            ret =  mcd.group(1);
        }
        else if(QRCode.indexOf("id=info") >= 0)
        {
            ret =  QRCode.substring(QRCode.length() - 22);
        }
        else
        {
            ret = QRCode;
        }

        return ret;
    }

    /**
     * The network request runs on the io scheduler, and its result is handled on the main thread.
     * Errors reach the callback through doOnError. The empty error consumer in subscribe only
     * stops RxJava from treating the error as unhandled.
     */
    public void checkSn(final CallbackContext callbackContext, final String sn, String userId, final boolean showWifi){

        SnCodeBean.instance().getClient(cordova.getActivity())
                .getSn("checkSN",sn,userId)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        callbackContext.error(cordova.getActivity().getResources().getString(R.string.sn_wifi_tip_scan_fail));
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<SnRequestResult>() {
                    @Override
                    public void accept(SnRequestResult snRequestResult) throws Exception {
                        if(snRequestResult == null) {
                            callbackContext.error(cordova.getActivity().getResources().getString(R.string.sn_wifi_tip_scan_fail));
                        }
                        else
                        {
                            // Statuses "1" and "3" start the AP screen without calling success or
                            // error on the callback; status "2" reports the "more" message; any
                            // other status reports the scan-failure message.
                            if("3".equals(snRequestResult.getCallbackStatus()) || "1".equals(snRequestResult.getCallbackStatus()))
                            {
                                buildWifiAp(sn,showWifi);
                            }
                            else if("2".equals(snRequestResult.getCallbackStatus()))
                            {
                                callbackContext.error(cordova.getActivity().getResources().getString(R.string.sn_wifi_tip_more));
                            }
                            else if("1".equals(snRequestResult.getCallbackStatus()))
                            {
                                callbackContext.error(cordova.getActivity().getResources().getString(R.string.sn_wifi_tip_scan_fail));
                            }
                            else
                            {
                                callbackContext.error(cordova.getActivity().getResources().getString(R.string.sn_wifi_tip_scan_fail));
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // already reported to the callback in doOnError
                    }
                });
    }
    /**
     * Posts to the main looper so the activity is started on the UI thread whatever thread calls
     * this. showWifi selects WifiapActivity, and false selects StampWifiapActivity; the serial
     * travels as the "sn_code" extra.
     */
    public void buildWifiAp(final String sn, final boolean showWifi){
        Handler mainHandler = new Handler(Looper.getMainLooper());

        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                final Intent intent;
                if(showWifi){
                    intent = new Intent(cordova.getActivity().getPackageName() + ".WifiapActivity");
                }else{
                    intent = new Intent(cordova.getActivity().getPackageName() + ".StampWifiapActivity");
                }
                intent.putExtra("sn_code", sn);
                cordova.getActivity().startActivity(intent);
            }
        });
    }
}
