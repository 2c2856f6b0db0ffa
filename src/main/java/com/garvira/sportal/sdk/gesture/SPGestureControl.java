/*
 * Drives gesture-lock verification. startVerify stores the uid, the lock window and the callback
 * in static fields and registers GestureTrigger for app lifecycle events. On background, the
 * trigger stamps a last-active time in SPGestureData. On foreground, it compares the elapsed time
 * with the window and pops the gesture screen through SPGestureHolder once the window has passed.
 * A non-positive window instead clears the stamp, the listener and the stored password, while
 * stopVerify zeroes the uid and window so later events show nothing.
 */
package com.garvira.sportal.sdk.gesture;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

import com.garvira.comm.app.SPAppLifecycleHandler;
import com.garvira.comm.utils.SPIntentUtil;
import com.garvira.comm.utils.SPRunnable;
import com.garvira.comm.view.SPPopupMsgBox;
import com.garvira.sportal.sdk.app.SPGestureActivity;

public class SPGestureControl {

    public static final int POINT_STATE_NORMAL = 0;
    public static final int POINT_STATE_SELECTED = 1;
    public static final int POINT_STATE_WRONG = 2;

    /**
     * Locking counts as active only while both this and expireMills are positive, as isEnabled
     * checks.
     */
    private static int uid = 0;
    private static long expireMills = 0;
    /**
     * Passed to each popup built on return to the foreground; replaced on every startVerify.
     */
    private static SPGestureHolder.OnSPGestureCallback callback = null;

    public static void configGesture(Context context){
        try {
            Intent intent = new Intent(context, SPGestureActivity.class);
            // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK,
            // otherwise Android throws.
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }catch (Exception ex) {
            // Only a missing manifest registration is shown to the user; every other exception is
            // swallowed.
            if (ex instanceof ActivityNotFoundException) {
                SPPopupMsgBox.popup(context, "错误", "无法显示手势设置界面:\n请在 AndroidManifest.xml 中注册\n com.garvira.sportal.sdk.app.SPGestureActivity");
            }
        }
    }

    public static void startVerify(Activity activity, int uid, int expires, boolean force, SPGestureHolder.OnSPGestureCallback l){
        SPGestureControl.uid = uid;
        // Seconds become milliseconds, clamped so a negative value acts like 0; for example, 300
        // gives 300000.
        SPGestureControl.expireMills = Math.max(0L, 1000L * expires);
        SPGestureControl.callback = l;
        if (expireMills > 0) {
            SPAppLifecycleHandler.addActivateListener(GestureTrigger.instance());
            // With no user or no force, nothing pops now and the callback gets close code 1, but
            // the registered listener still locks after later background stays.
            if (uid <= 0 || !force) {
                try {
                    if (l != null) {
                        l.OnGestureClose(1);
                    }
                }catch (Exception ex){ }
            }else {
                // Backdates the stamp by one whole window so the session already counts as
                // expired, then shows the popup at once.
                SPGestureData.setLastTime(System.currentTimeMillis() - expireMills);
                SPGestureHolder.build(activity, true, l).popup(activity);
            }
        }else { // clear
            // The clearing case resets the stamp, stops listening to lifecycle events and removes
            // the stored password.
            SPGestureData.setLastTime(0);
            SPAppLifecycleHandler.removeActivateListener(GestureTrigger.instance());
            SPGestureData.setPassword(activity, null);
        }
    }

    public static void replaceVerify(final Activity activity, final boolean force, final SPGestureHolder.OnSPGestureCallback l){
        SPIntentUtil.runOnMainThread(new SPRunnable<Activity>(activity) {
            @Override
            public void run() {
                // With force it always shows; otherwise locking must be enabled, a stamp must
                // exist, and more than the window must have passed since it, e.g. a stamp 10000 ms
                // old with a 5000 ms window shows it.
                boolean show = force ||
                        (uid > 0 && expireMills > 0 && SPGestureData.getLastTime() > 0 &&
                                (System.currentTimeMillis() - SPGestureData.getLastTime()) > expireMills);
                SPGestureHolder.replacePopup(mUserObject, show, l);
            }
        }, 100);
    }

    public static void closePopup(){
        SPIntentUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                SPGestureHolder.clearPopup();
            }
        }, 0);
    }

    public static boolean isPopuping(){
        return SPGestureHolder.isPopuping();
    }

    /**
     * Leaves the listener, the stamp and the password in place; with uid and window at zero, the
     * lifecycle handlers pop nothing.
     */
    public static void stopVerify(){
        uid = 0;
        expireMills = 0;
    }

    public static boolean isEnabled(){
        return uid > 0 && expireMills > 0;
    }

    public static long getExpireMills(){
        return expireMills;
    }

    /**
     * Resets the stamp and removes the password but leaves the uid, the window and the listener
     * unchanged.
     */
    public static void clearData(Context context){
        SPGestureData.setLastTime(0);
        SPGestureData.setPassword(context, null);
    }

    private static void onAppActive(Activity activity, SPGestureHolder.OnSPGestureCallback l){
        Intent intent = activity.getIntent();
        // A one-shot opt-out: an activity launched with this extra skips one check, and the flag
        // is reset so the next foreground does check.
        if (intent != null && intent.getBooleanExtra("sp_gesture_disable", false)) {
            intent.putExtra("sp_gesture_disable", false);
        }else {
            if (uid > 0 && expireMills > 0 && SPGestureData.getLastTime() > 0) {
                long duration = System.currentTimeMillis() - SPGestureData.getLastTime();
                // When expired and no popup is already up, the popup is built after a 10 ms post
                // to the main thread.
                if (duration > expireMills && !isPopuping()) {
                    SPIntentUtil.runOnMainThread(new SPRunnable<Activity>(activity) {
                        @Override
                        public void run() {
                            SPGestureHolder.build(mUserObject, true, l).popup(mUserObject);
                        }
                    }, 10);
                }else if (duration <= expireMills) {
                    // Back within the window, so the stamp is cleared and onAppDeactive records a
                    // fresh one next time; if expired while a popup shows, the stamp stays.
                    SPGestureData.setLastTime(0);
                }
            }
        }
    }

    private static void onAppDeactive(Context context){
        // Stamps only when none is pending, so repeated backgrounding never refreshes an expired
        // stamp; while locking is disabled, it stays 0.
        if (SPGestureData.getLastTime() == 0) {
            SPGestureData.setLastTime(uid > 0 && expireMills > 0 ? System.currentTimeMillis() : 0);
        }
    }

    public static class GestureTrigger implements SPAppLifecycleHandler.OnAppActivateListener {

        private static GestureTrigger _instance = null;
        /**
         * Creates one shared listener on first use, so startVerify's add and remove calls target
         * the same object.
         */
        private static synchronized GestureTrigger instance(){
            GestureTrigger trigger;
            if (_instance == null) {
                _instance = trigger = new GestureTrigger();
            }else{
                trigger = _instance;
            }
            return trigger;
        }

        private GestureTrigger(){}

        @Override
        public void onAppEnterForeround(Activity activity) {
            // Reads the callback current when the event fires, not the one current at
            // registration.
            onAppActive(activity, callback);
        }

        @Override
        public void onAppEnterBackground(Context context) {
            onAppDeactive(context);
        }
    }


}
