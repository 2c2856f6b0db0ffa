/*
 * Describes a scene by an integer id, an integer type and a name. There is no no-arg constructor,
 * so instances come only from the three-argument constructor, a Parcel or clone. equals is not
 * overridden, so two scenes with the same id still count as distinct objects in collections.
 */
package com.branoro.msmartsdk.b2blibs.gateway;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 情景对象
 */
public class GWSceneBean implements Parcelable,Cloneable{

    private static final String TAG = GWSceneBean.class.getSimpleName();

    private int mSceneId;

    private String mName;

    private int mType;

    public GWSceneBean(int sceneId, int type, String name) {
        mSceneId = sceneId;
        mType = type;
        mName = name;
    }

    public int getSceneId() {
        return mSceneId;
    }

    public int getType() {
        return mType;
    }

    public String getName() {
        return mName;
    }

    public void setType(int mType) {
        this.mType = mType;
    }

    public void setName(String mName) {
        this.mName = mName;
    }

    public void setSceneId(int sceneId) {
        mSceneId = sceneId;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("GWSceneBean{");
        sb.append(" mSceneId='").append(mSceneId).append('\'').append(" | ");
        sb.append(" mName='").append(mName).append('\'').append(" | ");
        sb.append(" mType='").append(mType).append('\'').append(" | ");
        sb.append(" this=").append(super.toString());
        sb.append('}');
        return sb.toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the id, then the type, then the name, and the Parcel constructor reads them in that
     * same order. This order matches the argument order of the public constructor, not the order
     * in which the fields are declared.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.mSceneId);
        dest.writeInt(this.mType);
        dest.writeString(this.mName);
    }

    protected GWSceneBean(Parcel in) {
        this.mSceneId = in.readInt();
        this.mType = in.readInt();
        this.mName = in.readString();
    }

    public static final Parcelable.Creator<GWSceneBean> CREATOR = new Parcelable.Creator<GWSceneBean>() {
        @Override
        public GWSceneBean createFromParcel(Parcel source) {
            return new GWSceneBean(source);
        }

        @Override
        public GWSceneBean[] newArray(int size) {
            return new GWSceneBean[size];
        }
    };

    /**
     * Object.clone copies two ints and a string reference, so the copy can be changed through its
     * setters without touching the source.
     */
    @Override
    public GWSceneBean clone() throws CloneNotSupportedException {
        return (GWSceneBean) super.clone();
    }
}
