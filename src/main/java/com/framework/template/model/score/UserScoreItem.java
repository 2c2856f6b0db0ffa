/*
 * Holds a worker's scores together with a crew flag, built from JSON or a Parcel. The JSON
 * constructor turns each scoreItem entry into a ScoreItem and may then append one extra item from
 * the other object. That extra item is marked with dataType 1, so sorting with ScoreItem.compareTo
 * places it after regular items, which keep dataType 0. Parcel reads and writes use the same field
 * order.
 */
package com.framework.template.model.score;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserScoreItem implements Parcelable {
    public int dealClass; //业务受理来源
    public int dealFlag; //班组标识

    public String userId; //施工队工人id
    public String userName; //施工队工人name
    public double totalScore = 0; //获得星级
    public int totalItem = 0; //获得评价总数
    public List<ScoreItem> scoreItems; //评分

    public UserScoreItem() {
    }

    protected UserScoreItem(Parcel in) {
        dealClass = in.readInt();
        dealFlag = in.readInt();
        userId = in.readString();
        userName = in.readString();
        totalScore = in.readDouble();
        totalItem = in.readInt();
        scoreItems = in.createTypedArrayList(ScoreItem.CREATOR);
    }

    public UserScoreItem(JSONObject jobj) {
        if (jobj != null) {
            dealClass = jobj.optInt("dealClass");
            dealFlag = jobj.optInt("dealFlag");
            userId = jobj.optString("userId");
            userName = jobj.optString("userName");
            totalScore = jobj.optDouble("totalScore");
            totalItem = jobj.optInt("totalItem");

            // Creating the list before checking the array keeps it non-null for the extra item
            // appended below, even when scoreItem is missing; the allocation inside the if only
            // replaces this empty list.
            scoreItems = new ArrayList<>();
            JSONArray scoreItemsArr = jobj.optJSONArray("scoreItem");
            if (scoreItemsArr != null && scoreItemsArr.length() > 0) {
                scoreItems = new ArrayList<>();
                for (int i = 0; i < scoreItemsArr.length(); i++) {
                    JSONObject scoreItemObj = scoreItemsArr.optJSONObject(i);
                    if (scoreItemObj != null) {
                        ScoreItem item = new ScoreItem(scoreItemObj);
                        scoreItems.add(item);
                    }
                }
            }
            JSONObject otherObj = jobj.optJSONObject("other");
            if (otherObj != null) {
                ScoreItem item = new ScoreItem();
                // useCount 1 and dataType 1 mark the extra item; its name and score come from the
                // msg and score keys of other.
                item.useCount = 1;
                item.dataType = 1;
                item.scoreName = otherObj.optString("msg");
                item.score = otherObj.optDouble("score");
                // Kept when either value is present: a missing score gives NaN and a missing msg
                // gives an empty string, so an empty other object adds nothing.
                if (!Double.isNaN(item.score) || !TextUtils.isEmpty(item.scoreName)) {
                    scoreItems.add(item); //添加特殊项目集
                }
            }

        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(dealClass);
        dest.writeInt(dealFlag);
        dest.writeString(userId);
        dest.writeString(userName);
        dest.writeDouble(totalScore);
        dest.writeInt(totalItem);
        dest.writeTypedList(scoreItems);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @SuppressWarnings("unused")
    public static final Parcelable.Creator<UserScoreItem> CREATOR = new Parcelable.Creator<UserScoreItem>() {
        @Override
        public UserScoreItem createFromParcel(Parcel in) {
            return new UserScoreItem(in);
        }

        @Override
        public UserScoreItem[] newArray(int size) {
            return new UserScoreItem[size];
        }
    };
}
