/*
 * Uploads local files to a server as multipart HTTP requests through the gotev upload service, and
 * lets the JavaScript side query and cancel them. execute handles three actions: upload builds a
 * path-to-field-name map and hands it to uploadMultipart, query reads the stored state, and cancel
 * stops uploads. uploadMultipart starts one request per file and links its original path to the
 * returned upload id. The shared delegate then records each upload's latest UploadInfo and status
 * as the service reports it. Per-file results go out through the callback of the most recent
 * upload call, which is kept open so it can carry several results.
 */
package com.branoro.web.plugin;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.CursorLoader;
import android.text.TextUtils;
import android.util.Log;

import com.branoro.ConnectApplication;
import com.branoro.common.sdk.log.MLog;
import com.branoro.web.WebAidlManger;

import java.io.File;
import java.net.MalformedURLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.gotev.uploadservice.MultipartUploadRequest;
import net.gotev.uploadservice.ServerResponse;
import net.gotev.uploadservice.UploadInfo;
import net.gotev.uploadservice.UploadService;
import net.gotev.uploadservice.UploadStatusDelegate;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 文件上传插件
 */
public class MCFileTransferPlugin extends CordovaPlugin {

    /**
     * These strings are what query reports under "state". Waiting is set when a request starts,
     * error is also set for a missing file, and the delegate sets the rest.
     */
    private static final String STATUS_WAITING = "waiting";
    private static final String STATUS_UPLOADING = "uploading";
    private static final String STATUS_ERROR = "error";
    private static final String STATUS_FINISH = "finish";
    private static final String STATUS_CANCELED = "canceled";

    private Map<String, String> pathUploadIdMap = new ConcurrentHashMap<String, String>(); // pathUploadIdMap
    /**
     * Only the delegate fills this map, so an upload with no callback yet appears in query only
     * through uploadIdStatusMap.
     */
    private Map<String, UploadInfo> uploadIdUploadInfoMap = new ConcurrentHashMap<String, UploadInfo>(); // 正在上传的传输信息
    private Map<String, String> uploadIdStatusMap = new ConcurrentHashMap<String, String>();// 上传信息状态
    /**
     * Each upload call replaces this, so callbacks for uploads from earlier batches also report to
     * the newest callback.
     */
    private CallbackContext uploadCallback;
    /**
     * Created once on first use and shared by every request, so all callbacks write into the same
     * maps.
     */
    private UploadStatusDelegate uploadStatusDelegate;

