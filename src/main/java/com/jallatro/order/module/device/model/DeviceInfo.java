/*
 * Carries one device record as public mutable fields. DeviceDbAdapter fills two subsets of them
 * from the same table: plan fields such as planDetailId, location ids and check flags, or detail
 * fields such as brandName, price and supplierName. getCheckType turns the numeric checkType into
 * a display label.
 */
package com.jallatro.order.module.device.model;

import java.io.Serializable;

/**
 * 设备信息
 *
 */
public class DeviceInfo implements Serializable {

    public int photoFlag;
    public String checkTime;
    public String roomTypeName;
    public String code; // 设备code
    public String name; // 设备name
    public String equipmentInstId; //设备id
    public String organName; //  使用单位
    public String address; //地址
    public String brandName; //品牌
    public String price; //价格
    public String supplierName; //供应商
    public String modelId; //型号
    public String remark; //备注
    public int dtType1000;
    public int dtType2000;
    public int dtType3000;
    public String innerEquipmentId;
    public String orderId;
    public String planDetailId;
    public String equipmentDtInstId;
    public String dealTime; //处理时间
    public int detailDelFlag;//删除标识
    public int buildId;
    public int unitId;
    public int floor;
    public int houseId;
    public int checkFlag;
    public int checkType;
    public String mac;
    public String major;
    public String minor;
    public int isFailUpload;
    public int batchFlag;
    public String upEquipmentInstId;// 上级设备
    public String equipmentTypeCode; // 设备分类
    public String crtTime; //服务单创建时间

    /**
     * None of DeviceDbAdapter's value builders or parsers write or read this flag, so it exists
     * only in memory.
     */
    public boolean hasChoosed; //设备是否已选

    public String getCheckType(){
        String type = "无";
        // Labels the codes -1 through 5. Both -1 and 0 give "无", and so does any code outside that
        // range, through the initial value. A new code needs its own case here.
        switch (checkType){
            case QuickCheckType.NO:
                type = "无";
                break;
            case QuickCheckType.MIXING:
                type = "无";
                break;
            case 1:
                type = "蓝牙";
                break;
            case QuickCheckType.QRCODE:
                type = "二维码";
                break;
            case 3:
                type = "密保";
                break;
            case 4:
                type = "NFC";
                break;
            case 5:
                type = "NFC转蓝牙";
                break;
        }
        return type;
    }
}
