/*
 * Requests Android runtime permissions through a helper activity and reports the outcome through
 * optional callbacks. permission() builds an instance that keeps only permissions declared in the
 * app's manifest and stores it in the static sInstance, which PermissionActivity reads. callback()
 * and theme() attach listeners, and request() splits the set into granted and to-request lists.
 * When something must be asked, PermissionActivity calls requestPermissions, sorts the results
 * into granted, denied and denied-forever lists, and calls requestCallback, which reports and
 * closes the activity. Each constructor overwrites sInstance, so only the most recently built
 * instance is served.
 */
package com.framework.lib.permission;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.WindowManager;

import com.framework.lib.R;
import com.framework.lib.application.FrameworkInitializer;
import com.framework.lib.log.Logger;
import com.framework.lib.permission.setting.AlertWindowSettingPage;
import com.framework.lib.permission.setting.OverlaySettingPage;
import com.framework.lib.permission.setting.RuntimeSettingPage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * desc: utils about permission
 */
public final class PermissionUtils {
    /**
     * Filled once when the class initializes, so FrameworkInitializer must already supply a
     * context before PermissionUtils is first touched.
     */
    private static final List<String> PERMISSIONS = getPermissions();

    private FullCallback mFullCallback;
    private SimpleCallback mSimpleCallback;
    private ThemeCallback mThemeCallback;

    /**
     * Insertion-ordered and free of duplicates, so a permission given twice is asked for once and
     * the system dialog follows the caller's order.
     */
    private Set<String> mPermissions;
    private List<String> mPermissionsGranted;  // Granted permissions
    /**
     * Permissions that need to be requested
     */
    private List<String> mPermissionsRequest;
    // Denied permissions
    private List<String> mPermissionsDenied;
    // Denied permanently by user,maybe error prompt
    private List<String> mPermissionsDeniedForever;

    /**
     * PermissionActivity.onActivityResult reacts only to this code, so results from the
     * setting-page overloads called with a different requestCode are not re-evaluated there.
     */
    private static final int REQUEST_SETTING_CODE = 38214;
    /**
     * Set only by the constructor and read by PermissionActivity; a second permission() call
     * before the activity runs replaces the request being served.
     */
    private static PermissionUtils sInstance;

    /**
     * Return all permissions that have been declared in manifest.
     *
     * @return all permissions
     */
    public static List<String> getPermissions() {
        return getPermissions(FrameworkInitializer.getContext().getPackageName());
    }


    /**
     * Return all permissions that have been declared in manifest.
     *
     * @param packageName The name of package.
     * @return all permissions
     */
    public static List<String> getPermissions(String packageName) {
        PackageManager pm = FrameworkInitializer.getContext().getPackageManager();
        List<String> permissions;
        try {
            // requestedPermissions is the manifest's declared permission list; an unknown package
            // name gives an empty list instead.
            PackageInfo pi = pm.getPackageInfo(packageName, PackageManager.GET_PERMISSIONS);
            permissions = Arrays.asList(pi.requestedPermissions);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            permissions = Collections.emptyList();
            return permissions;
        }
        return permissions;
    }

