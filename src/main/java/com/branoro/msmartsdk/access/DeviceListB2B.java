/*
 * Reply shape for the gateway appliance list: the public fields match lowercase JSON keys, with
 * one Info per appliance.
 */
package com.branoro.msmartsdk.access;

import java.util.List;

public class DeviceListB2B {
    public List<Info> applianceinfos;

    public class Info {
        public String applianceid;
        public String appliancename;
        public String appliancetype;
        public String modelnumber;
        public String sn;
        public String onlinestatus;
    }
}
