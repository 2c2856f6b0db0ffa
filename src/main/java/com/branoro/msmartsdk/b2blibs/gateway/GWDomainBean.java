/*
 * Holds a region's id and name, both set once in the constructor and never changed since there are
 * no setters. The nested GWDomainDevice works the same read-only way, tying a sub-device id to
 * three other ids and a type string.
 */
package com.branoro.msmartsdk.b2blibs.gateway;

/**
 * 网关区域对象
 */
public class GWDomainBean {

    private String mID; // 区域 id
    private String mName; // 区域 name

    public GWDomainBean(String id, String name) {
        mID = id;
        mName = name;
    }

    public String getID() {
        return mID;
    }

    public String getName() {
        return mName;
    }

    /**
     * Used for logging. A null field prints as the word null.
     */
    @Override
    public String toString() {
        return "GWDomainBean{" +
                "mID='" + mID + '\'' +
                ", mName='" + mName + '\'' +
                '}';
    }

    /**
     * Every field is assigned only in the constructor and exposed only through getters, so an
     * instance never changes after it is created.
     */
    public static class GWDomainDevice{

        private String deviceId; // 网关下子设备id
        private String domainId; // 网关id
        private String houseId;  // 区域id
        private String nodeType; // 类型

        public String getNodeType() {
            return nodeType;
        }

        public String getHouseId() {
            return houseId;
        }

        public String getDomainId() {
            return domainId;
        }

        public String getDeviceId() {
            return deviceId;
        }

        public GWDomainDevice(String deviceId, String domainId, String houseId, String nodeType) {
            this.deviceId = deviceId;
            this.domainId = domainId;
            this.houseId = houseId;
            this.nodeType = nodeType;
        }

        @Override
        public String toString() {
            return "GWDomainDevice{" +
                    "deviceId='" + deviceId + '\'' +
                    ", domainId='" + domainId + '\'' +
                    ", houseId='" + houseId + '\'' +
                    ", noteType='" + nodeType + '\'' +
                    '}';
        }
    }
}
