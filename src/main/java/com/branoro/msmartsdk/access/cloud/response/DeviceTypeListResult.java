package com.branoro.msmartsdk.access.cloud.response;

import java.util.List;

/**
 * 全部设备类型及其名称
 */
public class DeviceTypeListResult {

    public List<DeviceType> list;

    public class DeviceType {
        public String type;
        public String name;
    }
}
