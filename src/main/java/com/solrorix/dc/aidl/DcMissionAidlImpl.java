/*
 * Serves a remote AIDL request to start an Alipay invoice authorization and sends the outcome back
 * through the caller's callback. aliInvoice packs appId, startMultApp and url into a parameter map
 * and runs an OpenAuthTask on the current foreground activity. When the task finishes, its result
 * goes through the shared mAuthTaskCallback. The per-request callback is stored in the cb field
 * under this object's lock just before that handler runs, so the handler replies to the caller the
 * result belongs to. End code 9000 sends the result bundle as JSON to onResult; any other code
 * sends onFail with code -2.
 */
package com.solrorix.dc.aidl;

import android.os.Bundle;
import android.os.RemoteException;

import com.alipay.sdk.app.OpenAuthTask;
import com.branoro.common.sdk.log.MLog;
import com.branoro.commonui.AppManager;
import com.solrorix.dctest.IApliInvoiceCallback;
import com.solrorix.dctest.IDcMissionAidlInterface;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DcMissionAidlImpl extends IDcMissionAidlInterface.Stub {
    /**
     * This is the callback of the request whose result is being handled. It is written only inside
     * the synchronized completion block in aliInvoice and read by mAuthTaskCallback.
     */
    IApliInvoiceCallback cb;
    @Override
    public void aliInvoice(String appId, String startMultApp, String url, IApliInvoiceCallback cb) throws RemoteException {
        Map<String, String> params = new HashMap<>();
        params.put("appId", appId);
        params.put("startMultApp", startMultApp);
        params.put("url", url);
        String key = "alipaysdk";
        OpenAuthTask authTask = new OpenAuthTask(AppManager.getCurrentActivity());
        // The parameter cb shadows the field, so it is copied into a final local that the
        // anonymous completion callback can capture.
        final IApliInvoiceCallback caller = cb;
        authTask.execute(key, OpenAuthTask.BizType.Invoice, params, new OpenAuthTask.Callback() {
            @Override
            public void onResult(int endCode, String unknow, Bundle data) {
                // Holding the instance lock while setting cb and running the shared handler keeps
                // two results that finish at the same time from answering each other's callers.
                synchronized (DcMissionAidlImpl.this) {
                    DcMissionAidlImpl.this.cb = caller;
                    mAuthTaskCallback.onResult(endCode, unknow, data);
                }
            }
        });
    }

    private OpenAuthTask.Callback mAuthTaskCallback = new OpenAuthTask.Callback() {
        @Override
        public void onResult(int endCode, String unknow, Bundle data) {
            JSONObject json = new JSONObject();
            if (endCode == 9000) { 
                // copy every entry of the result bundle into a JSON object
                JSONObject result = new JSONObject();
                // A key whose JSON insertion fails is logged and skipped. The other keys are still
                // copied.
                for (String key : data.keySet()) {
                    try {
                        result.put(key, data.getString(key));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                try {
                    // Any exception from the remote callback, such as RemoteException, is caught
                    // so that the result is still logged.
                    cb.onResult(result.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                MLog.d(result.toString());
            } else {
                try {
                    json.put("code", -2);
                    // For example, endCode 123 with memo "m" gives
                    // {"code":-2,"data":"endCode=123;memo=m"} to onFail.
                    json.put("data", String.format("endCode=%d;memo=%s", endCode, unknow));
                    cb.onFail(json.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                MLog.d(json.toString());
            }
        }
    };
}
