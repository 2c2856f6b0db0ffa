/*
 * Wraps a list of DeviceBindInfoResult entries, one per device.
 */
package com.branoro.msmartsdk.access.cloud.response;

import java.io.Serializable;
import java.util.List;

public class DeviceBatchBindInfoResult implements Serializable
{
    public List<DeviceBindInfoResult> list;
}
