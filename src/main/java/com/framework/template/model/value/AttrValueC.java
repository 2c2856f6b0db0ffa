/*
 * Selectable person or post entry copied from InitDataB, submitted as JSON with id, value,
 * userType and type, and usable as a list row whose type depends on whether it has an id. It
 * implements Serializable, so it can go through Java serialization.
 */
package com.framework.template.model.value;

import android.text.TextUtils;

import com.framework.lib.adapter.recycler.entity.MultiItemEntity;
import com.framework.template.model.init.InitDataB;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 模板类型：C
 */
public class AttrValueC implements AttrValue, ShowValue, Serializable, MultiItemEntity {
    public static final String USER_TYPE = "1";
    public static final String POST_TYPE = "3";
    public String id;
    public String value;
    public String userType;
    /**
     * Copied from InitDataB but left out of toJsonStr.
     */
    public int count;
    public String type;

    public int workState; //工人工作状态

    public AttrValueC() {
    }

    /**
     * A null InitDataB leaves every field at its default, so the entry submits nothing.
     */
    public AttrValueC(InitDataB bData) {
        if (bData != null) {
            this.id = bData.id;
            this.value = bData.value;
            this.userType = bData.userType;
            this.count = bData.count;
            this.type = bData.type;
        }

    }

    @Override
    public String toJsonStr() {
        if (TextUtils.isEmpty(this.id)) {
            return "";
        }
        JSONObject jobj = new JSONObject();
        try {
            jobj.put("id", id);
            jobj.put("value", value);
            jobj.put("userType", userType);
            jobj.put("type", type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jobj.toString();
    }

    @Override
    public String showContent() {
        return TextUtils.isEmpty(this.value) ? "" : this.value;
    }

    @Override
    public int getItemType() {
        // Row type 0 for an entry with an empty id and 1 otherwise, the same test toJsonStr uses
        // to submit nothing.
        return TextUtils.isEmpty(this.id)? 0 : 1;
    }
}
