/*
 * Keeps the returnData string from a cloud response and gives it out only after passing it through
 * SecurityUtils.decodeAES128 with the data key held by SDKContext.
 */
package com.branoro.msmartsdk.access.cloud.response;

import com.branoro.msmartsdk.access.SDKContext;
import com.branoro.msmartsdk.access.security.SecurityUtils;

import java.io.Serializable;

/**
 * 应用层透传数据返回结果JavaBean
 */
public class AppToBaseDataTransmitResult implements Serializable
{
    private String returnData;

    public String getReturnData()
    {
        // Decoding runs on every call, with whatever key SDKContext holds at that moment; the
        // stored field itself stays in its received form.
        return SecurityUtils.decodeAES128(returnData, SDKContext.getInstance().getDataKey());
    }

}
