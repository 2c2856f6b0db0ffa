/*
 * A generic resolver that creates a new instance of the configured result class for each datagram
 * and lets that instance parse it.
 */
package com.branoro.msmartsdk.access.local.response;

import com.branoro.msmartsdk.access.common.WifiDatagram;
import com.branoro.msmartsdk.access.common.transport.TransportResultResolver;

/**
 * <p>
 * 默认数据解析类
 * </p>
 *
 */
public class DefaultDataResolver<Result extends DeviceDataResult> extends TransportResultResolver<Result> {

    public DefaultDataResolver(Class<Result> resultClass) {
        super(resultClass);
    }

    @Override
    protected Result resolverRespData(WifiDatagram data) throws IllegalAccessException, InstantiationException {
        // newInstance needs a no-argument constructor that it can access. Its reflection
        // exceptions propagate to the caller, and a null result class gives null. The unchecked
        // cast depends on parseDataBytes returning an instance of the same class.
        return mResultClass != null ? (Result) mResultClass.newInstance().parseDataBytes(data) : null;
    }
}
