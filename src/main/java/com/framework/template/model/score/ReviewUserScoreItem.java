/*
 * Holds one worker's review scores on a work order and moves them between JSON, plain fields and
 * Android Parcels. The JSON constructor builds the ScoreItem list by reading each item's fields
 * itself. The Parcel constructor and writeToParcel must keep the same field order so that a parcel
 * written by one is read back correctly by the other.
 */
package com.framework.template.model.score;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReviewUserScoreItem implements Parcelable {
    public int dealClass; //业务受理来源

    public String userId; //施工队工人id
    public String userName; //施工队工人name
    /**
     * Starts at 0, but the JSON constructor overwrites it with optDouble, which gives NaN when the
     * key is absent.
     */
    public double totalScore = 0; //获得星级
    public int totalItem = 0; //获得评价总数
    public String scoreOrderId; //工单id
    public List<ScoreItem> scoreItems; //评分

    public ReviewUserScoreItem() {
    }

    protected ReviewUserScoreItem(Parcel in) {
        // Reads in exactly the order writeToParcel writes: dealClass, userId, userName,
        // totalScore, totalItem, scoreOrderId, then the typed ScoreItem list; reordering either
        // side scrambles the fields on a round trip.
        dealClass = in.readInt();
        userId = in.readString();
        userName = in.readString();
        totalScore = in.readDouble();
        totalItem = in.readInt();
        scoreOrderId = in.readString();
        scoreItems = in.createTypedArrayList(ScoreItem.CREATOR);
    }

    public ReviewUserScoreItem(JSONObject jobj) {
        if (jobj != null) {
            dealClass = jobj.optInt("dealClass");
            userId = jobj.optString("userId");
            userName = jobj.optString("userName");
            totalScore = jobj.optDouble("totalScore");
            totalItem = jobj.optInt("totalItem");
            scoreOrderId = jobj.optString("scoreOrderId");

            // The array key is the singular scoreItem; when it is missing or empty, scoreItems
            // stays null rather than becoming an empty list.
            JSONArray scoreItemsArr = jobj.optJSONArray("scoreItem");
            if (scoreItemsArr != null && scoreItemsArr.length() > 0) {
                scoreItems = new ArrayList<>();
                for (int i = 0; i < scoreItemsArr.length(); i++) {
                    JSONObject scoreItemObj = scoreItemsArr.optJSONObject(i);
                    if (scoreItemObj != null) {
                        // Items are filled field by field instead of through the ScoreItem JSON
                        // constructor, so unitType, scoreNameDetail and dataType keep their
                        // defaults and a missing useCount becomes NaN rather than 0.
                        ScoreItem item = new ScoreItem();
                        item.scoreDetailId = scoreItemObj.optInt("scoreDetailId");
                        item.serviceScoreId = scoreItemObj.optString("serviceScoreId");
                        item.scoreType = scoreItemObj.optString("scoreType");
                        item.catalogName = scoreItemObj.optString("catalogName");
                        item.scoreName = scoreItemObj.optString("scoreName");
                        item.unit = scoreItemObj.optString("unit");
                        item.score = scoreItemObj.optDouble("score");
                        item.useCount = (float) scoreItemObj.optDouble("useCount");
                        item.scoreDesc = scoreItemObj.optString("scoreDesc");
                        item.remark = scoreItemObj.optString("remark");
                        item.revScore = scoreItemObj.optDouble("revScore");
                        item.revUseCount = scoreItemObj.optDouble("revUseCount");

                        scoreItems.add(item);
                    }
                }
            }
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(dealClass);
        dest.writeString(userId);
        dest.writeString(userName);
        dest.writeDouble(totalScore);
        dest.writeInt(totalItem);
        dest.writeString(scoreOrderId);
        // Writes the list length followed by each item through ScoreItem.writeToParcel, which the
        // Parcel constructor reads back with ScoreItem.CREATOR.
        dest.writeTypedList(scoreItems);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @SuppressWarnings("unused")
    public static final Parcelable.Creator<ReviewUserScoreItem> CREATOR = new Parcelable.Creator<ReviewUserScoreItem>() {
        @Override
        public ReviewUserScoreItem createFromParcel(Parcel in) {
            return new ReviewUserScoreItem(in);
        }

        @Override
        public ReviewUserScoreItem[] newArray(int size) {
            return new ReviewUserScoreItem[size];
        }
    };
}
