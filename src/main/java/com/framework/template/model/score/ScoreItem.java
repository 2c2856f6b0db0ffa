/*
 * Represents one scoring criterion or deduction line, built from JSON or restored from a Parcel,
 * and ordered by dataType. The Parcel constructor and writeToParcel list the fields in the same
 * order, from dataType to scoreDetailId, and must stay matched. The JSON constructor never sets
 * dataType, so items read from JSON keep 0 unless a caller assigns it.
 */
package com.framework.template.model.score;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import org.json.JSONObject;

public class ScoreItem implements Parcelable, Comparable<ScoreItem> {
    public String serviceScoreId;      //指标id
    public String scoreName;           //大类/小类/小小类 名称
    public String scoreNameDetail;     //大类/小类/小小类 名字，大类|小类|小小类
    public String unit;                //单位
    public int unitType;               //单位类型
    /**
     * Default 0, but the JSON constructor replaces it with optDouble, so a missing score becomes
     * NaN.
     */
    public double score = 0d;          //分值
    public double revScore;            //扣分
    public String scoreDesc;           //分类描述，大类类型的描述
    public String remark;              //扣分备注
    public int dataType;               //实体类型，用于排序
    public int scoreDetailId;          //分数id
    /**
     * Kept as a float, unlike the other numeric fields, and written and read with writeFloat and
     * readFloat to match.
     */
    public float useCount = 0;        //填写的次数/分值
    public double revUseCount = 0;    //扣分次数
    public String scoreType;

    public String catalogName;

    public ScoreItem() {
    }

    protected ScoreItem(Parcel in) {
        dataType = in.readInt();
        serviceScoreId = in.readString();
        scoreName = in.readString();
        unit = in.readString();
        unitType = in.readInt();
        score = in.readDouble();
        scoreDesc = in.readString();
        remark = in.readString();
        scoreNameDetail = in.readString();
        useCount = in.readFloat();
        scoreType = in.readString();
        catalogName = in.readString();
        revUseCount = in.readDouble();
        revScore = in.readDouble();
        scoreDetailId = in.readInt();
    }

    public ScoreItem(JSONObject jobj) {
        if (jobj != null) {
            serviceScoreId = jobj.optString("serviceScoreId");
            scoreName = jobj.optString("scoreName");
            unit = jobj.optString("unit");
            unitType = jobj.optInt("unitType");
            score = jobj.optDouble("score");
            scoreDesc = jobj.optString("scoreDesc");
            remark = jobj.optString("remark");
            scoreNameDetail = jobj.optString("scoreNameDetail");
            //用户没填写的情况，则传0
            if (jobj.has("useCount")) {
                // The cast narrows the double to float; a key that is present but not numeric
                // still yields NaN from optDouble.
                useCount = (float) jobj.optDouble("useCount");
            } else {
                useCount = 0;
            }
            scoreType = jobj.optString("scoreType");

            catalogName = jobj.optString("catalogName");

            // A missing revUseCount or revScore becomes NaN, unlike useCount, which falls back to
            // 0 above.
            revUseCount = jobj.optDouble("revUseCount");
            revScore = jobj.optDouble("revScore");

            scoreDetailId = jobj.optInt("scoreDetailId");
        }
    }

    @Override
    public int compareTo(@NonNull ScoreItem o) {
        // Subtraction sorts in ascending dataType order: an item with dataType 1 compared with one
        // of 0 returns 1, so it sorts after.
        return this.dataType - o.dataType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here must mirror the Parcel constructor field for field.
        dest.writeInt(dataType);
        dest.writeString(serviceScoreId);
        dest.writeString(scoreName);
        dest.writeString(unit);
        dest.writeInt(unitType);
        dest.writeDouble(score);
        dest.writeString(scoreDesc);
        dest.writeString(remark);
        dest.writeString(scoreNameDetail);
        dest.writeFloat(useCount);
        dest.writeString(scoreType);
        dest.writeString(catalogName);
        dest.writeDouble(revUseCount);
        dest.writeDouble(revScore);
        dest.writeInt(scoreDetailId);
    }

    @SuppressWarnings("unused")
    public static final Parcelable.Creator<ScoreItem> CREATOR = new Parcelable.Creator<ScoreItem>() {
        @Override
        public ScoreItem createFromParcel(Parcel in) {
            return new ScoreItem(in);
        }

        @Override
        public ScoreItem[] newArray(int size) {
            return new ScoreItem[size];
        }
    };
}
