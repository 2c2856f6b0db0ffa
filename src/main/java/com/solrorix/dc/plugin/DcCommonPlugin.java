/*
 * Handles the showAlipayTicket action from a Cordova web page and passes every other action to
 * MCCommonPlugin. It reads appId, startMultApp and url from the first argument object and rejects
 * missing or empty values. It then fetches a binder registered under IDcMissionAidlInterface's
 * class name from WebAidlManger and calls aliInvoice on it. The answer reaches the page later,
 * through onResult or onFail on the IApliInvoiceCallback stub.
 */
package com.solrorix.dc.plugin;

import android.os.RemoteException;
import android.text.TextUtils;

import com.drarezo.web.plugin.MCCommonPlugin;
import com.branoro.web.WebAidlManger;
import com.solrorix.dctest.IApliInvoiceCallback;
import com.solrorix.dctest.IDcMissionAidlInterface;

import org.apache.cordova.CallbackContext;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DcCommonPlugin extends MCCommonPlugin{

    @Override
    public boolean execute(String action, JSONArray args, final CallbackContext callbackContext) throws JSONException {
        if ("showAlipayTicket".equals(action)){
            String appId, startMultApp, url;
            // optJSONObject returns null when there is no first argument, and getString throws on
            // a missing key; both land in this catch and report the same error. Returning true
            // tells Cordova the action was handled.
            try {
                JSONObject jsonParam =  args.optJSONObject(0);
                appId = jsonParam.getString("appId");
                startMultApp = jsonParam.getString("startMultApp");
                url = jsonParam.getString("url");
            } catch (Exception e) {
                callbackContext.error("参数不正确");
                return true;
            }
            if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(startMultApp) || TextUtils.isEmpty(url)) {
                callbackContext.error("参数不正确");
                return true;
            }
            IDcMissionAidlInterface invoiceInterface = IDcMissionAidlInterface.Stub.asInterface(WebAidlManger.getInterface().
                    getCustom(IDcMissionAidlInterface.class.getName()));
            try {
                // The callback context is completed later by the stub, so the return true below
                // does not mean the remote call has finished.
                invoiceInterface.aliInvoice(appId, startMultApp, url, new IApliInvoiceCallback.Stub() {
                    @Override
                    public void onResult(String jsonStr) throws RemoteException {
                        callbackContext.success(jsonStr);
                    }

                    @Override
                    public void onFail(String error) throws RemoteException {
                        callbackContext.error(error);
                    }
                });
            } catch (RemoteException e) {
                e.printStackTrace();
                callbackContext.error(e.getMessage());
            }
            return true;
        }else {
            return super.execute(action, args, callbackContext);
        }
    }
}
