/*
 * Caches door data per pair of keys. The door list is a JSON array written to a file, and
 * frequently used door ids are a JSON array kept in a SharedPreferences file. Both storage names
 * join the two keys with an underscore, so the save methods and get methods must be called with
 * the same key pair to meet. Read failures are printed and absorbed: getDoorList falls back to the
 * last list it parsed, and getFrequentlyUsedDoorId falls back to an empty list.
 */
package com.raltero.open.door.impl;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.raltero.open.door.SegiDoorSystemManager;
import com.raltero.open.door.beans.AccessInfo;
import com.raltero.open.door.interfaces.DoorManager;
import com.raltero.open.door.utils.MyLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public final class DoorManagerImpl implements DoorManager {
    /**
     * Holds the last successfully parsed door list and starts as an empty list. getDoorList
     * returns it unchanged when the cache file is missing, empty or unparsable.
     */
    private List<AccessInfo> accessInfoList = new ArrayList<AccessInfo>();
    /**
     * Created on first use and then reused. Each getFrequentlyUsedDoorId call clears and refills
     * this same list, so a list returned earlier changes too.
     */
    private List<String> frequentlyUsedDoorIds;

    /**
     * Returns the file's UTF-8 text with line breaks dropped, because lines are appended without
     * separators. A missing or unreadable file gives the empty string.
     */
    private String readFile(File file) {
        FileInputStream in = null;
        String s = "";
        try {
            in = new FileInputStream(file);
            InputStreamReader inReader = new InputStreamReader(in, "utf-8");
            BufferedReader bufReader = new BufferedReader(inReader);
            StringBuffer sb = new StringBuffer();
            String line = null;
            while ((line = bufReader.readLine()) != null) {
                sb.append(line);
            }
            s = new String(sb);
            bufReader.close();
            inReader.close();
            in.close();
            MyLog.i("read=======" + s);
            return s;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return s;
    }

    /**
     * Writes nothing for a null or empty string. Otherwise it replaces the file's contents with
     * the UTF-8 bytes and closes the stream even if the write fails. IO errors are only printed.
     */
    private void writeFile(String s, File file) {
        if (!TextUtils.isEmpty(s)) {
            byte[] arr = null;
            try {
                arr = s.getBytes("utf-8");
                FileOutputStream fout = new FileOutputStream(file);
                try {
                    fout.write(arr);
                } finally {
                    fout.close();
                }
                MyLog.i("已存入本地");
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public List<AccessInfo> getDoorList(Context context, String key, String key2) {
        // Keys "c1" and "u9" give the file name "c1_u9_doorlist" under the door-list directory,
        // the same name saveDoorList writes.
        File file = new File(SegiDoorSystemManager.getDoorListPath() + "/" + key + "_" + key2 + "_doorlist");
        String s = readFile(file);
        if (!TextUtils.isEmpty(s)) {
            JSONArray jsonArray = null;
            try {
                // A parse failure leaves jsonArray null, so the method falls through and returns
                // the cached list.
                jsonArray = new JSONArray(s);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (jsonArray != null && jsonArray.length() > 0) {
                // A fresh list replaces the field instead of clearing it, so lists returned by
                // earlier calls stay as they were.
                accessInfoList = new ArrayList<AccessInfo>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    AccessInfo accessInfo = AccessInfo.fromJson(jsonArray.optJSONObject(i));
                    accessInfoList.add(accessInfo);
                }
            }
        }
        return accessInfoList;
    }

    @Override
    public List<String> getFrequentlyUsedDoorId(Context context, String key, String key2) {
        if (frequentlyUsedDoorIds == null) {
            frequentlyUsedDoorIds = new ArrayList<>();
        } else {
            frequentlyUsedDoorIds.clear();
        }
        // This is the same key_key2 preferences file that saveFrequentlyUsedDoor writes. A missing
        // entry defaults to an empty JSON array.
        SharedPreferences sharedPreferences = context.getApplicationContext().getSharedPreferences(key + "_" + key2, Context.MODE_PRIVATE);
        try {
            JSONArray savedIds=new JSONArray(sharedPreferences.getString("frequentlyuseddoor", "[]"));
            if(savedIds != null && savedIds.length() > 0){
                for (int i = 0; i < savedIds.length(); i++) {
                    // Duplicate ids are skipped and the order of first occurrence is kept; for
                    // example ["a","b","a"] yields a, b.
                    if(!frequentlyUsedDoorIds.contains(savedIds.optString(i)))
                        frequentlyUsedDoorIds.add(savedIds.optString(i));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
       return frequentlyUsedDoorIds;
    }

    public void saveDoorList(String key, String key2, String value) {
        // The file is deleted and recreated before writing. An empty value therefore leaves an
        // empty file, which getDoorList treats as no data and answers with its cached list.
        File file = new File(SegiDoorSystemManager.getDoorListPath() + File.separator + key + "_" + key2 + "_doorlist");
        MyLog.e("TAG", "门禁缓存 文件名称:" + file.getName());
        if (file.exists()) {
            file.delete();
        }
        try {
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        writeFile(value, file);
    }

    public void saveFrequentlyUsedDoor(Context context, String key, String key2, List<String> selectList) {
        SharedPreferences sharedPreferences = context.getApplicationContext().getSharedPreferences(key + "_" + key2, Context.MODE_PRIVATE);
        JSONArray jsonArray = new JSONArray();
        if (selectList != null && selectList.size() > 0) {
            for (int i = 0; i < selectList.size(); i++) {
                jsonArray.put(selectList.get(i));
            }
        }
        // commit writes synchronously. A null or empty selection stores "[]", which clears the
        // saved ids.
        sharedPreferences.edit().putString("frequentlyuseddoor", jsonArray.toString()).commit();
    }
}
