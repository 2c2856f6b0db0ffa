/*
 * Describes a family: its id, name, user id and the GWBean of its gateway. Equality and hashing
 * use only the family id. The gateway travels inside the same Parcel as a nested parcelable, so
 * GWBean's own write and read order is reused.
 */
package com.branoro.msmartsdk.b2blibs.gateway;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 家庭对象
 */
public class GWFamilyBean implements Parcelable,Cloneable{

    private static final String TAG = GWFamilyBean.class.getSimpleName();

    private String mFamilyId;

    private String mFamilyName;

    private String mUserId;

    /**
     * May be null, because both the constructor and the setter accept whatever is passed. The
     * parcel round trip keeps a null gateway as null.
     */
    private GWBean mGatewayBean;

    public GWFamilyBean() {
    }

    public GWFamilyBean(String familyId, String familyName, String userId, GWBean gatewayBean) {
        mFamilyId = familyId;
        mFamilyName = familyName;
        mUserId = userId;
        mGatewayBean = gatewayBean;
    }

    public String getFamilyId() {
        return mFamilyId;
    }

    public void setFamilyId(String familyId) {
        mFamilyId = familyId;
    }

    public String getFamilyName() {
        return mFamilyName;
    }

    public void setFamilyName(String familyName) {
        mFamilyName = familyName;
    }

    public String getUserId() {
        return mUserId;
    }

    public void setUserId(String userId) {
        mUserId = userId;
    }

    public GWBean getGatewayBean() {
        return mGatewayBean;
    }

    public void setGatewayBean(GWBean gatewayBean) {
        mGatewayBean = gatewayBean;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("GWFamilyBean{");
        sb.append(" mFamilyId='").append(mFamilyId).append('\'').append(" | ");
        sb.append(" mFamilyName='").append(mFamilyName).append('\'').append(" | ");
        sb.append(" mUserId='").append(mUserId).append('\'').append(" | ");
        sb.append(" mGatewayBean=").append(mGatewayBean).append(" | ");
        sb.append(" this=").append(super.toString());
        sb.append('}');
        return sb.toString();
    }

    /**
     * Two families with the same id are equal even when name, user or gateway differ. Families
     * whose ids are both null are also equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        GWFamilyBean that = (GWFamilyBean) o;

        return mFamilyId != null ? mFamilyId.equals(that.mFamilyId) : that.mFamilyId == null;

    }

    @Override
    public int hashCode() {
        return mFamilyId != null ? mFamilyId.hashCode() : 0;
    }

    /**
     * Object.clone copies the gateway reference, not the gateway itself. The copy and the source
     * therefore share one GWBean, and a setter call on it shows through both.
     */
    @Override
    public GWFamilyBean clone() throws CloneNotSupportedException {
        return (GWFamilyBean) super.clone();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.mFamilyId);
        dest.writeString(this.mFamilyName);
        dest.writeString(this.mUserId);
        // writeParcelable records the class name before GWBean's own fields. That lets
        // readParcelable find GWBean.CREATOR when reading back.
        dest.writeParcelable(this.mGatewayBean, flags);
    }

    protected GWFamilyBean(Parcel in) {
        this.mFamilyId = in.readString();
        this.mFamilyName = in.readString();
        this.mUserId = in.readString();
        // GWBean's class loader is passed so the recorded class name can be resolved. The four
        // reads follow the write order exactly.
        this.mGatewayBean = in.readParcelable(GWBean.class.getClassLoader());
    }

    public static final Parcelable.Creator<GWFamilyBean> CREATOR = new Parcelable.Creator<GWFamilyBean>() {
        @Override
        public GWFamilyBean createFromParcel(Parcel source) {
            return new GWFamilyBean(source);
        }

        @Override
        public GWFamilyBean[] newArray(int size) {
            return new GWFamilyBean[size];
        }
    };
}
