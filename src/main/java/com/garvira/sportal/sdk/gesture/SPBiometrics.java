/*
 * Keeps a static registry that maps a biometric type string to the SPBiometricsInf implementation
 * registered for it. The start methods look up the type's implementation and pass it the activity,
 * the type, a fixed request code and the caller's reqID. They return false when nothing is
 * registered for that type.
 */
package com.garvira.sportal.sdk.gesture;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class SPBiometrics {

    public static boolean hasFaceID = false;
    public static final String TYPE_FACE_ID = "FaceID";
    public static final String TYPE_VOICE_FINGERPRINT = "VoiceFingerprint";

    public static final int REQ_CODE_FACE_ID = 0x8CBF;
    public static final int REQ_CODE_VOICE_FINGERPRINT = 0x8CC0;

    /**
     * Created by the first registMetric call, so both validation checks return false until
     * something registers.
     */
    private static Map<String, SPBiometricsInf> metrics = null;

    public static boolean isFaceIDValidated(){
        return metrics != null && metrics.get(TYPE_FACE_ID) != null ;
    }

    public static boolean isVoiceFingerprintValidated(){
        return metrics != null && metrics.get(TYPE_VOICE_FINGERPRINT) != null ;
    }

    public static boolean startFaceID(Activity activity, long reqID){
        if (isFaceIDValidated()) {
            // The result comes straight from the registered implementation, together with the
            // fixed face request code and the caller's reqID.
            return metrics.get(TYPE_FACE_ID).startMetric(activity, TYPE_FACE_ID, REQ_CODE_FACE_ID, reqID);
        }else{
            return false;
        }
    }

    public static boolean startVoiceFingerprint(Activity activity, long reqID){
        if (isVoiceFingerprintValidated()) {
            return metrics.get(TYPE_VOICE_FINGERPRINT).startMetric(activity, TYPE_VOICE_FINGERPRINT, REQ_CODE_VOICE_FINGERPRINT, reqID);
        }else{
            return false;
        }
    }

    public static synchronized void registMetric(SPBiometricsInf metric, String type) {
        if (metrics == null) {
            metrics = new HashMap<>();
        }
        // Registering the same type again replaces the earlier implementation; only the two TYPE_
        // keys are reachable from the start methods.
        metrics.put(type, metric);
    }
}
