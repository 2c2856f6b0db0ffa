/*
 * Bridges web-page map and location requests to native code, dispatching on the action name in
 * execute. Navigation actions build a map-app URI from JSON arguments and launch it by package.
 * Location actions go through the AIDL interfaces from WebAidlManger: a permission request, then a
 * one-shot location whose GCJ-02 result may be converted before it is returned as JSON. Each
 * execute call stores its callback in mCallbackContext, and location copies it into a local before
 * any asynchronous work starts. isAllowMockLocation is a standalone static check that shows a
 * warning dialog and reports whether location should be refused.
 */
package com.branoro.web.plugin;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.RemoteException;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;

import com.branoro.common.sdk.log.MLog;
import com.branoro.commonui.util.GPSUtil;
import com.branoro.map.R;
import com.branoro.utils.VirtualApkCheckUtil;
import com.branoro.web.WebAidlManger;
import com.branoro.web.cb.IMapOnceCallback;
import com.branoro.web.cb.IPermissionCallback;
import com.branoro.web.cb.IPoiCallback;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MideaMapPlugin extends CordovaPlugin {
    /**
     * Overwritten at the start of every execute call, so it always holds the callback of the most
     * recent call; asynchronous code must capture its own copy instead of reading this field
     * later.
     */
    protected CallbackContext mCallbackContext;

    @Override
    public boolean execute(String action, JSONArray args, final CallbackContext callbackContext) throws JSONException {
        mCallbackContext = callbackContext;
        final Activity activity = cordova.getActivity();

        if (action.equals("navTo")) {
            try {
                // The outer try exists for this remote call, which can throw RemoteException;
                // failures inside the intent launch are caught separately below.
                String appName = WebAidlManger.getInterface().getIApplication().getAppName();
                // optDouble returns NaN for a missing or non-numeric slot, and %s then writes
                // "NaN" into the URI. Argument order is longitude first, then latitude.
                Double longitude = args.optDouble(0);
                Double latitude = args.optDouble(1);
                String title = "";
                if (args.length() > 2) {
                    title = args.getString(2);
                }

                try {
                    // Coordinates are swapped into lat/lon order here: for args [116.4, 39.9,
                    // "Home"] the query becomes poiname=Home&lat=39.9&lon=116.4. The app name and
                    // title are URI-encoded so spaces or '&' cannot break the query string.
                    String uriStr = String.format("androidamap://viewMap?sourceApplication=%s&poiname=%s&lat=%s&lon=%s&dev=0",
                            Uri.encode(appName), Uri.encode(title), latitude, longitude);
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uriStr));
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    // Restricting the intent to one package means startActivity throws
                    // ActivityNotFoundException when that app is absent. In this branch, the
                    // generic catch below turns that into an error callback.
                    intent.setPackage("com.autonavi.minimap");
                    activity.startActivity(intent);
                } catch (Exception e) {
                    MLog.e(e);
                    mCallbackContext.error(cordova.getActivity().getString(R.string.tips_baidumap_fail));
                }

            } catch (RemoteException e) {
                MLog.e(e);
                callbackContext.error(cordova.getActivity().getString(R.string.tips_baidumap_fail));
            }
            return true;

        } else if (action.equals("navToWithFrom")) {
            try {

                // Arguments are destination longitude, destination latitude, origin longitude,
                // origin latitude, and an optional destination name.
                String appName = WebAidlManger.getInterface().getIApplication().getAppName();
                Double longitudeTo = args.optDouble(0);
                Double latitudeTo = args.optDouble(1);
                Double longitudeFrom = args.optDouble(2);
                Double latitudeFrom = args.optDouble(3);

                // The defaults mean "destination" and "my location". Only dname can be replaced
                // from args[4]; sname is always the fixed default.
                String dname = "目的地", sname = "我的位置";
                if (args.length() > 4) {
                    dname = args.getString(4);
                }

                final String uriStr = String.format("androidamap://route?sourceApplication=%s&slat=%s&slon=%s&sname=%s&dlat=%s&dlon=%s&dname=%s&dev=0&m=0&t=1", Uri.encode(appName), latitudeFrom, longitudeFrom, sname, latitudeTo, longitudeTo, Uri.encode(dname));

                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uriStr));
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.setPackage("com.autonavi.minimap");
                activity.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // Dialogs must be created on the UI thread, and Cordova's execute does not
                // guarantee that thread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        new AlertDialog.Builder(cordova.getActivity())
                                .setMessage("尚未安装高德")
                                .setPositiveButton("去安装", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Opens the app-store listing for the same package that
                                        // the route intent targets.
                                        Uri uri = Uri.parse("market://details?id=com.autonavi.minimap");
                                        Intent it = new Intent(Intent.ACTION_VIEW, uri);
                                        activity.startActivity(it);
                                    }
                                })
                                .setNegativeButton(android.R.string.cancel, null)
                                .create()
                                .show();
                    }
                });
            } catch (Exception e) {
                MLog.e(e);
                mCallbackContext.error(cordova.getActivity().getString(R.string.tips_baidumap_fail));
            }
            return true;

        } else if (action.equals("location")) {
            // Returns immediately; the callback is completed later from the permission and
            // location callbacks.
            location(args,activity);
            return true;
        } else if ("startUpdatingLocation".equals(action)) {
            try {
                // Used only when no argument is given; when an argument is present but not a
                // number, optLong yields 0 instead.
                long duration = 2000;
                if(args.length()>0){
                    duration = args.optLong(0);
                }
                WebAidlManger.getInterface().getIMap().startUpdatingLocation(duration);
                callbackContext.success();
            } catch (Exception e) {
                MLog.e(e);
                callbackContext.error(cordova.getActivity().getString(R.string.tips_plugin_location_fail));
            }

            return true;
        } else if (("stopUpdatingLocation".equals(action))) {
            try {
                WebAidlManger.getInterface().getIMap().stopUpdatingLocation();

            } catch (Exception e) {
                MLog.e(e);
            }finally {
                // Success is reported from finally, so the page sees success even when the remote
                // stop call threw.
                mCallbackContext.success();
            }
            return true;
        } else if (("getPois".equals(action))) {
            try {
                // Arguments are query, page size, page number, latitude, longitude and city code.
                // Missing numbers become 0 or NaN through the opt* defaults.
                String query = args.optString(0);
                int pageSize = args.optInt(1);
                int currentPage = args.optInt(2);
                double latitude = args.optDouble(3);
                double longitude = args.optDouble(4);
                String cityCode = args.optString(5);

                WebAidlManger.getInterface().getIMap().poiSearch(query,
                        pageSize, currentPage, latitude, longitude, cityCode, new IPoiCallback.Stub(){
                            @Override
                            public void onResult(String json) throws RemoteException {
                                callbackContext.success(json);
                            }
                        });

            } catch (Exception e) {
                MLog.e(e);
                // Sends the exception's toString, not a localized message as the other actions do.
                callbackContext.error(e.toString());
            }

            return true;
        }

        return false;
    }



    /**
     * Runs in two asynchronous stages: a location-permission request, then a single location fix.
     * Each stage reports to the callback captured at entry, so later execute calls cannot redirect
     * the answer.
     */
    protected void location(final JSONArray args,final Activity activity) {
        // Captured now because mCallbackContext may be replaced by another action before the
        // binder callbacks fire.
        final CallbackContext callbackContext = mCallbackContext;
        try {

            String[] Permissions = new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
            WebAidlManger.getInterface().getIPermissions().request(Permissions,
                    new IPermissionCallback.Stub() {
                        @Override
                        public void onResult(boolean b) throws RemoteException {
                            // On denial, the error is sent first, then a dialog offering to open
                            // the system settings.
                            if (!b) {
                                callbackContext.error("获取权限失败");
                                // The permission callback arrives through a binder stub, so the
                                // dialog is posted to the UI thread.
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        settingDialog();
                                    }
                                });
                            } else {
                                WebAidlManger.getInterface().getIMap().location(
                                        new IMapOnceCallback.Stub() {
                                            @Override
                                            public void onResult(double longitude, double latitude, String address, String province, String city, String cityCode, String district, String street) throws RemoteException {
                                                // An empty address counts as a failed fix even when
                                                // coordinates were delivered.
                                                if (!TextUtils.isEmpty(address)) {
                                                    try {
                                                        JSONObject json = new JSONObject();
                                                        // args[0] selects the output coordinate system and
                                                        // defaults to "0". For example, type "2" passes the
                                                        // GCJ-02 pair through gcj02_To_Bd09 and writes
                                                        // element 0 as latitude and element 1 as longitude.
                                                        String type = args.optString(0, "0");
                                                        // "1" converts to WGS-84, "2" to BD-09, otherwise GCJ-02 as delivered
                                                        switch (type) {
                                                            case "0":
                                                            default:
                                                                json.put("longitude", longitude);
                                                                json.put("latitude", latitude);
                                                                break;
                                                            case "1":
                                                                double[] gps84 = GPSUtil.gcj02_To_Gps84(latitude, longitude);
                                                                json.put("latitude", gps84[0]);
                                                                json.put("longitude", gps84[1]);
                                                                break;
                                                            case "2":
                                                                double[] bd09 = GPSUtil.gcj02_To_Bd09(latitude, longitude);
                                                                json.put("latitude", bd09[0]);
                                                                json.put("longitude", bd09[1]);
                                                                break;
                                                        }
                                                        json.put("address", address);
                                                        json.put("province", province);
                                                        json.put("city", city);
                                                        json.put("citycode", cityCode);
                                                        json.put("district", district);
                                                        json.put("street", street);
                                                        // This guard and locationFailed's own check cover a
                                                        // location action that arrives before any callback
                                                        // was stored.
                                                        if (callbackContext != null) {
                                                            callbackContext.success(json);
                                                        }
                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                        locationFailed(callbackContext);
                                                    }
                                                } else {
                                                    locationFailed(callbackContext);
                                                }
                                            }

                                            @Override
                                            public void onFail() throws RemoteException {
                                                locationFailed(callbackContext);
                                            }
                                        });
                            }
                        }
                    });
        } catch (RemoteException e) {
            MLog.e(e);
            // Reached when the permission request itself fails to cross the process boundary; the
            // error is reported with the same message as a failed fix.
            locationFailed(callbackContext);
        }
    }

    /**
     * Shows a dialog explaining why location access is needed. Its positive button opens the
     * system location-source settings through Cordova, so the result is routed back to this plugin
     * under request code 1001.
     */
    private void settingDialog() {
        new AlertDialog.Builder(cordova.getActivity())
                .setTitle("提示")
                .setMessage("美的通向您申请手机定位权限，请前往手机系统设置中打开定位服务，并允许美的通使用定位服务。")
                .setNegativeButton("取消", null)
                .setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        cordova.startActivityForResult(MideaMapPlugin.this, intent, 1001);
                    }
                })
                .show();
    }

    /**
     * Sends the localized location-failure message. It does nothing when no callback is available,
     * so callers need no null checks of their own.
     */
    private void locationFailed(CallbackContext callbackContext) {
        if (callbackContext != null) {
            callbackContext.error(cordova.getActivity().getString(R.string.tips_plugin_location_fail));
        }
    }


    /**
     * Returns true when location should be refused, after posting an explanatory dialog. On SDK
     * levels above 22 the mock-location secure setting is ignored, and only the virtual-app check
     * can trigger a refusal. The value 0 is the default when the setting is absent.
     */
    public static boolean isAllowMockLocation(final Activity context) {
        boolean isOpen = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION, 0) != 0;
        if (isOpen && Build.VERSION.SDK_INT > 22) {
            isOpen = false;
        }
        if (isOpen) {
            context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    new AlertDialog.Builder(context)
                            .setTitle("提示")
                            .setMessage("定位失败，需要关闭【允许模拟位置】功能后才能使用定位服务。")
                            .setPositiveButton("去关闭", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    context.startActivity(new Intent(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS));
                                }
                            }).show();
                }
            });
            // isOpen is known to be true here, so this returns true before the virtual-app check
            // runs.
            return isOpen;
        }

        // Checked only when the mock-location setting did not already cause a refusal; its dialog
        // has a dismiss button only, with no settings link.
        if (VirtualApkCheckUtil.getSingleInstance().isOpenVirtualApp(context)) {
            context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    new AlertDialog.Builder(context)
                            .setTitle("提示")
                            .setMessage("定位失败，请卸载模拟位置软件后再使用定位服务。")
                            .setPositiveButton("好的", null).show();
                }
            });
            return true;
        }
        return false;
    }
}
