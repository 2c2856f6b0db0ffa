/*
 * Records microphone audio on request from JavaScript through MediaRecorderMangerImpl. The field
 * holds one recorder between calls. startRecord discards any previous recorder, asks for
 * permissions on the UI thread, then readies and starts a new one. stopRecord replies with the
 * file path and duration, and cancelRecord releases the recorder and deletes its file.
 */
package com.branoro.web.plugin;

import android.Manifest;

import com.branoro.bean.ToastBean;
import com.branoro.common.sdk.log.MLog;
import com.branoro.wrap.R;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Consumer;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 录音插件
 */
public class MCRecorderPlugin extends CordovaPlugin {

    /**
     * RxPermissions emits true only if all three permissions are granted.
     */
    protected static final String[] permissions = {
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    private MediaRecorderMangerImpl mediaRecorderManger;
    private static final String RECORD_START = "startRecord";
    private static final String RECORD_STOP = "stopRecord";
    private static final String RECORD_CANCELED = "cancelRecord";

    @Override
    public boolean execute(String action, JSONArray args, final CallbackContext callbackContext) throws JSONException {
        switch (action) {
            case RECORD_START:
                if (mediaRecorderManger != null) {
                    mediaRecorderManger.release();
                }
                // The callback uses this final local, so it starts the recorder created by this
                // call even if a later call replaces the field.
                final MediaRecorderMangerImpl recorder = new MediaRecorderMangerImpl();
                mediaRecorderManger = recorder;
                // RxPermissions needs the activity and runs on the UI thread, so success or error
                // arrives after execute has already returned true.
                cordova.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        RxPermissions rxpermissions = new RxPermissions(cordova.getActivity());
                        rxpermissions.request(permissions).subscribe(new Consumer<Boolean>() {
                            @Override
                            public void accept(Boolean aBoolean) throws Exception {
                                if (aBoolean) {
                                    recorder.ready();
                                    recorder.start();
                                    MLog.i("MCRecorder start...");
                                    callbackContext.success("start");
                                } else {
                                    ToastBean.getInstance().showToast(R.string.permission_denied);
                                    callbackContext.error("permission denied");
                                }
                            }
                        });
                    }
                });
                return true;
            case RECORD_STOP:
                if (mediaRecorderManger != null) {
                    // stop releases the recorder and returns JSON with "filepath" and "time",
                    // where time is in milliseconds.
                    JSONObject jsonObject = mediaRecorderManger.stop();
                    mediaRecorderManger.stop().toString();
                    callbackContext.success(jsonObject);
                    MLog.i("MCRecorder stop...");
                } else {
                    // Without a recorder the reply is still a success, carrying the text "record
                    // failed", so JavaScript must check the value.
                    callbackContext.success("record failed");
                    MLog.i("MCRecorder failed...");
                }
                return true;
            case RECORD_CANCELED:
                if (mediaRecorderManger != null) {
                    mediaRecorderManger.cancel();
                    MLog.i("MCRecorder cancel...");
                }
                // Replies "cancel" whether or not a recorder existed.
                callbackContext.success("cancel");
                return true;
            default:
                return false;
        }

    }
}