    /**
     * Check whether you have been granted a particular permission.
     *
     * @param permissions The permissions.
     * @return {@code true}: yes<br>{@code false}: no
     */
    public static boolean isGranted(final String... permissions) {
        // True only if every listed permission is granted; with no arguments the loop never runs
        // and the result is true.
        for (String permission : permissions) {
            if (!isGranted(permission)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Each group goes through the varargs overload above, so every permission of every group must
     * be granted.
     */
    public static boolean isGranted(String[]... permissions) {
        for (String[] permission : permissions) {
            if (!isGranted(permission)) {
                return false;
            }
        }
        return true;
    }


    private static boolean isGranted(final String permission) {
        // Below Android M permissions are granted at install time, so each one counts as granted
        // there.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || ContextCompat.checkSelfPermission(FrameworkInitializer.getContext(), permission)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Open the runtime permission setting page.
     */

    public static void intoRuntimeSettingPage(Activity activity) {
        intoRuntimeSettingPage(activity, REQUEST_SETTING_CODE);
    }

    public static void intoRuntimeSettingPage(Activity activity, int requestCode) {
        new RuntimeSettingPage(activity).start(requestCode);
    }

    public static void intoOverlaySettingPage(Activity activity) {
        intoOverlaySettingPage(activity, REQUEST_SETTING_CODE);
    }

    public static void intoOverlaySettingPage(Activity activity, int requestCode) {
        new OverlaySettingPage(activity).start(requestCode);
    }

    public static void intoAlertWindowSettingPage(Activity activity) {
        intoAlertWindowSettingPage(activity, REQUEST_SETTING_CODE);
    }

    public static void intoAlertWindowSettingPage(Activity activity, int requestCode) {
        new AlertWindowSettingPage(activity).start(requestCode);
    }

    /**
     * Set the permissions.
     *
     * @param permissions The permissions.
     * @return the single {@link PermissionUtils} instance
     */
    public static PermissionUtils permission(String... permissions) {
        return new PermissionUtils(permissions);
    }

    /**
     * Flattens the groups into one array. A null or empty argument gives an instance with no
     * permissions, which request() then reports as granted.
     */
    public static PermissionUtils permission(String[]... permissions) {
        List<String> totalPermissions = new ArrayList<>();
        if (permissions != null && permissions.length > 0) {
            for (String[] cpermissions : permissions) {
                totalPermissions.addAll(Arrays.asList(cpermissions));
            }
        }
        return new PermissionUtils(totalPermissions.toArray(new String[totalPermissions.size()]));
    }


    private PermissionUtils(final String... permissions) {
        mPermissions = new LinkedHashSet<>();
        if (permissions != null) {
            for (String permission : permissions) {
                // Permissions missing from the manifest are dropped without notice, since the
                // system cannot grant them.
                if (PERMISSIONS.contains(permission)) {
                    mPermissions.add(permission);
                }
            }
        }
        sInstance = this;
    }

    /**
     * Set simple callback.
     *
     * @param callback The simple callback.
     * @return the single {@link PermissionUtils} instance
     */
    public PermissionUtils callback(final SimpleCallback callback) {
        mSimpleCallback = callback;
        return this;
    }

    /**
     * Set full callback.
     *
     * @param callback The full callback.
     * @return the single {@link PermissionUtils} instance
     */
    public PermissionUtils callback(final FullCallback callback) {
        mFullCallback = callback;
        return this;
    }

    /**
     * Set the theme callback
     *
     * @param callback The theme callback.
     * @return the single {@link PermissionUtils} instance
     */
    public PermissionUtils theme(ThemeCallback callback) {
        mThemeCallback = callback;
        return this;
    }

    // Request permissions.
    public void request() {
        // New lists on each call. Example: for CAMERA and RECORD_AUDIO with CAMERA already
        // granted, CAMERA goes to granted and RECORD_AUDIO to the request list, and the activity
        // is started.
        mPermissionsGranted = new ArrayList<>();
        mPermissionsRequest = new ArrayList<>();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            mPermissionsGranted.addAll(mPermissions);
            requestCallback(null);
        } else {
            for (final String permission : mPermissions) {
                if (isGranted(permission)) {
                    mPermissionsGranted.add(permission);
                } else {
                    mPermissionsRequest.add(permission);
                }
            }
            // requestCallback touches the denied lists only when mPermissionsRequest is non-empty,
            // and that only happens after startPermissionActivity has created them.
            if (mPermissionsRequest.isEmpty()) {
                // All permissions have been granted.
                requestCallback(null);
            } else {
                startPermissionActivity();
            }
        }
    }

    //Start request permission.
    @RequiresApi(api = Build.VERSION_CODES.M)
    private void startPermissionActivity() {
        mPermissionsDenied = new ArrayList<>();
        mPermissionsDeniedForever = new ArrayList<>();
        // Started from the application context, which is why start() adds FLAG_ACTIVITY_NEW_TASK.
        PermissionActivity.start(FrameworkInitializer.getContext());
    }

    /**
     * Re-checks each asked-for permission against the live state. A denied one for which
     * shouldShowRequestPermissionRationale is false goes into both denied and denied-forever, so
     * denied-forever is always a subset of denied.
     */
    private void getPermissionsStatus(final Activity activity) {
        for (final String permission : mPermissionsRequest) {
            if (isGranted(permission)) {
                mPermissionsGranted.add(permission);
            } else {
                mPermissionsDenied.add(permission);
                if (!activity.shouldShowRequestPermissionRationale(permission)) {
                    mPermissionsDeniedForever.add(permission);
                }
            }
        }
    }

    //Request callback
    private void requestCallback(Activity activity) {
        // If both the simple and the full callback are set, both are served. Everything counts as
        // granted when nothing had to be asked or when the granted list has grown to the size of
        // the whole set.
        if (mSimpleCallback != null) {
            if (mPermissionsRequest.isEmpty() || mPermissions.size() == mPermissionsGranted.size()) {
                mSimpleCallback.onGranted();
            } else {
                // With an activity at hand and a permanent denial, the dialog takes over and the
                // method returns early: the full callback is not called, the theme callback stays
                // set and the activity stays open until the user picks a button.
                if (activity != null && !mPermissionsDeniedForever.isEmpty()) {
                    showRationaleDialog(activity);
                    return;
                } else if (!mPermissionsDenied.isEmpty()) {
                    mSimpleCallback.onDenied();
                }
            }
            // Cleared after use so that a later pass, such as the one after returning from
            // settings, does not report to it again.
            mSimpleCallback = null;
        }
        if (mFullCallback != null) {
            if (mPermissionsRequest.isEmpty() || mPermissions.size() == mPermissionsGranted.size()) {
                mFullCallback.onGranted(mPermissionsGranted);
            } else {
                // Unlike the simple path, the full callback gets onRationale with both lists
                // directly and no dialog is shown.
                if (!mPermissionsDeniedForever.isEmpty()) {
                    mFullCallback.onRationale(mPermissionsDenied, mPermissionsDeniedForever);
                } else if (!mPermissionsDenied.isEmpty()) {
                    mFullCallback.onDenied(mPermissionsDenied);
                }
            }
            mFullCallback = null;
        }
        mThemeCallback = null;
        // activity is null on the paths where nothing had to be asked and no activity was started.
        if (activity!=null){
            activity.finish();
        }
    }

    // Show rationale dialog
    private void showRationaleDialog(final Activity activity) {
        // The message puts the denied permissions, turned into display text by
        // PermissionCode.transformText and joined with commas, into the lib_permission_error_tips
        // format string.
        List<String> needTipPermissions=new ArrayList<>();
        if (mPermissionsDenied !=null && !mPermissionsDenied.isEmpty()){
            needTipPermissions.addAll(mPermissionsDenied);
        }
        needTipPermissions.addAll(mPermissionsDeniedForever);
        new AlertDialog.Builder(activity,android.R.style.Theme_DeviceDefault_Light_Dialog)
                .setMessage(String.format(FrameworkInitializer.getContext().getString(R.string.lib_permission_error_tips)
                        , TextUtils.join(",", PermissionCode.transformText(activity, needTipPermissions))))
                .setNegativeButton(R.string.lib_permission_dialog_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        // The dialog is only shown from the simple-callback branch of
                        // requestCallback, which returned before clearing mSimpleCallback, so it
                        // is still set here.
                        mSimpleCallback.onDenied();
                        mSimpleCallback = null;
                        mFullCallback = null;
                        mThemeCallback = null;
                        activity.finish();
                    }
                }).setPositiveButton(R.string.lib_permission_dialog_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                dialogInterface.dismiss();
                // Opens the app's permission settings with REQUEST_SETTING_CODE. The result
                // returns to PermissionActivity.onActivityResult, which sorts the permissions
                // again and calls requestCallback, so the dialog can reappear if one is still
                // denied forever.
                new RuntimeSettingPage(activity).start(REQUEST_SETTING_CODE);
            }
        }).setCancelable(false)
                .show();
    }

    /**
     * The simple callback.
     */
    public interface SimpleCallback {
        /**
         * All permissions have been granted callback.
         */
        void onGranted();

        /**
         * Some permissions have been denied callback.
         */
        void onDenied();
    }

    /**
     * The full callback.
     */
    public interface FullCallback {

        /**
         * All permissions have been granted callback.
         */
        void onGranted(List<String> permissionsGranted);

        /**
         * Some permissions have been permanently denied callback.
         */
        void onRationale(List<String> permissionsDenied, List<String> permissionsDeniedForever);

        /**
         * Some permissions have been denied callback.
         */
        void onDenied(List<String> permissionsDenied);
    }

    /**
     * The theme callback.
     */
    public interface ThemeCallback {
        /**
         * Callback when {@link PermissionActivity#onCreate(Bundle)}.
         *
         * @param permissionActivity The activity of permission.
         */
        void onActivityCreate(Activity permissionActivity);
    }

    /**
     * Exists only to call requestPermissions and receive the result; every piece of state it uses
     * lives in sInstance.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    public static class PermissionActivity extends Activity {


        public static void start(final Context context) {
            Intent starter = new Intent(context, PermissionActivity.class);
            starter.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(starter);
        }

        @Override
        protected void onCreate(@Nullable Bundle savedInstanceState) {
            // Window flags and the theme callback are applied before super.onCreate so they can
            // style the activity before it is set up.
            getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                            | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            // With no pending instance in this process there is nothing to ask, so the activity
            // closes at once.
            if (sInstance == null) {
                super.onCreate(savedInstanceState);
                Logger.e("PermissionUtils", "request permissions failed");
                finish();
            } else {
                if (sInstance.mThemeCallback != null) {
                    sInstance.mThemeCallback.onActivityCreate(this);
                }
                super.onCreate(savedInstanceState);
                if (sInstance.mPermissionsRequest != null) {
                    int size = sInstance.mPermissionsRequest.size();
                    if (size <= 0) {
                        finish();
                    } else {
                        // The request code 1 is not checked in onRequestPermissionsResult; any
                        // result is treated as belonging to this request.
                        requestPermissions(
                                sInstance.mPermissionsRequest.toArray(new String[size]), 1);
                    }
                }
            }
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                               @NonNull int[] grantResults) {
            // Sorts by querying the current permission state, not by reading grantResults.
            sInstance.getPermissionsStatus(this);
            sInstance.requestCallback(this);
        }


        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            if (sInstance == null) {
                finish();
            } else if (REQUEST_SETTING_CODE == requestCode) {
                // Back from the settings page: removes the asked-for permissions from granted and
                // clears both denied lists so each one is sorted afresh without duplicates.
                // Example: CAMERA denied forever, then enabled in settings, ends up granted and
                // requestCallback reports onGranted.
                sInstance.mPermissionsGranted.removeAll(sInstance.mPermissionsRequest);
                sInstance.mPermissionsDenied.clear();
                sInstance.mPermissionsDeniedForever.clear();
                sInstance.getPermissionsStatus(this);
                sInstance.requestCallback(this);
            }
        }

        @Override
        public boolean dispatchTouchEvent(MotionEvent ev) {
            // Any touch cancels: the callbacks are dropped without being called and the activity
            // closes, so the caller hears nothing back.
            if (sInstance != null) {
                sInstance.mSimpleCallback = null;
                sInstance.mFullCallback = null;
                sInstance.mThemeCallback = null;
            }
            finish();
            return true;
        }
    }
}
