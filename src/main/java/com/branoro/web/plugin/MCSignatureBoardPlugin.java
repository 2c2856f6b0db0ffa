/*
 * Opens the app's signature activity from JavaScript and returns the image it produces, parsed by
 * H5ImageResult, to the caller.
 */
package com.branoro.web.plugin;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.branoro.web.H5ImageResult;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class MCSignatureBoardPlugin extends CordovaPlugin{

    private static final int REQUEST_SIGN = 1;

    private CallbackContext mCallbackContext;
    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        boolean paramBoolean;
        // Stored for every action, so onActivityResult answers only the most recent call.
        mCallbackContext = callbackContext;
        if (TextUtils.equals(action, "sign")) {
            // The implicit action is the package name plus ".SignActivity", so the activity must
            // declare that action in the same app.
            Intent intent = new Intent(cordova.getActivity().getPackageName()+".SignActivity");
            cordova.startActivityForResult(this, intent, REQUEST_SIGN);
            paramBoolean = true;
        } else {
            // Any other action goes to CordovaPlugin's default handling.
            paramBoolean = super.execute(action, args, callbackContext);
        }
        return paramBoolean;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        switch (requestCode) {
            case REQUEST_SIGN:
                try {
                    // When resultCode is not OK, the intent is never read, so a cancel with a null
                    // intent still answers "user cancel". An exception is only printed and leaves
                    // the call unanswered.
                    if (resultCode == Activity.RESULT_OK && intent.hasExtra("resultPath")) {
                        String path = intent.getStringExtra("resultPath");
                        mCallbackContext.success(H5ImageResult.parse(path));
                    } else {
                        mCallbackContext.error("user cancel");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }
}
