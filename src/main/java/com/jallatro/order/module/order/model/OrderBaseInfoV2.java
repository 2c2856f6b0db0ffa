/*
 * A Parcelable work-order summary with public fields, so it can be passed between Android
 * components. Two helpers turn numeric codes into display labels: the order source
 * (transportTypeId) and the owning system (otherSystem). The Parcel constructor and writeToParcel
 * must list the fields in the same order and use matching read and write types. Otherwise every
 * field after the first mismatch is read from the wrong bytes.
 */
package com.jallatro.order.module.order.model;

import android.os.Parcel;
import android.os.Parcelable;

public class OrderBaseInfoV2 implements Parcelable {
    public String serviceOrderId;
    public String serviceOrderCode;
    public String trackId;
    public String templateType;
    public String templateInstName;
    public String busiTypeId;
    public String busiTypeCode;
    public String busiTypeName;
    public String resultCode;
    public String resultCodeName;

    //基表信息
    public String houseId;		//房源id
    public String houseInfo;	//房源信息

    /**
     * 服务单来源，0-800，1-400，2-呼叫中心报票，3-住住，4-APP,5-商城抢修,6-社区提单,7-保险平台,8-管家平台抢
     */
    public int transportTypeId;
    public String transportTypeName;
    public String noteName;    //服务单事由
    public String contactName;      //联系人
    public String contactTel;       //联系人电话
    public String organId;
    public String organName;
    public String createDate;		//服务单创建日期
    public String beginDate;		//计划开工日期
    public String endDate;			//计划完工日期
    public String remark;
    //状态
    public int status; //0:待派工 1：已派工 2：已签到 3：已开工 5：已完工 7：已退单 9：已关闭',

    //型材补充扩展字段
    public int supflag;             //0不可抢 1可抢
    public String suptype;          //补充类型：0 个人补充/1 系统补充

    public int urgentLevel;
    public int categoryId;          //服务单类别:0:工程报修,1:工程巡检,2:客服报票(旧),3:客服投诉(旧),4:客服报修
    public int isBespeak;           //预约状态
    public String bespeakBegintime; //预约开始时间
    public String bespeakEndtime;   //预约结束时间
    public String companyName;      //项目名称

    // 挂起状态
    public int hangStatus;  //是否挂起：0:否 1：是",

    public int dealClass;  //"dealClass": 1, 工单处理方式 1-全部标准流程  2-项目模式
    public String overTimeConf ; //超时预警配置
    public long trackBeginTime; //挂起 解挂的时间戳， 用于计算挂起耗时
    public int hangConsumeTime; //挂起耗时
    public int scoreFlag;   //1为需要评价
    public int hangTrackFlag; //1为有挂起跟踪,0为无
    public int otherSystem; //0：物业 1：地产
    public OrderBaseInfoV2() {
    }

    /**
     * Copies only serviceOrderId and organId. Every other field keeps its Java default, so status,
     * transportTypeId and otherSystem are all 0, and strings are null.
     */
    public OrderBaseInfoV2(OrderInfoV2 orderInfo){
        serviceOrderId = orderInfo.serviceOrderId;
        organId = orderInfo.organId;
    }

    //服务单来源，0-800，1-400，2-呼叫中心报票，3-住住，4-APP,5-商城抢修,6-社区提单,7-保险平台',

    public String getChanelStr(){
        // Any transportTypeId that no case lists leaves this empty string as the result.
        String str="";
        // Sources 0 to 2 share one label, and 3 and 5 to 7 share another. Source 4 gets an empty
        // string, the same as an unlisted value.
        switch (transportTypeId) {
            case 0:
            case 1:
            case 2:
                str="客户";
                break;
            case 3:
                str="系统";
                break;
            case 4:
                str="";
                break;
            case 5:
                str="系统";
                break;
            case 6:
                str="系统";
                break;
            case 7:
                str="系统";
                break;
        }
        return str;
    }

    public String getOtherSystem() {
        // Follows the otherSystem field comment: 0 and 1 each return their label, and any other
        // value returns null.
        if(otherSystem == 0){
            return "物业";
        }else if(1 == otherSystem){
            return "地产";
        }
        return null;
    }

