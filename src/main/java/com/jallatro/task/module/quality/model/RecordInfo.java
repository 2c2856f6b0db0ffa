/*
 * Describes one inspection record made against a standard of a check item. It holds result and
 * status codes, creator and position, deduction, suggestion, deadline, attached file ids, the
 * owning IndexInfo, and the rectification details for a work order. It implements Parcelable for
 * passing between Android components, and also Serializable. The Parcel constructor and
 * writeToParcel must list fields in identical order. That order differs from the declaration
 * order: communityId sits between organId and organName, and the trailing group follows its own
 * sequence.
 */
package com.jallatro.task.module.quality.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 巡检记录
 * */
public class RecordInfo implements Parcelable, Serializable {
    public String recordId;
    public String recordResult;//0：正常 1：异常 记录类型为正常或异项则表示结果
    public String recordResultName;
    public String position;
    public String createDate;
    public String organId;
    public String organName;
    public String recordTypeId;
    public String recordTypeName;
    public String remark;
    public String createBy;
    public String createByName;
    public String status;//0 待整改 1已整改 2 未整改
    public String statusName;
    /**
     * The deduction is kept as a string, so numeric use needs parsing.
     */
    public String subScore;
    public String suggest;
    public String orderId;
    public String completeDeadline;
    /**
     * Ids of attached files, parceled as a plain string list.
     */
    public ArrayList<String> fileIceList;
    /**
     * The owning check item. It is written with writeParcelable, so its standards and their
     * records are written too, and it may be null.
     */
    public IndexInfo indexInfo;

    public String communityId;

    //巡检标准主键（标准id）
    public String standardId;
    //实例id（检查项id）
    public String instId;
    public String isSubmitOrder;

    /**
     * 问题根因
     */
    public String questionCause;
    /**
     * 风险等级
     */
    public String riskLevel;
    /**
     * 整改难度
     */
    public String rectifyDifficulty;
    /**
     * 工单模板id
     */
    public String templateDifId;
    /**
     * 业务类型
     */
    public String busiTypeCode;
    /**
     * 风险等级id
     */
    public String riskLevelId;
    /**
     * 整改难度id
     */
    public String rectifyDifficultyId;


    public RecordInfo() {

    }

    /**
     * Reads fields in write order. IndexInfo's class loader is passed so that readParcelable can
     * locate IndexInfo.CREATOR.
     */
    protected RecordInfo(Parcel in) {
        recordId = in.readString();
        recordResult = in.readString();
        recordResultName = in.readString();
        position = in.readString();
        createDate = in.readString();
        organId = in.readString();
        // communityId sits here in the parcel layout. Moving it on one side only would shift every
        // later string.
        communityId = in.readString();
        organName = in.readString();
        recordTypeId = in.readString();
        recordTypeName = in.readString();
        remark = in.readString();
        createBy = in.readString();
        createByName = in.readString();
        status = in.readString();
        statusName = in.readString();
        subScore = in.readString();
        suggest = in.readString();
        orderId = in.readString();
        completeDeadline = in.readString();
        fileIceList = in.createStringArrayList();
        // Comes back null when writeParcelable was given null.
        indexInfo = in.readParcelable(IndexInfo.class.getClassLoader());
        instId = in.readString();
        standardId = in.readString();
        isSubmitOrder = in.readString();
        // The rectification fields follow the write sequence templateDifId, busiTypeCode,
        // rectifyDifficulty, riskLevel, questionCause, not their declaration order.
        templateDifId = in.readString();
        busiTypeCode = in.readString();
        rectifyDifficulty = in.readString();
        riskLevel = in.readString();
        questionCause = in.readString();
    }

    public static final Creator<RecordInfo> CREATOR = new Creator<RecordInfo>() {
        @Override
        public RecordInfo createFromParcel(Parcel in) {
            return new RecordInfo(in);
        }

        @Override
        public RecordInfo[] newArray(int size) {
            return new RecordInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(recordId);
        dest.writeString(recordResult);
        dest.writeString(recordResultName);
        dest.writeString(position);
        dest.writeString(createDate);
        dest.writeString(organId);
        dest.writeString(communityId);
        dest.writeString(organName);
        dest.writeString(recordTypeId);
        dest.writeString(recordTypeName);
        dest.writeString(remark);
        dest.writeString(createBy);
        dest.writeString(createByName);
        dest.writeString(status);
        dest.writeString(statusName);
        dest.writeString(subScore);
        dest.writeString(suggest);
        dest.writeString(orderId);
        dest.writeString(completeDeadline);
        dest.writeStringList(fileIceList);
        // flags is passed on, so the nested IndexInfo is written with the same context flags.
        dest.writeParcelable(indexInfo, flags);
        dest.writeString(instId);
        dest.writeString(standardId);
        dest.writeString(isSubmitOrder);
        dest.writeString(templateDifId);
        dest.writeString(busiTypeCode);
        dest.writeString(rectifyDifficulty);
        dest.writeString(riskLevel);
        dest.writeString(questionCause);
    }
}
