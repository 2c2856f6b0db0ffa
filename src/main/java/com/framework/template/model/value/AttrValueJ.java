/*
 * Wraps a list of file descriptors and serialises it as a JSON array of file objects; an unset or
 * empty list yields an empty string.
 */
package com.framework.template.model.value;

import com.framework.template.model.other.FileInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *     描述 ：属性值 - 工单类型 J 照片
 */
public class AttrValueJ implements AttrValue{
    public ArrayList<FileInfo> files;

    public AttrValueJ() {}


    public AttrValueJ(ArrayList<FileInfo> files) {
        this.files = files;
    }

    @Override
    public String toJsonStr() {
        if(files == null || files.size()<=0){
            return "";
        }

        try {
            JSONArray dataArr = new JSONArray();
            for (FileInfo item:files){
                JSONObject itemObj = new JSONObject();
                itemObj.put("fileName", item.name);
                itemObj.put("filePath", item.path);
                // Size is written as a decimal string, so 2048 becomes "2048"; a JSONException
                // anywhere in the loop drops the whole array and falls through to the empty
                // string.
                itemObj.put("fileSize",Long.toString(item.size));
                itemObj.put("fileType", item.showType);
                dataArr.put(itemObj);
            }
            return dataArr.toString();

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }
}
