/*
 * Packs an image into a JSONObject with a "uri" and a "base64" key for the web layer, from a path
 * or Uri string, or from a File. Both entry points read the bytes through file2Base64. On any
 * exception the object gets an "error" key with the message, and it keeps any keys already put.
 */
package com.branoro.web;

import android.content.Context;
import android.net.Uri;
import android.util.Base64;

import com.branoro.common.sdk.util.FileProvider7;
import com.branoro.commonui.CommonApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class H5ImageResult {

    /**
     * Uses the string itself as "uri", so a content Uri string works here if file2Base64 can open
     * it.
     */
    public static JSONObject parseUri(String filePath) {
        JSONObject resultObj = new JSONObject();
        try {
            resultObj.put("uri", filePath);
            resultObj.put("base64", file2Base64(CommonApplication.getAppContext(), filePath));
        } catch (Exception e) {
            e.printStackTrace();
            try {
                resultObj.put("error", e.getMessage());
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
        return resultObj;
    }

    public static JSONObject parse(String fileName) {
        return parse(new File(fileName));
    }


    public static JSONObject parse(File imgFile) {
        JSONObject resultObj = new JSONObject();
        try {
            // Unlike parseUri, "uri" holds what FileProvider7 returns for the file, not the raw
            // path.
            resultObj.put("uri", FileProvider7.getUriForFile(CommonApplication.getAppContext(), imgFile));
            resultObj.put("base64", file2Base64(CommonApplication.getAppContext(),imgFile.getAbsolutePath()));
        } catch (Exception e) {
            e.printStackTrace();
            try {
                resultObj.put("error", e.getMessage());
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
        return resultObj;
    }

    private static String file2Base64(Context context, String fileName) throws IOException {
        InputStream in = null;
        byte[] bytes;
        File file = new File(fileName);
        // A string that names no existing file is treated as a Uri and read through the
        // ContentResolver in 8192-byte chunks.
        if(!file.exists()) {
            Uri uri = Uri.parse(fileName);
            //文件流
            in = context.getContentResolver().openInputStream(uri);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            bytes = out.toByteArray();
            in.close();
        } else {
            FileInputStream inputFile = new FileInputStream(file);
            // Sizes the array from the file length, and the int cast limits this branch to files
            // under 2 GiB.
            bytes = new byte[(int) file.length()];
            inputFile.read(bytes);
            inputFile.close();
        }
        // NO_WRAP keeps the output on one line, so 3 input bytes give exactly 4 characters.
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }
}
