/*
 * Serves three Cordova actions. "scan" asks for the camera permission and then opens the capture
 * screen, and onActivityResult answers the stored callback with the text and format that were
 * read. "getScanExtra" returns the scan extras held by a remote interface and then clears them.
 * "buildQRcodeImage" writes a 480x480 QR PNG under DCIM/qrcode and answers with its content URI
 * and the file as Base64. The fields flag and mCallbackContext are shared by execute and
 * onActivityResult: flag is set once the capture screen starts and is cleared on any activity
 * result.
 */
package com.branoro.web.plugin;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Base64;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.branoro.common.sdk.log.MLog;
import com.branoro.common.sdk.util.FileProvider7;
import com.branoro.common.sdk.util.rxpermissions.RxPermissionsUtils;
import com.branoro.commonui.CommonApplication;
import com.branoro.utils.AppUtil;
import com.branoro.utils.BitmapUtil;
import com.branoro.utils.QRCodeUtil;
import com.branoro.web.IPlugin;
import com.branoro.web.WebAidlManger;
import com.branoro.wrap.R;

import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MideaBarcodePlugin extends CordovaPlugin {

    /**
     * Request code that onActivityResult checks for. The literal 1 passed to
     * startActivityForResult has the same value.
     */
    private static final int FLAG_SCAN = 1;
    CallbackContext mCallbackContext;// 记录回调对象

    /**
     * While this is true, a "scan" call matches no branch, so execute returns false for it.
     */
    public AtomicBoolean flag = new AtomicBoolean();

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        final Context context = cordova.getActivity().getBaseContext();
        boolean isContinue = false;
        if (args.optInt(0) == FLAG_SCAN) {

        }
        if (action.equals("scan") && !flag.get()) {
            isContinue = true;
            // Only a scan call records the callback, so the result reaches the caller that opened the screen.
            mCallbackContext = callbackContext;
            // The capture screen opens in doOnTerminate only when permission was granted; a
            // refusal shows the toast from the subscriber.
            RxPermissionsUtils.request(context, Manifest.permission.CAMERA)
                    .doOnTerminate(new Action() {
                        @Override
                        public void run() throws Exception {
                            if (!AppUtil.hasCameraPermission(context)) {
                                return;
                            }
                            // The capture screen is found by an implicit action made of the app's
                            // own package name followed by ".CaptureActivity".
                            Intent intent = new Intent(context.getPackageName() + ".CaptureActivity");
                            intent.putExtra("from", "1");
                            cordova.startActivityForResult(MideaBarcodePlugin.this, intent, 1);

                            // The flag is set only after a launch with permission granted, so a
                            // refused permission leaves it false and a later scan can try again.
                            flag.set(true);
                        }
                    }).subscribe(new Consumer<Boolean>() {
                @Override
                public void accept(Boolean granted) throws Exception {
                    if (!granted) {
                        Toast.makeText(context, R.string.permission_camera_failed, Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } else if (action.equals("getScanExtra")) {
            isContinue = true;
            try {
                // The extras are handed back once and then set to null, so a second call gets
                // whatever is stored at that time.
                IPlugin iPlugin = WebAidlManger.getInterface().getIPlugin();
                callbackContext.success(iPlugin.getScanExtras());
                iPlugin.setScanExtras(null);
            } catch (NullPointerException e) {
                MLog.e(e);
                callbackContext.error(cordova.getActivity().getString(R.string.tips_plugin_barcode_fail));
            } catch (RemoteException e) {
                MLog.e(e);
            }
        } else if ("buildQRcodeImage".equals(action)) {
            isContinue = true;
            try {
                String content = "";
                String qrLogo = null;// 是否带有logo信息
                boolean isUserAppLogo = true;// 是否使用APP自身的LOGO,否则为纯二维码
                try {
                    // If the first arg is missing or is not an object, the defaults above stay in
                    // place: empty content, null logo, app logo on. If the object is present but
                    // lacks "applogo", optBoolean gives false and the plain QR branch runs. A
                    // missing "logo" gives an empty string, which counts as empty below.
                    JSONObject data = args.getJSONObject(0);
                    content = data.optString("content");
                    qrLogo = data.optString("logo");
                    isUserAppLogo = data.optBoolean("applogo");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Every QR image made here is 480 by 480 pixels, whichever logo branch is taken.
                int qwidth = 480;
                int qhight = 480;

                String path = getQrCodePath();

                // The logo source is chosen in this order: a string starting with "http" is
                // downloaded, any other non-empty string is decoded as Base64, and with no logo
                // string the applogo flag picks the launcher icon or no logo at all.
                if (!TextUtils.isEmpty(qrLogo)) {
                    //获取服务器的logo图片
                    if (qrLogo.startsWith("http")) {
                        //下载网络图片
                        File imgFile = Glide.with(cordova.getActivity()).load(qrLogo).downloadOnly(100, 100).get();
                        // get() blocks this thread until Glide has the file or throws. Any failure
                        // here reaches the outer catch and answers "生成失败".
                        InputStream is = new FileInputStream(imgFile);
                        Bitmap bm = BitmapUtil.loadBitmap(is);
                        if (QRCodeUtil.createQRImage(content, qwidth, qhight, bm, path)) {
                            // The FileProvider URI string is not a file path, so file2Base64 reads
                            // the image back through the content resolver.
                            callbackContext.success(parseUri(FileProvider7.getUriForFile(cordova.getActivity(), new File(path)).toString()));
                        } else {
                            callbackContext.error("生成失败");
                        }
                    }
                    //将base64传过来的字符串，转为图片
                    else {
                        // Malformed Base64 throws and goes to the outer catch. Bytes that are not
                        // an image give a null bitmap, which is then passed on as the logo.
                        Bitmap bitmap = base64ToBitmap(qrLogo);
                        if (QRCodeUtil.createQRImage(content, qwidth, qhight, bitmap, path)) {
                            callbackContext.success(parseUri(FileProvider7.getUriForFile(cordova.getActivity(), new File(path)).toString()));
                        } else {
                            callbackContext.error("生成失败");
                        }
                    }
                } else {
                    if (isUserAppLogo) {
                        // The app icon is decoded from resources for each request.
                        Bitmap bm = BitmapFactory.decodeResource(cordova.getActivity().getResources(), R.drawable.ic_launcher);

                        if (QRCodeUtil.createQRImage(content, qwidth, qhight, bm, path)) {
                            callbackContext.success(parseUri(FileProvider7.getUriForFile(cordova.getActivity(), new File(path)).toString()));
                        } else {
                            callbackContext.error("生成失败");
                        }
                    } else {
                        if (QRCodeUtil.createQRImage(content, qwidth, qhight, null, path)) {
                            callbackContext.success(parseUri(FileProvider7.getUriForFile(cordova.getActivity(), new File(path)).toString()));
                        } else {
                            callbackContext.error("生成失败");
                        }
                    }
                }
            } catch (Exception e) {
                // Exceptions from download, decoding or writing all end in the same generic
                // failure answer.
                MLog.e(e);
                callbackContext.error("生成失败");
            }
        }
        return isContinue;
    }

    /**
     * Builds a new file path each call: DCIM/qrcode/ plus "mc", the current time in milliseconds
     * and ".png". The mkdirs result is not checked.
     */
    private String getQrCodePath() {
        File dcimFile = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        String qrcodePath;
        if (dcimFile.exists()) {
            qrcodePath = dcimFile.getPath() + File.separator + "qrcode";
        } else {
            // When DCIM does not exist, the path's "/sdcard/" segment is swapped for
            // "/sdcard-ext/". A path without that segment is kept as it is.
            qrcodePath = dcimFile.getPath().replace("/sdcard/", "/sdcard-ext/") + File.separator + "qrcode";
        }
        new File(qrcodePath).mkdirs();
        String qrcodeFilePath = qrcodePath + File.separator + "mc" + System.currentTimeMillis() + ".png";
        return qrcodeFilePath;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result for this request code is parsed. A cancel or any other result answers
        // the stored callback with the localized failure text.
        if (requestCode == FLAG_SCAN && resultCode == Activity.RESULT_OK) {
            String text = data.getStringExtra("SCAN_RESULT");
            String format = data.getStringExtra("SCAN_RESULT_TYPE");
            try {
                // A missing or empty format defaults to "QRCode". For example, text "abc" with no
                // type gives {"text":"abc","format":"QRCode"}.
                if (TextUtils.isEmpty(format))
                    format = "QRCode";
                JSONObject result = new JSONObject();
                result.put("text", text);
                result.put("format", format);
                // The check covers a result that arrives when no scan call has stored a callback.
                if (mCallbackContext != null)
                    mCallbackContext.success(result);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (mCallbackContext != null) {
            mCallbackContext.error(cordova.getActivity().getString(R.string.tips_plugin_barcode_fail));
        }

        // Cleared for every result, success or not, so the next scan call is handled again.
        flag.set(false);
    }

    /**
     * 解析文件
     */
    public static JSONObject parseUri(String url) {
        // Always returns an object with "uri". If reading the file fails, "error" holds the
        // exception message and "base64" is left out.
        JSONObject object = new JSONObject();
        try {
            object.put("uri", url);
            object.put("base64", file2Base64(CommonApplication.getAppContext(), url));
        } catch (Exception e) {
            e.printStackTrace();
            try {
                object.put("error", e.getMessage());
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
        return object;
    }

    /**
     * The string is tried first as a file path. If no file exists there, it is parsed as a URI and
     * opened through the content resolver. The buffer is sized from available() or from the file
     * length and filled with one read call. NO_WRAP keeps line breaks out of the Base64 text.
     */
    private static String file2Base64(Context context, String path) throws IOException {
        File file = new File(path);
        byte[] buffer;
        if (!file.exists()) {
            Uri uri = Uri.parse(path);
            InputStream is = context.getContentResolver().openInputStream(uri);
            buffer = new byte[is.available()];
            is.read(buffer);
            is.close();
        } else {
            InputStream inputFile = new FileInputStream(file);
            buffer = new byte[(int) file.length()];
            inputFile.read(buffer);
            inputFile.close();
        }
        return Base64.encodeToString(buffer, Base64.NO_WRAP);
    }

    /**
     * 将base64字符串转换为位图
     */
    public static Bitmap base64ToBitmap(String base64Data) {
        // DEFAULT decoding accepts input that contains line breaks, and decodeByteArray returns
        // null when the bytes are not an image.
        byte[] bytes = Base64.decode(base64Data, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }
}
