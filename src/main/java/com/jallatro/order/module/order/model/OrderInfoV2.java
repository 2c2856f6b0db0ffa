/*
 * Holds one work order parsed from a server JSON object, carries it between Android components
 * through a Parcel, and derives display text and a list item type from its coded fields. The JSON
 * constructor fills most fields and sets sourceType to PENDING. The Parcel constructor and
 * writeToParcel move every field in one fixed order that both must share. Timeout display,
 * supervision labels, channel labels and the owning-system label are not stored; they are computed
 * on demand from chanel, supflag, suptype, overTimeConf, trackBeginTime, hangStatus and
 * otherSystem.
 */
package com.jallatro.order.module.order.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.framework.lib.adapter.recycler.entity.MultiItemEntity;
import com.jallatro.base.utils.TimeUtil;

import org.json.JSONObject;

public class OrderInfoV2 implements Parcelable, MultiItemEntity {
    public String serviceOrderId;
    public String trackId;
    public String organId;
    public String organName;
    public String userId;
    public String contactName;
    public String contactTel;
    public String createTime;

    public long   createTimeMillis;//下单时间戳
    public String templateId;
    public String templateName;
    public String templateDifId;
    public String templateInstName;
    public String busiTypeName;
    public String houseInfo;
    /**
     * Dispatch channel code: isAutoOrder treats 3, 5 and 6 as automatic, and getChanelStr maps
     * codes 0 to 7 to labels.
     */
    public int    chanel;
    /**
     * Only 4 and 6 keep their own list item type in getItemType; every other value shows as type
     * 1.
     */
    public int    categoryId;
    public String remark;
    public String evalue;
    public String evalueInfo;
    public String resultCode; // 处理结果
    public String resultCodeName; // 处理结果
    /**
     * Supervision level, read together with suptype by getSupFlagStr; a value of 0 or less yields
     * no label.
     */
    public int    supflag;
    /**
     * getSupFlagStr reads this string from its right end, one character per level, and a '1' at
     * that position selects the "级督办" label instead of "级超时".
     */
    public String suptype;
    public String superviseUserIds;
    public String superviseUserNames;
    public int    urgentLevel;
    public String checkType;

    /**
     * The JSON constructor does not read these three flags, so parsed orders start with all of
     * them false; they still travel through the Parcel as single bytes.
     */
    public boolean hasCache;//是否有缓存
    public boolean hasRedPoint;//是否有红点
    public boolean isChecked;//是否已被选中

    /**
     * 单据来源类型，取值见 OrderSourceType
     */
    public String sourceType;

    public int dealClass;//单据处理型

    //==================================================订单挂起======================================================

    /**
     * 是否挂起 0:否 1:是
     */
    public int hangStatus;
    /**
     * 超时配置，逗号分隔
     */
    public String overTimeConf;
    /**
     * 工单响应开始时间戳
     */
    public long trackBeginTime;
    /**
     * 是否挂起配置
     */
    public int hangTrackFlag;
    /**
     * 配置对应用时的时间长短
     */
    public int hangConsumeTime;
    /**
     * 0-物业 1-地产
     */
    public int otherSystem;
    /**
     * Kept as text straight from the JSON, so a missing key leaves an empty string rather than
     * null.
     */
    public String canCancel;

    //是否可评分
    public int scoreFlag;

    /**
     * Android finds this public static field by name when rebuilding instances; createFromParcel
     * hands off to the Parcel constructor below.
     */
    public static final Parcelable.Creator<OrderInfoV2> CREATOR = new Parcelable.Creator<OrderInfoV2>() {
        @Override
        public OrderInfoV2 createFromParcel(Parcel in) {
            return new OrderInfoV2(in);
        }

        @Override
        public OrderInfoV2[] newArray(int size) {
            return new OrderInfoV2[size];
        }
    };

    /**
     * Channels 3, 5 and 6 count as automatic; channel 7 shares their label in getChanelStr but
     * returns false here.
     */
    public boolean isAutoOrder() {
        return 3 == chanel || 5 == chanel || 6 == chanel;
    }

