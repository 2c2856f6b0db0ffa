/*
 * Exposes a Bluetooth identity-card reader to web pages. connectDevice opens the device by MAC
 * address, stores that address and registers the shared read task's listener. getIdCardInfo later
 * reads with the stored address and keeps its callback open until the listener answers with the
 * card fields as JSON. disconnect and isConnected pass straight through to the reader singleton,
 * and other actions go to the parent Bluetooth plugin.
 */
package com.branoro.web.plugin;

import android.bluetooth.BluetoothDevice;
import android.graphics.Bitmap;
import android.util.Base64;

import com.branoro.util.jinglun.BTCardReader;
import com.branoro.util.jinglun.BTDeviceFinder;
import com.branoro.util.jinglun.IDCardReadTask;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 蓝牙读身份证 Cordova Plugin
 */

public class JinglunBridgePlugin extends BluetoothAdapterPlugin {

    private CallbackContext mCallbackContext;
    /**
     * Set by connectDevice and reused by getIdCardInfo; it is null if no connect came first.
     */
    private String mUserSelectedBTDevMac;

    @Override
    public boolean execute(String action, JSONArray data, CallbackContext callbackContext) throws JSONException {
        switch (action) {
            case "connectDevice":
                JSONObject object = data.getJSONObject(0);
                String mac = object.optString("mac");
                mUserSelectedBTDevMac = mac;
                BTCardReader mBtCardReader = BTCardReader.getReader();
                BluetoothDevice bluetoothDevice = BTDeviceFinder.getDevice(mUserSelectedBTDevMac);
                int type = mBtCardReader.openDevice(bluetoothDevice);
                IDCardReadTask.getReadTask().setCallback(mReaderTaskListener);
                // The status code returned by openDevice is passed to the page as the success
                // value.
                callbackContext.success(type);
                break;
            case "disconnect":
                BTCardReader.getReader().closeDevice();
                callbackContext.success();
                break;
            case "isConnected":
                int isConnected = BTCardReader.getReader().checkDeviceStatus();
                callbackContext.success(isConnected);
                break;
            case "getIdCardInfo":
                mCallbackContext = callbackContext;
                // A NO_RESULT with keepCallback holds the callback open, since the card data
                // arrives later through mReaderTaskListener.
                PluginResult mPlugin = new PluginResult(PluginResult.Status.NO_RESULT);
                mPlugin.setKeepCallback(true);
                callbackContext.sendPluginResult(mPlugin);
                IDCardReadTask readTask = IDCardReadTask.getReadTask();
                readTask.readCard(mUserSelectedBTDevMac, false);
                break;
            case "getIDCardVersion":
                // Returns true without sending any reply on the callback.
                break;
            default:
                return super.execute(action, data, callbackContext);
        }
        return true;
    }

    private IDCardReadTask.ReaderTaskListener mReaderTaskListener = new IDCardReadTask.ReaderTaskListener() {

        @Override
        public void readResult(final BTCardReader.Info info, final int errorCode) {
            // Error code 4 is left unanswered. Other failures, and a null info, send the code in
            // the error text: for example "errorCode:2", or "errorCode:0" when info is null with
            // no error code.
            if (info == null || errorCode != 0) {
                if(errorCode != 4){
                    mCallbackContext.error("errorCode:" + errorCode);
                }
                return;
            }
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("name",info.name);
                jsonObject.put("sex",info.sex);
                jsonObject.put("nation",info.nation);
                jsonObject.put("birth",info.birthday);
                jsonObject.put("address",info.address);
                jsonObject.put("address",info.address);
                jsonObject.put("idCardNo",info.idNum);
                jsonObject.put("authority",info.author);
                // Validity is joined into one string as start, space, hyphen, space, end.
                jsonObject.put("validate",info.validDateStart + " - " + info.validDateEnd);
                // A null image makes bitmap2Base64 return null, and org.json's put with a null
                // value removes the key, so image is then absent.
                jsonObject.put("image",bitmap2Base64(info.image));
                mCallbackContext.success(jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Compresses to JPEG at quality 100 and encodes with Base64.DEFAULT, which inserts line breaks
     * into the text. A null bitmap, or an IOException before encoding, yields null.
     */
    private String bitmap2Base64(Bitmap bitmap) {

        String result = null;
        ByteArrayOutputStream baos = null;
        try {
            if (bitmap != null) {
                baos = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);

                baos.flush();
                baos.close();

                byte[] bitmapBytes = baos.toByteArray();
                result = Base64.encodeToString(bitmapBytes, Base64.DEFAULT);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (baos != null) {
                    baos.flush();
                    baos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }
}
