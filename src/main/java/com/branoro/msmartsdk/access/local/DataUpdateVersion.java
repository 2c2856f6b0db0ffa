/*
 * Tracks one app update package. It records the package's identity (version and app type), its
 * download progress as completed versus total length, and its install, visibility and update
 * flags. Equality and hashing use only version and app type, so two records for the same package
 * compare equal whatever their progress. Progress state is not stored but derived on demand from
 * the two lengths. The object crosses process boundaries as a Parcelable and prints itself through
 * a reflection-based field dump.
 */
package com.branoro.msmartsdk.access.local;

import android.os.Parcel;
import android.os.Parcelable;

import java.lang.reflect.Field;

public class DataUpdateVersion implements Parcelable{
    private static final long serialVersionUID = 1529044030943982742L;
    public int mVersion; // 版本号
    public String mAppType; // app类型
    public String mAppName;
    public String mFileName;
    public int mTotalLength;
    public int mCompleteLength;//-1代表失败
    public boolean isInstalled = false;//如果已经升级 为true
    public boolean isVisable = true;
    public int mCurrentVersion ;
    public boolean isUpdate;

    public DataUpdateVersion() {

    }

    public DataUpdateVersion(int version, String appType) {
        mVersion = version;
        mAppType = appType;
    }

    public DataUpdateVersion(int version, String appType, String appName) {
        mVersion = version;
        mAppType = appType;
        mAppName = appName;
    }

    public boolean isInstalled() {
        return isInstalled;
    }

    /**
     * Compares only mVersion and mAppType, handling a null type, to match hashCode. Progress and
     * flags are ignored, so a finished record and an unstarted record for version 3 of the same
     * type are equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        DataUpdateVersion that = (DataUpdateVersion) o;

        if (mVersion != that.mVersion) return false;
        if (mAppType != null ? !mAppType.equals(that.mAppType)
                : that.mAppType != null)
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Example: version 3 with a null type gives 31 * 3 + 0 = 93.
        int result = mVersion;
        result = 31 * result + (mAppType != null ? mAppType.hashCode() : 0);
        return result;
    }

    /**
     * Overwrites every field with the values from app, including the identity used by equals; a
     * null argument leaves this object unchanged.
     */
    public void save(DataUpdateVersion app) {

        if (app != null) {
            mFileName = app.mFileName;
            mTotalLength = app.mTotalLength;
            mCompleteLength = app.mCompleteLength;
            mAppName = app.mAppName;
            mAppType = app.mAppType;
            mVersion = app.mVersion;
            isInstalled = app.isInstalled;
            isVisable = app.isVisable;
            mCurrentVersion = app.mCurrentVersion;
            isUpdate = app.isUpdate;
        }
    }

    /**
     * deep clone
     */
    @Override
    public DataUpdateVersion clone(){
        DataUpdateVersion app = new DataUpdateVersion();
        app.mFileName = mFileName;
        app.mTotalLength = mTotalLength;
        app.mCompleteLength = mCompleteLength;
        app.mAppName = mAppName;
        app.mAppType = mAppType;
        app.mVersion = mVersion;
        app.isInstalled = isInstalled;
        app.isVisable = isVisable;
        app.mCurrentVersion = mCurrentVersion;
        app.isUpdate = isUpdate;
        return app;
    }

    /**
     * Marks the package as installed and hidden, clears the update flag and records the given
     * version's number as the current one; the argument must not be null.
     */
    public void updateVersionForFinish(DataUpdateVersion version) {
            isInstalled = true;
            isUpdate = false;
            isVisable = false;
            mCurrentVersion = version.mVersion;
    }

    /**
     * Example: 500 of 500 is finished, but 0 of 0 is not, because both lengths must be non-zero.
     */
    public boolean isFinished() {
        return mCompleteLength == mTotalLength && mTotalLength != 0 && mCompleteLength != 0;
    }

    /**
     * True only while some but not all bytes have arrived, for example 200 of 500. A record at 0
     * of 500 counts as neither loading, finished nor unstarted.
     */
    public boolean isLoading() {
        return mTotalLength > mCompleteLength && mTotalLength > 0 && mCompleteLength > 0;
    }

    public boolean isUnStarted() {
        return mCompleteLength == 0 && mTotalLength == 0;
    }

    /**
     * A completed length of -1 marks a failed download, whatever the total.
     */
    public boolean isError() {
        return mCompleteLength == -1;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The write order must match the read order in CREATOR exactly. isInstalled and isVisable
        // are both encoded with 0 for true and 1 for false. isUpdate is not written, so a record
        // read back from a parcel has isUpdate false.
        parcel.writeInt(mVersion);
        parcel.writeString(mAppType);
        parcel.writeString(mAppName);
        parcel.writeString(mFileName);
        parcel.writeInt(mTotalLength);
        parcel.writeInt(mCompleteLength);
        parcel.writeInt(isInstalled ? 0 : 1);
        parcel.writeInt(!isVisable ? 1 : 0);
        parcel.writeInt(mCurrentVersion);
    }

    public static final Parcelable.Creator<DataUpdateVersion> CREATOR = new Parcelable.Creator<DataUpdateVersion>() {
        @Override
        public DataUpdateVersion createFromParcel(Parcel source) {
            DataUpdateVersion app = new DataUpdateVersion();
            app.mVersion = source.readInt();
            app.mAppType = source.readString();
            app.mAppName = source.readString();
            app.mFileName = source.readString();
            app.mTotalLength = source.readInt();
            app.mCompleteLength = source.readInt();
            // Both flags decode 0 as true, mirroring writeToParcel.
            int isInstalled = source.readInt();
            int isVisable = source.readInt();
            app.isInstalled = isInstalled == 0;
            app.isVisable = isVisable == 0;
            app.mCurrentVersion = source.readInt();
            return app;
        }

        @Override
        public DataUpdateVersion[] newArray(int i) {
            return new DataUpdateVersion[i];
        }
    };

    @Override
    public String toString() {
        return DataUpdateVersion.getString(this);
    }


    /**
     * Lists every field declared on the model's runtime class, static ones included, as "name:
     * value" pairs joined by ", " inside brackets. Inherited fields are left out, and the order is
     * whatever reflection returns. Returns null for a null model or when a field cannot be read.
     */
    public static String getString(Object model) {
        String result = null;
        if (model != null) {
            Class cls = model.getClass();

            Field[] field;
            try {
                field = cls.getDeclaredFields();
                StringBuffer strbuf = new StringBuffer();
                strbuf.append("[");
                for (int i = 0; i < field.length; i++) {
                    if (field.length > 0) {
                        field[i].setAccessible(true);
                    } else {
                        break;
                    }

                    if (i == field.length-1) {
                        strbuf.append(field[i].getName() + ": "
                                + field[i].get(model));
                    } else {
                        strbuf.append(field[i].getName() + ": "
                                + field[i].get(model) + ", ");
                    }
                }
                strbuf.append("]");

                result = strbuf.toString();
            } catch (SecurityException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }

        return result;
    }
}
