/*
 * Describes one inspection item instance: its project and classification, state, check result,
 * scores, ranks, attached files and the standards it is checked against. It also holds device-side
 * flags for offline origin and selection. It is Parcelable, so an item can be passed between
 * screens together with its nested standards and their records. The constructor reads each field
 * in the same sequence writeToParcel writes it. A new field must go in at the same position in
 * both.
 */
package com.jallatro.task.module.quality.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * 巡检项
 * */
public class IndexInfo implements Parcelable {
    public String instId;
    public String proId;
    public String proName;
    public String classificId;
    public String classificName;
    public String indexTempId;
    public String checkIndex;
    public String instState;
    public String instStateName;
    public String checkResult;
    public String checkResultName;
    /**
     * Scores are strings here, so any arithmetic on them needs parsing first.
     */
    public String indexScore;
    public String totalScore;
    public String subScore;
    public String checkReq;
    public String modDate;
    public String orderId;
    public String communityId;
    public String remark;
    public String totalRecordNum;
    /**
     * A new item starts as not offline and not selected. hasRecordData also starts false, as a
     * Java boolean field.
     */
    public boolean isOffLineData=false;
    public boolean isSelected=false;
    public boolean hasRecordData;
    //采样信息：
    public ArrayList<CheckStandard> standards;
    public ArrayList<String> fileIds;
    //巡检编码
    public String indexCode;
    public String isTakePhoto;
    public String rankName;
    public String rankNameL;
    public String rankId;
    public String rankIdL;

    public IndexInfo() {
    }

    protected IndexInfo(Parcel in) {
        instId = in.readString();
        proId = in.readString();
        proName = in.readString();
        classificId = in.readString();
        classificName = in.readString();
        indexTempId = in.readString();
        checkIndex = in.readString();
        instState = in.readString();
        instStateName = in.readString();
        checkResult = in.readString();
        checkResultName = in.readString();
        indexScore = in.readString();
        totalScore = in.readString();
        subScore = in.readString();
        checkReq = in.readString();
        modDate = in.readString();
        orderId = in.readString();
        communityId = in.readString();
        remark = in.readString();
        totalRecordNum = in.readString();
        // Each boolean travels as one byte, 1 for true and 0 for false. Any nonzero byte reads
        // back as true.
        isOffLineData = in.readByte() != 0;
        isSelected = in.readByte() != 0;
        hasRecordData = in.readByte() != 0;
        // Standards are rebuilt through CheckStandard.CREATOR, which also rebuilds their records.
        standards = in.createTypedArrayList(CheckStandard.CREATOR);
        fileIds = in.createStringArrayList();
        indexCode = in.readString();
        isTakePhoto = in.readString();
        rankName = in.readString();
        rankNameL = in.readString();
        rankId = in.readString();
        rankIdL = in.readString();
    }

    public static final Creator<IndexInfo> CREATOR = new Creator<IndexInfo>() {
        @Override
        public IndexInfo createFromParcel(Parcel in) {
            return new IndexInfo(in);
        }

        @Override
        public IndexInfo[] newArray(int size) {
            return new IndexInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(instId);
        dest.writeString(proId);
        dest.writeString(proName);
        dest.writeString(classificId);
        dest.writeString(classificName);
        dest.writeString(indexTempId);
        dest.writeString(checkIndex);
        dest.writeString(instState);
        dest.writeString(instStateName);
        dest.writeString(checkResult);
        dest.writeString(checkResultName);
        dest.writeString(indexScore);
        dest.writeString(totalScore);
        dest.writeString(subScore);
        dest.writeString(checkReq);
        dest.writeString(modDate);
        dest.writeString(orderId);
        dest.writeString(communityId);
        dest.writeString(remark);
        dest.writeString(totalRecordNum);
        // Written in the same one-byte form that the constructor decodes.
        dest.writeByte((byte) (isOffLineData ? 1 : 0));
        dest.writeByte((byte) (isSelected ? 1 : 0));
        dest.writeByte((byte) (hasRecordData ? 1 : 0));
        // writeTypedList calls each standard's writeToParcel, so the CheckStandard field order is
        // also part of this parcel's layout.
        dest.writeTypedList(standards);
        dest.writeStringList(fileIds);
        dest.writeString(indexCode);
        dest.writeString(isTakePhoto);
        dest.writeString(rankName);
        dest.writeString(rankNameL);
        dest.writeString(rankId);
        dest.writeString(rankIdL);
    }
}