    @Override
    public boolean execute(String action, JSONArray args, final CallbackContext callbackContext) throws JSONException {

        switch (action) {
            case "upload":
                try {
                    // Stored first because uploadMultipart and the delegate send every per-file
                    // result here. This action never calls success itself.
                    uploadCallback = callbackContext;
                    JSONObject params = args.getJSONObject(0);
                    String url = params.optString("url");
                    JSONArray filePaths = params.optJSONArray("files");
                    Map<String, String> filesWithParams;
                    String packageName = ConnectApplication.getInstance().getPackageName();
                    // For these two package names the request carries form fields taken from the
                    // required "body" object, and a missing key throws into the catch below. Other
                    // packages get an accessToken header instead.
                    if ("com.inforem.mission".equals(packageName) || "com.drarezo.inforem.test".equals(packageName)) {
                        JSONObject bodyObject = params.getJSONObject("body");
                        String processinstId = bodyObject.getString("processinstid");
                        String filecatalog = bodyObject.getString("filecatalog");
                        filesWithParams = new HashMap<>();
                        for (int i = 0; i < filePaths.length(); i++) {
                            // Every path maps to the field name "file". A duplicated path
                            // collapses to one key, so it is uploaded once. A missing "files"
                            // array throws NullPointerException, which is reported through error.
                            filesWithParams.put(filePaths.optString(i), "file");
                        }
                        uploadMultipart(cordova.getActivity(),
                                url,
                                filesWithParams, getUploadStatusDelegate(), processinstId, filecatalog);


                    } else {
                        filesWithParams = new HashMap<>();
                        for (int i = 0; i < filePaths.length(); i++) {
                            filesWithParams.put(filePaths.optString(i), "file");
                        }
                        uploadMultipart(cordova.getActivity(),
                                url,
                                filesWithParams, getUploadStatusDelegate(), null, null);

                    }

                } catch (Exception exc) {
                    exc.printStackTrace();
                    callbackContext.error(exc.getMessage());
                }
                // Returns true even after a failure, so Cordova treats the action as handled and
                // the error result stands.
                return true;
            case "query":
                try {
                    JSONArray jsonArray = new JSONArray();
                    JSONObject jsonObject;
                    UploadInfo uploadInfo;
                    // First pass covers uploads that have had at least one delegate callback,
                    // adding progress such as "45%".
                    Set<String> uploadIds = uploadIdUploadInfoMap.keySet();
                    Iterator<String> iterator = uploadIds.iterator();
                    String uploadId;
                    while (iterator.hasNext()) {
                        jsonObject = new JSONObject();
                        uploadId = iterator.next();
                        uploadInfo = uploadIdUploadInfoMap.get(uploadId);
                        jsonObject.put("process", uploadInfo.getProgressPercent() + "%");
                        jsonObject.put("file", getFilePathByUploadId(uploadInfo.getUploadId()));
                        jsonObject.put("state", uploadIdStatusMap.get(uploadInfo.getUploadId()));
                        jsonArray.put(jsonObject);
                    }
                    // Second pass adds ids known only by status, such as waiting uploads or
                    // missing-file errors, without a "process" entry.
                    Set<String> storeUploadIds = uploadIdStatusMap.keySet();
                    Iterator<String> storeIds = storeUploadIds.iterator();
                    while (storeIds.hasNext()) {
                        uploadId = storeIds.next();
                        if (!uploadIdUploadInfoMap.keySet().contains(uploadId)) {
                            jsonObject = new JSONObject();
                            jsonObject.put("file", getFilePathByUploadId(uploadId));
                            jsonObject.put("state", uploadIdStatusMap.get(uploadId));
                            jsonArray.put(jsonObject);
                        }
                    }

                    callbackContext.success(jsonArray);
                } catch (Exception exc) {
                    exc.printStackTrace();
                    callbackContext.error(exc.getMessage());
                }
                return true;
            case "cancel":
                try {
                    // With no arguments, every upload in the service is stopped. Otherwise only
                    // paths with a recorded id are stopped, and unknown paths are skipped without
                    // error.
                    if (args.length() == 0) {
                        UploadService.stopAllUploads();
                        callbackContext.success();
                    } else {
                        JSONObject param = args.getJSONObject(0);
                        JSONArray fileJsons = param.optJSONArray("files");
                        String uploadId;
                        for (int i = 0; i < fileJsons.length(); i++) {
                            uploadId = pathUploadIdMap.get(fileJsons.optString(i));
                            if (!TextUtils.isEmpty(uploadId)) {
                                UploadService.stopUpload(uploadId);
                                // Once the mapping is removed, getFilePathByUploadId returns null
                                // for this id, so later reports for it omit "file".
                                pathUploadIdMap.remove(fileJsons.optString(i));
                            }
                        }
                        callbackContext.success();
                    }
                } catch (Exception exc) {
                    exc.printStackTrace();
                    callbackContext.error(exc.getMessage());
                }
                return true;
            default:
                return false;
        }
    }

