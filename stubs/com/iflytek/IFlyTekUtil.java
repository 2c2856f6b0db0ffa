/*
 * Stand-in for the iFlytek speech SDK's wrapper (no registry serves the SDK, and its engine is a
 * native library): dictation sessions without a recognizer. A session starts on startSpeak and
 * ends on stopSpeak (complete, with no text recognized) or cancelSpeak (nothing reported); a
 * start before init reports an error. Written from its caller (com.branoro.web.impl.IPluginImpl).
 */
package com.iflytek;

import android.app.Activity;
import android.text.TextUtils;

public final class IFlyTekUtil {

    private static final IFlyTekUtil INSTANCE = new IFlyTekUtil();

    private String appId;
    private IFlyTekListener listener;

    private IFlyTekUtil() {
    }

    public static IFlyTekUtil getInstance() {
        return INSTANCE;
    }

    public synchronized void initIflyTek(Activity activity, String appId) {
        this.appId = appId;
    }

    /** head and tail: the silence (ms) allowed before and after speech. */
    public synchronized void startSpeak(Activity activity, String head, String tail, IFlyTekListener listener) {
        if (TextUtils.isEmpty(appId)) {
            listener.errorResult("speech engine not initialised");
            return;
        }
        this.listener = listener;
    }

    public synchronized void stopSpeak() {
        if (listener != null) {
            IFlyTekListener ended = listener;
            listener = null;
            ended.complete();
        }
    }

    public synchronized void cancelSpeak() {
        listener = null;
    }
}