    protected OrderBaseInfoV2(Parcel in) {
        // Reads in the exact order writeToParcel writes. A new field must go in the same position
        // in both methods.
        serviceOrderId = in.readString();
        serviceOrderCode = in.readString();
        trackId = in.readString();
        templateType = in.readString();
        templateInstName = in.readString();
        busiTypeId = in.readString();
        busiTypeCode = in.readString();
        busiTypeName = in.readString();
        resultCode = in.readString();
        resultCodeName = in.readString();
        houseId = in.readString();
        houseInfo = in.readString();
        transportTypeId = in.readInt();
        transportTypeName = in.readString();
        noteName = in.readString();
        contactName = in.readString();
        contactTel = in.readString();
        organId = in.readString();
        organName = in.readString();
        createDate = in.readString();
        beginDate = in.readString();
        endDate = in.readString();
        remark = in.readString();
        status = in.readInt();
        supflag = in.readInt();
        suptype = in.readString();
        urgentLevel = in.readInt();
        categoryId = in.readInt();
        isBespeak = in.readInt();
        bespeakBegintime = in.readString();
        bespeakEndtime = in.readString();
        companyName = in.readString();
        hangStatus = in.readInt();
        dealClass = in.readInt();
        overTimeConf = in.readString();
        // The only long field, so it must be read with readLong to match the writeLong in
        // writeToParcel.
        trackBeginTime = in.readLong();
        hangConsumeTime = in.readInt();
        scoreFlag = in.readInt();
        hangTrackFlag = in.readInt();
        otherSystem = in.readInt();
    }

    /**
     * Describe the kinds of special objects contained in this Parcelable's
     * marshaled representation.
     * @return a bitmask indicating the set of special object types marshaled by this Parcelable object instance.
     */
    @Override
    public int describeContents() {
        // Returns 0 because none of the fields are special objects such as file descriptors.
        return 0;
    }

    /**
     * Flatten this object in to a Parcel.
     *
     * @param parcel The Parcel in which the object should be written.
     * @param i      Additional flags about how the object should be written.
     *               May be 0 or {@link Parcelable#PARCELABLE_WRITE_RETURN_VALUE}.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The flags argument is not used; every field is written the same way in a fixed order.
        parcel.writeString(serviceOrderId);
        parcel.writeString(serviceOrderCode);
        parcel.writeString(trackId);
        parcel.writeString(templateType);
        parcel.writeString(templateInstName);
        parcel.writeString(busiTypeId);
        parcel.writeString(busiTypeCode);
        parcel.writeString(busiTypeName);
        parcel.writeString(resultCode);
        parcel.writeString(resultCodeName);
        parcel.writeString(houseId);
        parcel.writeString(houseInfo);
        parcel.writeInt(transportTypeId);
        parcel.writeString(transportTypeName);
        parcel.writeString(noteName);
        parcel.writeString(contactName);
        parcel.writeString(contactTel);
        parcel.writeString(organId);
        parcel.writeString(organName);
        parcel.writeString(createDate);
        parcel.writeString(beginDate);
        parcel.writeString(endDate);
        parcel.writeString(remark);
        parcel.writeInt(status);
        parcel.writeInt(supflag);
        parcel.writeString(suptype);
        parcel.writeInt(urgentLevel);
        parcel.writeInt(categoryId);
        parcel.writeInt(isBespeak);
        parcel.writeString(bespeakBegintime);
        parcel.writeString(bespeakEndtime);
        parcel.writeString(companyName);
        parcel.writeInt(hangStatus);
        parcel.writeInt(dealClass);
        parcel.writeString(overTimeConf);
        parcel.writeLong(trackBeginTime);
        parcel.writeInt(hangConsumeTime);
        parcel.writeInt(scoreFlag);
        parcel.writeInt(hangTrackFlag);
        parcel.writeInt(otherSystem);
    }

    /**
     * Parcelable needs this static CREATOR to rebuild instances and arrays from a Parcel.
     */
    public static final Creator<OrderBaseInfoV2> CREATOR = new Creator<OrderBaseInfoV2>() {
        @Override
        public OrderBaseInfoV2 createFromParcel(Parcel in) {
            return new OrderBaseInfoV2(in);
        }

        @Override
        public OrderBaseInfoV2[] newArray(int size) {
            return new OrderBaseInfoV2[size];
        }
    };
}
