/*
 * Carries one inspection standard with its attached file ids and the records made against it, and
 * lets it travel between Android components as a Parcelable. The Parcel constructor reads fields
 * in exactly the order writeToParcel writes them. A Parcel holds no field names, so both must
 * change together, or every later value shifts.
 */
package com.jallatro.task.module.quality.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * 巡检标准
 * */
public class CheckStandard implements Parcelable {
    public String indexCheckId;
    public String checkName;
    public String checkContent;
    public String standardId;
    public String indexTempId;
    public String checkValue;
    public String instId;
    public String createDate;
    public ArrayList<String> fileIds;

    /**
     * Records are parceled through RecordInfo.CREATOR, so a standard carries its records, and each
     * record may carry its own IndexInfo.
     */
    public ArrayList<RecordInfo> recordList;

    public CheckStandard() {

    }

    /**
     * Callers rebuild instances through CREATOR, not this constructor.
     */
    protected CheckStandard(Parcel in) {
        indexCheckId = in.readString();
        checkName = in.readString();
        checkContent = in.readString();
        standardId = in.readString();
        indexTempId = in.readString();
        checkValue = in.readString();
        instId = in.readString();
        createDate = in.readString();
        // createStringArrayList and createTypedArrayList give back null for a list that was
        // written as null.
        fileIds = in.createStringArrayList();
        recordList = in.createTypedArrayList(RecordInfo.CREATOR);
    }

    public static final Creator<CheckStandard> CREATOR = new Creator<CheckStandard>() {
        @Override
        public CheckStandard createFromParcel(Parcel in) {
            return new CheckStandard(in);
        }

        @Override
        public CheckStandard[] newArray(int size) {
            return new CheckStandard[size];
        }
    };

    @Override
    public int describeContents() {
        // No field holds a file descriptor, so no special contents flag is reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(indexCheckId);
        dest.writeString(checkName);
        dest.writeString(checkContent);
        dest.writeString(standardId);
        dest.writeString(indexTempId);
        dest.writeString(checkValue);
        dest.writeString(instId);
        dest.writeString(createDate);
        dest.writeStringList(fileIds);
        dest.writeTypedList(recordList);
    }
}