    @Override
    public int getItemType() {
        // For example, categoryId 6 gives type 6 and 4 gives 4, while 0 and 2 both give 1, so an
        // adapter sees only three item types.
        return (categoryId == 6 || categoryId == 4) ? categoryId : 1;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Adding, removing or reordering
     * a field in one method but not the other shifts every later read and corrupts the rebuilt
     * object.
     */
    protected OrderInfoV2(Parcel in) {
        serviceOrderId = in.readString();
        trackId = in.readString();
        organId = in.readString();
        organName = in.readString();
        userId = in.readString();
        contactName = in.readString();
        contactTel = in.readString();
        createTime = in.readString();
        createTimeMillis = in.readLong();
        templateId = in.readString();
        templateName = in.readString();
        templateDifId = in.readString();
        templateInstName = in.readString();
        busiTypeName = in.readString();
        houseInfo = in.readString();
        chanel = in.readInt();
        categoryId = in.readInt();
        remark = in.readString();
        evalue = in.readString();
        evalueInfo = in.readString();
        resultCode = in.readString();
        resultCodeName = in.readString();
        supflag = in.readInt();
        suptype = in.readString();
        superviseUserIds = in.readString();
        superviseUserNames = in.readString();
        urgentLevel = in.readInt();
        checkType = in.readString();
        // Each boolean was written as one byte, 1 for true, so any nonzero byte reads back as
        // true.
        hasCache = in.readByte() != 0;
        hasRedPoint = in.readByte() != 0;
        isChecked = in.readByte() != 0;
        hangStatus = in.readInt();
        dealClass = in.readInt();
        overTimeConf = in.readString();
        trackBeginTime = in.readLong();
        scoreFlag = in.readInt();
        canCancel = in.readString();
        sourceType = in.readString();
        hangTrackFlag = in.readInt();
        hangConsumeTime = in.readInt();
        otherSystem = in.readInt();
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Field order and widths (string, int, long, byte) must mirror the Parcel constructor one
        // for one.
        dest.writeString(serviceOrderId);
        dest.writeString(trackId);
        dest.writeString(organId);
        dest.writeString(organName);
        dest.writeString(userId);
        dest.writeString(contactName);
        dest.writeString(contactTel);
        dest.writeString(createTime);
        dest.writeLong(createTimeMillis);
        dest.writeString(templateId);
        dest.writeString(templateName);
        dest.writeString(templateDifId);
        dest.writeString(templateInstName);
        dest.writeString(busiTypeName);
        dest.writeString(houseInfo);
        dest.writeInt(chanel);
        dest.writeInt(categoryId);
        dest.writeString(remark);
        dest.writeString(evalue);
        dest.writeString(evalueInfo);
        dest.writeString(resultCode);
        dest.writeString(resultCodeName);
        dest.writeInt(supflag);
        dest.writeString(suptype);
        dest.writeString(superviseUserIds);
        dest.writeString(superviseUserNames);
        dest.writeInt(urgentLevel);
        dest.writeString(checkType);
        dest.writeByte((byte) (hasCache ? 1 : 0));
        dest.writeByte((byte) (hasRedPoint ? 1 : 0));
        dest.writeByte((byte) (isChecked ? 1 : 0));
        dest.writeInt(hangStatus);
        dest.writeInt(dealClass);
        dest.writeString(overTimeConf);
        dest.writeLong(trackBeginTime);
        dest.writeInt(scoreFlag);
        dest.writeString(canCancel);
        dest.writeString(sourceType);
        dest.writeInt(hangTrackFlag);
        dest.writeInt(hangConsumeTime);
        dest.writeInt(otherSystem);
    }

    public static final String NODE_DS_TAKE = "NODE_DS_TAKE";

    public OrderInfoV2() {}

    public OrderInfoV2(JSONObject object) {
        // A null object leaves every field at its Java default. For a missing key, optString gives
        // an empty string and optInt or optLong give 0.
        if (object != null) {
            serviceOrderId = object.optString("serviceOrderId");
            trackId = object.optString("trackId");
            organId = object.optString("organId");
            organName = object.optString("organName");
            userId = object.optString("userId");
            contactName = object.optString("contactName");
            contactTel = object.optString("contactTel");
            templateId = object.optString("templateId");
            templateName = object.optString("templateName");
            templateDifId = object.optString("templateDifId");
            templateInstName = object.optString("templateInstName");
            busiTypeName = object.optString("busiTypeName");
            houseInfo = object.optString("houseInfo");
            chanel = object.optInt("chanel");
            categoryId = object.optInt("categoryId");
            remark = object.optString("remark");
            evalue = object.optString("evalue");
            evalueInfo = object.optString("evalueInfo");
            resultCode = object.optString("resultCode"); // 处理结果
            resultCodeName = object.optString("resultCodeName"); // 处理结果
            supflag = object.optInt("supflag");
            suptype = object.optString("suptype");
            superviseUserIds = object.optString("superviseUserIds");
            superviseUserNames = object.optString("superviseUserNames");
            urgentLevel = object.optInt("urgentLevel");
            checkType = object.optString("checkType");
            scoreFlag = object.optInt("scoreFlag");
            canCancel = object.optString("canCancel");
            // The createTime key is read twice: here it becomes text through
            // TimeUtil.formatTimeForOrder, and further down the raw number goes into
            // createTimeMillis.
            createTime = TimeUtil.formatTimeForOrder(object.optLong("createTime"));
            // Turns each <br> in the remark into a newline, so "a<br>b" becomes "a" and "b" on two
            // lines.
            if (!TextUtils.isEmpty(remark) && remark.contains(LINE_PART)) {
                remark = remark.replace(LINE_PART, "\n");
            }
            hangStatus = object.optInt("hangStatus");
            dealClass = object.optInt("dealClass");
            createTimeMillis = object.optLong("createTime");
            overTimeConf = object.optString("overTimeConf");
            trackBeginTime = object.optLong("trackBeginTime");
            hangTrackFlag = object.optInt("hangTrackFlag");
            hangConsumeTime = object.optInt("hangConsumeTime");
            otherSystem = object.optInt("otherSystem");
            // Every order built from JSON is tagged PENDING whatever the payload holds; any other
            // source type can only arrive through the Parcel or by direct assignment.
            sourceType = OrderSourceType.PENDING;
        }
    }

    public final static String LINE_PART = "<br>";

    /**
     * 正常单据状态
     */
    public static final int STATUS_ALL = 3;
    /**
     * 待处理
     */
    public static final int STATUS_DCL = 2;
    /**
     * 待接单
     */
    public static final int STATUS_DJD = 1;

    /**
     * 返回拆分后的超时配置，不需显示超时时返回 null
     */
    public String[] isShowTimeOut() {
        // Starts as null, so a config without a comma, such as "30", is never split and the method
        // returns null.
        String[] times = null;
        if (!TextUtils.isEmpty(overTimeConf) && overTimeConf.contains(",")) {
            times = overTimeConf.split(",");
            // The split array is kept only if the response start time is set and already reached,
            // the order is not hung, and neither the first value nor the whole config is zero.
            // Example: "30,60" with trackBeginTime one minute ago and hangStatus 0 gives
            // ["30","60"]. "0,60" gives null because times[0] is "0", and "30,60" with hangStatus
            // 1 also gives null.
            if (!(trackBeginTime > 0 && System.currentTimeMillis() >= trackBeginTime && hangStatus == 0 && !TextUtils.isEmpty(overTimeConf) && !"0".equals(times[0]) && !"0".equals(overTimeConf) && !"0,0".equals(overTimeConf) && !"0,0,0".equals(overTimeConf))) {
                times = null;
            }
        }
        return times;
    }

    /**
     * Returns an empty string for supflag 0 or less; otherwise the level number plus "级督办" or
     * "级超时", chosen by the character that sits supflag places from the right of suptype. Example
     * with suptype "0101": supflag 1 reads chars[3], which is '1', and gives "1级督办"; supflag 2
     * reads chars[2], which is '0', and gives "2级超时"; supflag 5 is longer than the string and
     * gives "5级超时". An empty or null suptype also gives "级超时".
     */
    public static String getSupFlagStr(int supflag, String suptype) {
        String supFlagStr = "";
        if (supflag > 0) {
            if (!TextUtils.isEmpty(suptype)) {
                char[] chars = suptype.toCharArray();
                if (supflag <= chars.length) {
                    if (chars[chars.length - supflag] == '1') {
                        supFlagStr = supflag + "级督办";
                    } else {
                        supFlagStr = supflag + "级超时";
                    }
                } else {
                    supFlagStr = supflag + "级超时";
                }
            } else {
                supFlagStr = supflag + "级超时";
            }
        }
        return supFlagStr;
    }

    /**
     * Uses this order's own supflag and suptype.
     */
    public String getSupFlagStr() {
        return getSupFlagStr(supflag, suptype);
    }

    /**
     * 派单类型
     */
    public String getChanelStr() {
        String str = "";
        // Channels 0, 1 and 2 share one label and 3, 5, 6 and 7 share another; 4 and any unlisted
        // code leave the empty string.
        switch (chanel) {
            case 1:
            case 2:
            case 0:
                str = "客户报单";
                break;
            case 3:
            case 5:
            case 6:
            case 7:
                str = "任务计划";
                break;
            case 4:
                str = "";
                break;
        }
        return str;
    }

    public String getOtherSystem() {
        // Returns null for any code other than 0 or 1, so callers must handle a missing label.
        if (otherSystem == 0) {
            return "物业";
        } else if (1 == otherSystem) {
            return "地产";
        }
        return null;
    }
}
