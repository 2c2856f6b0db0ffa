package com.branoro.msmartsdk.b2blibs.gateway.http;

import java.util.List;

/**
 * 网关下的子设备列表（节点号与节点信息）
 */
public class SubDeviceList {
    private List<SubDeviceList.nlist> list;

    public List<nlist> getList() {
        return list;
    }

    public class nlist {
        public String nodeid;
        public SubDeviceList.nodeinfo nodeinfo;
    }

    public class nodeinfo {
        public String deviceName;
        public String modelid;
        public String nodename;
    }
}
