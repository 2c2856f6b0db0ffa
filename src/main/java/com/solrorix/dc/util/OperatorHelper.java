package com.solrorix.dc.util;

import android.app.Application;

import com.branoro.common.sdk.log.MLog;
import com.jallatro.base.listener.ExpiredSessionListener;
import com.jallatro.base.listener.PendingOrderNumListener;
import com.jallatro.base.listener.ResultCode;
import com.jallatro.base.listener.SegiListenerManager;
import com.jallatro.base.listener.SessionInitResultListener;
import com.jallatro.sdk.SegiOperatorHelper;

/**
 * The app's link to the property (operator) SDK, com.jallatro.sdk.SegiOperatorHelper: starts it,
 * logs into it with the IM user's IDM token, and hands the SDK's pending-order counts, expired
 * sessions and login results to the one CallBackListener set.
 */
public class OperatorHelper {

    private static final OperatorHelper INSTANCE = new OperatorHelper();

    private CallBackListener callBackListener;

    private final PendingOrderNumListener pendingOrderNumListener = new PendingOrderNumListener() {
        @Override
        public void pendingOrderNumCallBack(int ordNum) {
            if (callBackListener != null) {
                callBackListener.pendingOrderNumCallBack(ordNum);
            }
        }
    };

    private final ExpiredSessionListener expiredSessionListener = new ExpiredSessionListener() {
        @Override
        public void expiredSessionCallBack() {
            if (callBackListener != null) {
                callBackListener.expiredSessionCallBack();
            }
        }
    };

    private final SessionInitResultListener sessionInitResultListener = new SessionInitResultListener() {
        @Override
        public void initResultCallBack(ResultCode resultCode, String msg) {
            MLog.i("operator sdk login: " + resultCode + " " + msg);
            if (callBackListener != null) {
                callBackListener.initResultCallBack(resultCode == ResultCode.SUCCESS);
            }
        }
    };

    private OperatorHelper() {
    }

    public static OperatorHelper getInstance() {
        return INSTANCE;
    }

    /**
     * Starts the SDK; its app key comes from the manifest's segi_app_key.
     */
    public void initSdk(Application application, int appCode) {
        MLog.i("init operator sdk: " + appCode);
        SegiOperatorHelper.init(application, false);
    }

    public void intCallBackListener(CallBackListener callBackListener) {
        this.callBackListener = callBackListener;
    }

    public void addExpiredSessionListener() {
        SegiListenerManager.add(expiredSessionListener);
    }

    public void addPendingOrderNumListener() {
        SegiOperatorHelper.addPendingOrderNumListener(pendingOrderNumListener);
    }

    /**
     * Logs into the SDK with the IDM token; the result reaches initResultCallBack.
     */
    public void loginAction(String idmToken) {
        SegiOperatorHelper.saveSession(idmToken, sessionInitResultListener);
    }

    /**
     * Stops handing SDK callbacks on.
     */
    public void destoryListener() {
        SegiListenerManager.remove(expiredSessionListener);
        SegiOperatorHelper.removePendingOrderNumListener(pendingOrderNumListener);
        SegiListenerManager.remove(sessionInitResultListener);
        callBackListener = null;
    }
}
