/*
 * Holds one news list entry as parsed fields. getNewsType maps the type code to a label: "1" and
 * "2" give the two fixed labels, while empty, null, "0" or any other code gives the empty label.
 */
package com.jallatro.basicservices.module.news.model;

import android.text.TextUtils;

public class CommunityNewsInfo {

    public static final String TYPE_GONGGAO = "公告";
    public static final String TYPE_JIAJI = "加急";
    public static final String TYPE_COMMON = "";

    public String time;
    public String image;
    public String title;
    public String type;
    public String id;

    /**
     * Starts false. Opening the entry from the list clears it, which hides the row's red dot.
     */
    public boolean isAddRedPoint;

    public String getNewsType(){
        if (TextUtils.isEmpty(type) ||  "0".equals(type)){
            return TYPE_COMMON;
        }else if ("1".equals(type)){
            return TYPE_GONGGAO;
        }else if ("2".equals(type)){
            return TYPE_JIAJI;
        }else {
            return TYPE_COMMON;
        }
    }
}