    private UploadStatusDelegate getUploadStatusDelegate() {
        if (uploadStatusDelegate == null) {
            // Each callback stores the latest UploadInfo and overwrites the status, so query
            // always shows the most recent event.
            uploadStatusDelegate = new UploadStatusDelegate() {
                @Override
                public void onProgress(Context context, UploadInfo uploadInfo) {
                    // Progress is not pushed to JavaScript; it is only visible through query.
                    uploadIdUploadInfoMap.put(uploadInfo.getUploadId(), uploadInfo);
                    uploadIdStatusMap.put(uploadInfo.getUploadId(), STATUS_UPLOADING);
                }

                @Override
                public void onError(Context context, UploadInfo uploadInfo, ServerResponse serverResponse, Exception exception) {
                    MLog.e("MCFileTransfer onError:" +
                            uploadInfo.getUploadId() + "," + uploadInfo.getUploadRateString() + "," + uploadInfo.getProgressPercent() + "%");
                    if (serverResponse != null)
                        MLog.e("MCFileTransfer onError response:" + serverResponse.getBodyAsString());
                    if (exception != null)
                        MLog.e("MCFileTransfer onError Exception:" + exception.getMessage());
                    // Marks the id as failed before replying, so a query made after the reply
                    // already sees the error state.
                    uploadIdUploadInfoMap.put(uploadInfo.getUploadId(), uploadInfo);
                    uploadIdStatusMap.put(uploadInfo.getUploadId(), STATUS_ERROR);
                    if (uploadCallback != null) {
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("file", getFilePathByUploadId(uploadInfo.getUploadId()));
                            if (serverResponse != null)
                                jsonObject.put("error", serverResponse.getBodyAsString());
                            // When both a response and an exception exist, the exception message
                            // replaces the response body under "error".
                            if (exception != null)
                                jsonObject.put("error", exception.getMessage());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        PluginResult mPlugin = new PluginResult(PluginResult.Status.ERROR, jsonObject);
                        // Keeping the callback lets later files in the same batch still deliver
                        // their own results.
                        mPlugin.setKeepCallback(true);
                        uploadCallback.sendPluginResult(mPlugin);
                    }
                }

                @Override
                public void onCompleted(Context context, UploadInfo uploadInfo, ServerResponse serverResponse) {
                    MLog.i("MCFileTransfer onCompleted:" +
                            uploadInfo.getUploadId() + "," + uploadInfo.getUploadRateString() + "," + uploadInfo.getElapsedTimeString());
                    MLog.i("MCFileTransfer onCompleted response:" + serverResponse.getBodyAsString());
                    uploadIdUploadInfoMap.put(uploadInfo.getUploadId(), uploadInfo);
                    uploadIdStatusMap.put(uploadInfo.getUploadId(), STATUS_FINISH);
                    if (uploadCallback != null) {
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("file", getFilePathByUploadId(uploadInfo.getUploadId()));
                            // The server's response body goes back to JavaScript under "callback".
                            jsonObject.put("callback", serverResponse.getBodyAsString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        PluginResult mPlugin = new PluginResult(PluginResult.Status.OK, jsonObject);
                        mPlugin.setKeepCallback(true);
                        uploadCallback.sendPluginResult(mPlugin);
                    }
                }

                @Override
                public void onCancelled(Context context, UploadInfo uploadInfo) {
                    MLog.i("MCFileTransfer onCancelled" +
                            uploadInfo.getUploadId() + "," + uploadInfo.getUploadRateString() + "," + uploadInfo.getElapsedTimeString());
                    // Cancellation only updates the maps; nothing is sent to JavaScript.
                    uploadIdUploadInfoMap.put(uploadInfo.getUploadId(), uploadInfo);
                    uploadIdStatusMap.put(uploadInfo.getUploadId(), STATUS_CANCELED);
                }
            };
        }
        return uploadStatusDelegate;
    }

    /**
     * 通过http方式上传文件
     *
     * @param context
     * @param serverUrlString
     * @param files
     * @param uploadStatusDelegate
     * @throws MalformedURLException
     */
    public void uploadMultipart(final Context context, final String serverUrlString,
                                final Map<String, String> files, final UploadStatusDelegate uploadStatusDelegate, String processinstid,
                                String filecatalog) throws MalformedURLException {
        // Declared outside the loop so the catch can name the file that failed.
        String filePath = null;
        String uploadId;
        MultipartUploadRequest requestBuilder;
        for (Iterator<String> iterator = files.keySet().iterator(); iterator.hasNext(); ) {
            try {
                filePath = iterator.next();
                String fileParameterName = files.get(filePath);

                // A new request per file gives each file its own upload id, so files can be
                // cancelled and reported separately.
                requestBuilder = new MultipartUploadRequest(context, serverUrlString);
                String fileRealPath = filePath.replaceFirst("file://", "");
                if (fileRealPath.startsWith("content:")) {
                    getAbsoluteImagePath(context, Uri.parse(fileRealPath));
                }
                if (fileRealPath.contains("?")) {
                    fileRealPath = fileRealPath.substring(0, fileRealPath.lastIndexOf("?"));
                }
                File file = new File(fileRealPath);
                // Only absolute paths that do not exist are rejected here. Other forms go to the
                // library, and any exception it throws lands in the catch.
                if (!file.exists() && fileRealPath.startsWith("/")) {
                    // 文件不存在
                    uploadId = String.valueOf(filePath.hashCode() * -1);
                    pathUploadIdMap.put(filePath, uploadId);
                    uploadIdStatusMap.put(uploadId, STATUS_ERROR);
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("file", filePath);
                        jsonObject.put("error", "文件不存在!");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    PluginResult mPlugin = new PluginResult(PluginResult.Status.ERROR, jsonObject);
                    mPlugin.setKeepCallback(true);
                    uploadCallback.sendPluginResult(mPlugin);
                    // Moves on to the next file, so one missing file does not stop the rest of the
                    // batch.
                    continue;
                }
                String packageName = ConnectApplication.getInstance().getPackageName();
                if ("com.inforem.mission".equals(packageName) || "com.drarezo.inforem.test".equals(packageName)) {
                    // Sends both form fields with the file and allows up to 2 retries.
                    uploadId = requestBuilder.addFileToUpload(fileRealPath, fileParameterName)
                            .addParameter("filecatalog", filecatalog)
                            .addParameter("processinstid", processinstid)
                            .setMaxRetries(2)
                            .setDelegate(uploadStatusDelegate)
                            .startUpload();
                } else {
                    // The access token comes from the application interface held by WebAidlManger.
                    uploadId = requestBuilder.addFileToUpload(fileRealPath, fileParameterName)
                            .addHeader("accessToken", WebAidlManger.getInterface().getIApplication().getAccessToken())
                            .setMaxRetries(2)
                            .setDelegate(uploadStatusDelegate)
                            .startUpload();
                }
                // Keeps any status the delegate may already have written for this id, instead of
                // resetting it to waiting.
                if (!uploadIdStatusMap.containsKey(uploadId)) {
                    uploadIdStatusMap.put(uploadId, STATUS_WAITING);
                }
                // Until this line runs, getFilePathByUploadId returns null for this id.
                pathUploadIdMap.put(filePath, uploadId);
            } catch (final Exception exception) {
                // Failures are reported per file and the loop continues with the next entry.
                if (uploadCallback != null) {
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("file", filePath);
                        jsonObject.put("error", exception.getMessage());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    PluginResult mPlugin = new PluginResult(PluginResult.Status.ERROR, jsonObject);
                    mPlugin.setKeepCallback(true);
                    uploadCallback.sendPluginResult(mPlugin);
                }
                Log.e("AndroidUploadService", exception.getMessage(), exception);
            }
        }
    }

    /**
     * Reverse lookup by linear scan over the path map. TextUtils.equals also matches null to null.
     * Returns null when no path maps to the id.
     */
    public String getFilePathByUploadId(String uploadId) {
        Set<String> filePaths = pathUploadIdMap.keySet();
        Iterator<String> iterator = filePaths.iterator();
        String filePath;
        while (iterator.hasNext()) {
            filePath = iterator.next();
            if (TextUtils.equals(pathUploadIdMap.get(filePath), uploadId)) {
                return filePath;
            }
        }
        return null;
    }

    /**
     * 获取绝对路径
     */
    public String getAbsoluteImagePath(Context mContext, final Uri uri) {
        String[] proj = {MediaStore.Images.Media.DATA};
        CursorLoader loader = new CursorLoader(mContext, uri,
                proj, // Which columns to return
                null, // WHERE clause; which rows to return (all rows)
                null, // WHERE clause selection arguments (none)
                null); // Order-by clause (ascending by name)

        String result = "";
        // loadInBackground runs the query on the calling thread, so this call blocks until the
        // cursor is ready.
        Cursor cursor = loader.loadInBackground();
        try {
            int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            // An empty cursor makes getString throw, which sends the method to the fallback path.
            cursor.moveToFirst();
            result = cursor.getString(column_index);
        } catch (Exception e) {
            e.printStackTrace();
            result = uri.getPath();
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return result;
    }
}
