package com.drarezo.aop;

import android.app.Activity;

import com.solrorix.dc.aop.GetPermissionAspect;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * Join points for the app's aspects: the main screen and a chat shown, a login done, a logout.
 * The bodies are empty; what the app does there is the woven advice (GetPermissionAspect after
 * loginSuccess and loginOut; no aspect of this app advises the two show points).
 */
public class AOPPoint {

    private static final JoinPoint.StaticPart LOGIN_SUCCESS_PART;
    private static final JoinPoint.StaticPart LOGIN_OUT_PART;

    // join point descriptions handed to the aspects
    static {
        Factory factory = new Factory("AOPPoint.java", AOPPoint.class);
        LOGIN_SUCCESS_PART = factory.makeSJP("method-execution", factory.makeMethodSig("9", "loginSuccess",
                "com.drarezo.aop.AOPPoint", "", "", "", "void"), 30);
        LOGIN_OUT_PART = factory.makeSJP("method-execution", factory.makeMethodSig("9", "loginOut",
                "com.drarezo.aop.AOPPoint", "", "", "", "void"), 40);
    }

    public static void showInMain(Activity activity) {
    }

    public static void showInChat(Activity activity) {
    }

    public static void loginSuccess() {
        JoinPoint point = Factory.makeJP(LOGIN_SUCCESS_PART, null, null);
        GetPermissionAspect.aspectOf().onLoginSuccess(point);
    }

    public static void loginOut() {
        JoinPoint point = Factory.makeJP(LOGIN_OUT_PART, null, null);
        GetPermissionAspect.aspectOf().loginOut(point);
    }
}
