package com.jallatro.order.module.device.model;

import com.framework.lib.net.model.AbstractIResponse;

import java.io.Serializable;
import java.util.List;

/**
 * One page of devices. pageNo and pageLength describe this page; totalCount and totalPage describe
 * the whole result.
 */
public class DeviceRemindInfo extends AbstractIResponse<DeviceRemindInfo> implements Serializable {
    public int totalCount;
    public int pageLength;
    public int pageNo;
    public int totalPage;

    public List<DeviceBean> result;

    public static class DeviceBean implements Serializable {
        public int equipmentInstId; // 	number 	设备id
        public String equipmentInstName; // 设备名字
        public String equipmentInstCode; // 	string 	设备编号
        public int checkTypeId; //检查代码id: 0无 1蓝牙 2二维码  4NFC 5Nfc 转蓝牙
        public String checkTypeName; // 检查内容
        public int status; // number 	巡检异常状态id值
        public String statusName; // 	巡检异常状态名称
        public int msgInstId; // 	number 	消息数据表主键
        /**
         * This checkTime is a long, but DeviceInfo.checkTime is a String, so copy it across with a
         * conversion.
         */
        public long checkTime; // 		巡检检查点的时间
        public String equipmentTypeName; // 设备类别名称
        public String position; //设备位置
    }
}
