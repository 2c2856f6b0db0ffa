package com.branoro.msmartsdk.b2blibs.gateway.http;

import java.util.List;

/**
 * 子设备状态：布防、在线状态和各端点的开关/告警状态
 */
public class SubDeviceStatus {
    private String modelId;
    private String nodeId;
    private String guard;
    private String status;
    private List<SubDeviceStatus.endlist> endlist;

    public String getModelId() {
        return modelId;
    }

    public String getNodeId() {
        return nodeId;
    }

    public String getGuard() {
        return guard;
    }

    public String getStatus() {
        return status;
    }

    public List<endlist> getEndlist() {
        return endlist;
    }

    public class endlist {
        private int endpoint;
        private SubDeviceStatus.event event;

        public int getEndpoint() {
            return endpoint;
        }

        public SubDeviceStatus.event getEvent() {
            return event;
        }
    }

    public class event {
        private int onOff;
        private int zoneStatus;

        public int getOnOff() {
            return onOff;
        }

        public int getZoneStatus() {
            return zoneStatus;
        }
    }
}
