/*
 * Passes app-to-base transmit requests to a ServerSLKAdapter and routes the resulting event to the
 * caller's callback. The callback receives either the returned data or an Error built from the
 * event's code and message.
 */
package com.branoro.msmartsdk.b2blibs.viewmodel;

import com.branoro.msmartsdk.b2blibs.common.Error;
import com.branoro.msmartsdk.b2blibs.common.HelperLog;
import com.branoro.msmartsdk.b2blibs.slk.ServerSLKAdapter;

public class ServerVM {
    private static final ServerVM sInstance = new ServerVM();
    private static final String TAG = ServerVM.class.getSimpleName();
    /**
     * Only one callback is kept: a new appTobaseTransmit call replaces the previous one, so an
     * event arriving afterwards goes to the newest caller.
     */
    private volatile OnAppToBaseTransmitCallBack mOnAppToBaseTransmitCallBack;
    private  ServerSLKAdapter mServerSLKAdapter;

    private ServerVM() {
        initialize();
    }

    public static ServerVM getInstance() {
        return sInstance;
    }

    private void initialize() {
        mServerSLKAdapter = new ServerSLKAdapter();
    }

    public void appTobaseTransmit(String host, int port, String serverType, String queryStrings, String jsonData, OnAppToBaseTransmitCallBack callBack) {
        mOnAppToBaseTransmitCallBack = callBack;
        mServerSLKAdapter.app2baseTransmit(host,port,serverType,queryStrings,jsonData);
    }

    public void  onEvent(ServerSLKAdapter.AppToBaseTransmitEvent event){
        HelperLog.d(TAG, String.format("report get app 2 base transmit event : %s", event.toString()));
        // Copied to a local so that the null check and the call use the same callback even if the
        // field changes in between.
        OnAppToBaseTransmitCallBack callBack = mOnAppToBaseTransmitCallBack;
        if (callBack != null) {
            if (event.isSuccess()) {
                callBack.onComplete(event.getData());
            } else {
                callBack.onError(new Error(event.getErrorCode(), event.getErrorMessage()));
            }

        }
    }

    public interface OnAppToBaseTransmitCallBack {

        public void onComplete(String data);

        public void onError(Error error);

    }

}
