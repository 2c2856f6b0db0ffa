package com.branoro.msmartsdk.b2blibs.gateway.http;

import java.util.List;

/**
 * 区域（房间）内的设备列表
 */
public class DomainDeviceList {
    private List<DomainDeviceList.DomainDevice> devicesList;

    public List<DomainDevice> getDevicesList() {
        return devicesList;
    }

    public class DomainDevice {
        private String devId;
        private String domainId;
        private String houseId;
        private String nodeType;

        public String getDevId() {
            return devId;
        }

        public String getDomainId() {
            return domainId;
        }

        public String getHouseId() {
            return houseId;
        }

        public String getNodeType() {
            return nodeType;
        }
    }
}
