/*
 * Describes one sub-device under a gateway, together with its list of endpoints. Each EndList
 * entry holds an endpoint number, an on/off value and an alarm zone status. The constructor fixes
 * the gateway id, which has no setter. Every other field starts null and is filled in through
 * setters, and the guard and online state are kept as strings exactly as supplied.
 */
package com.branoro.msmartsdk.b2blibs.gateway;

import java.util.List;

/**
 * 网关子设备对象
 */
public class GWSubDeviceBean {

    private String gatewayId; // 网关ID

    private String nodeId; // 子设备ID
    private String deviceName; // 子设备名称
    private String modelId; // 产品标识
    private String nodeName; // 子设备昵称
    private String guard; // 是否设防
    private String status; // 在线状态
    /**
     * Null until setEndList is called. The setter stores the caller's list itself, so later
     * changes the caller makes to that list show here.
     */
    private List<EndList> endList; // 子设备端点列表

    public GWSubDeviceBean(String gatewayId) {
        this.gatewayId = gatewayId;
    }

    public String getGatewayId() {
        return gatewayId;
    }

    public String getGuard() {
        return guard;
    }

    public void setGuard(String guard) {
        this.guard = guard;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public List<EndList> getEndList() {
        return endList;
    }

    public void setEndList(List<EndList> endList) {
        this.endList = endList;
    }

    public String getNodeId() {
        return nodeId;
    }

    public void setNodeId(String nodeId) {
        this.nodeId = nodeId;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getModelId() {
        return modelId;
    }

    public void setModelId(String modelId) {
        this.modelId = modelId;
    }

    public String getNodeName() {
        return nodeName;
    }

    public void setNodeName(String nodeName) {
        this.nodeName = nodeName;
    }

    /**
     * Leaves out the gateway id. The endpoint list prints through each EndList's own toString.
     */
    @Override
    public String toString() {
        return "GWSubDeviceBean{" +
                "nodeId='" + nodeId + '\'' +
                ", deviceName='" + deviceName + '\'' +
                ", modelId='" + modelId + '\'' +
                ", nodeName='" + nodeName + '\'' +
                ", guard='" + guard + '\'' +
                ", status='" + status + '\'' +
                ", endList=" + endList +
                '}';
    }

    /**
     * 子设备端点列表
     */
    public static class EndList{

        private int endPoint;
        private int onOff;
        /**
         * No setter exists, so only the three-argument constructor changes this value. It stays -1
         * when the two-argument constructor built the instance.
         */
        private int zoneStatus = -1; // 报警状态，未设置时为 -1

        public EndList(int point, int onOff) {
            this.endPoint = point;
            this.onOff = onOff;
        }

        public EndList(int point, int onOff, int alertStatus) {
            this.endPoint = point;
            this.onOff = onOff;
            this.zoneStatus = alertStatus;
        }

        public int getEndPoint() {
            return endPoint;
        }

        public void setEndPoint(int endPoint) {
            this.endPoint = endPoint;
        }

        public int getOnOff() {
            return onOff;
        }

        public void setOnOff(int onOff) {
            this.onOff = onOff;
        }

        public int getZoneStatus() {
            return zoneStatus;
        }

        @Override
        public String toString() {
            // Prints each number inside quotes, for example endPoint='1'.
            return "EndList{" +
                    "endPoint='" + endPoint + '\'' +
                    ", onOff='" + onOff + '\'' +
                    ", zoneStatus='" + zoneStatus + '\'' +
                    '}';
        }
    }
}
