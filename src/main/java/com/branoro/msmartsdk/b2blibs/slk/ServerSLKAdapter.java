/*
 * Wraps ModelServerManager's transmit call for the view-model layer. app2baseTransmit forwards the
 * request and turns its asynchronous callback into an AppToBaseTransmitEvent posted to the
 * ServerVM singleton. On success the event carries the response string; on failure it carries the
 * error code and message. initialize only defers to BaseSLKAdapter, and SDK event notifications
 * are ignored.
 */
package com.branoro.msmartsdk.b2blibs.slk;

import com.branoro.msmartsdk.access.ModelServerManager;
import com.branoro.msmartsdk.b2blibs.common.HelperLog;
import com.branoro.msmartsdk.b2blibs.viewmodel.ServerVM;
import com.branoro.msmartsdk.openapi.common.MSmartDataCallback;
import com.branoro.msmartsdk.openapi.common.MSmartErrorMessage;
import com.branoro.msmartsdk.openapi.event.MSmartEvent;

public class ServerSLKAdapter extends BaseSLKAdapter {

    private static final String TAG = ServerSLKAdapter.class.getSimpleName();


    @Override
    public void initialize() {
        super.initialize();

    }

    /**
     * 透传接口
     *
     * @param host
     * @param port
     * @param serverType
     * @param queryStrings
     * @param jsonData
     */
    public void app2baseTransmit(String host, int port, String serverType, String queryStrings, String jsonData) {

        // The outcome reaches the caller as an AppToBaseTransmitEvent handed to ServerVM.
        ModelServerManager.getInstanse().app2baseTransmit(host, port, serverType, queryStrings, jsonData, new MSmartDataCallback<String>() {
            @Override
            public void onComplete(String data) {
                // Logs the whole response body at info level.
                HelperLog.i(TAG, String.format("app to base transmit success : %s", data));
                ServerVM.getInstance().onEvent(new AppToBaseTransmitEvent(data));
            }

            @Override
            public void onError(MSmartErrorMessage errMsg) {
                HelperLog.e(TAG, String.format("app to base transmit failed : %s", errMsg.toString()));
                // A failure event carries no data, so its getData returns null.
                ServerVM.getInstance().onEvent(new AppToBaseTransmitEvent(errMsg.getErrorCode(), errMsg.getErrorMessage()));
            }
        });

    }



    @Override
    public void onSDKEventNotify(MSmartEvent event) {
    }


    /**
     * The constructor chosen decides whether the event reports success (data) or failure (code and
     * message). Both constructors pass 0L to the base class.
     */
    public static class AppToBaseTransmitEvent extends BaseAsyncCallBackEvent {

        private String data;


        public AppToBaseTransmitEvent(int errorCode, String errorMessage) {
            super(errorCode, errorMessage, 0L);
        }

        public AppToBaseTransmitEvent(String data) {
            super(0L);
            this.data = data;
        }

        /**
         * Returns null for events built with the error constructor.
         */
        public String getData() {
            return data;
        }

        @Override
        public String toString() {
            final StringBuilder sb = new StringBuilder("App2BaseTransmitEvent{");
            sb.append(" data='").append(data).append("'").append(" | ");
            sb.append(" this=").append(super.toString());
            sb.append('}');
            return sb.toString();
        }
    }


}
