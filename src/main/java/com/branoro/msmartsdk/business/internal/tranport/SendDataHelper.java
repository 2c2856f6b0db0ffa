/*
 * Sends pass-through bytes to a device by one of two routes, chosen from the device channel held
 * in DevicePoolManager. When the channel is connected, the bytes go over the local channel as a
 * TransportRequest through TransportHelper. Otherwise they are wrapped in a WifiDatagram, whose
 * bytes are turned into a decimal string, AES-encrypted with the SDK data key and sent through a
 * DeviceRequest HTTP call. sendDevData reports through a callback and returns the message id,
 * which each error raised after the id exists carries in its extras under "messageId". The
 * LAN-only and WAN-only variants take no callback and return their session instead.
 */
package com.branoro.msmartsdk.business.internal.tranport;

import android.os.Bundle;

import com.branoro.msmartsdk.access.SDKContext;
import com.branoro.msmartsdk.access.cloud.request.DeviceRequest;
import com.branoro.msmartsdk.access.cloud.request.RequestContext;
import com.branoro.msmartsdk.access.cloud.response.DeviceTransparentResult;
import com.branoro.msmartsdk.access.common.WifiDatagram;
import com.branoro.msmartsdk.access.common.transport.TransportCallback;
import com.branoro.msmartsdk.access.common.transport.TransportHelper;
import com.branoro.msmartsdk.access.common.transport.TransportRequest;
import com.branoro.msmartsdk.access.common.transport.TransportResponse;
import com.branoro.msmartsdk.access.common.transport.TransportSession;
import com.branoro.msmartsdk.access.local.DeviceChannel;
import com.branoro.msmartsdk.access.local.response.DataTransportResult;
import com.branoro.msmartsdk.access.local.response.DefaultDataResolver;
import com.branoro.msmartsdk.access.security.SecurityUtils;
import com.branoro.msmartsdk.business.common.ConvertUtils;
import com.branoro.msmartsdk.business.internal.DevicePoolManager;
import com.branoro.msmartsdk.common.network.http.HttpCallback;
import com.branoro.msmartsdk.common.network.http.HttpResponse;
import com.branoro.msmartsdk.common.network.http.HttpSession;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.common.utils.Util;
import com.branoro.msmartsdk.openapi.common.MSmartDataCallback;
import com.branoro.msmartsdk.openapi.common.MSmartErrorMessage;

/**
 * 数据透传发送帮助类
 */
public class SendDataHelper {
    private static final String TAG = "SendDataHelper";

    /**
     * 发送透传数据给设备，局域网连接时走局域网，否则走互联网
     * @param deviceID 设备ID
     * @param bodyData 数据
     * @param callback 回调接口
     * @return 消息Id
     */
    public static int sendDevData(final String deviceID, byte[] bodyData, final MSmartDataCallback<byte[]> callback) {
        // Final so the anonymous callbacks can compare against it and put it in error extras; it
        // is -1 when no channel exists.
        final int messageId;


        final DeviceChannel deviceChannel = DevicePoolManager.getInstance().getDeviceChannelByID(deviceID);

        // With no channel the error is reported synchronously, before the method returns -1.
        if (deviceChannel == null) {
            LogUtils.e(TAG, "Error,sendDevData,deviceChannel == null");
            if (callback != null) {
                callback.onError(new MSmartErrorMessage(-1, "deviceChannel == null", null));
            }
            messageId = -1;
        } else {
            messageId = WifiDatagram.createMessageID();

            // A connected channel selects the LAN route; a channel that exists but is not
            // connected falls through to the WAN route.
            if (deviceChannel.isConnected()) {

                // The same pair of shorts is used by sendDevDataByLan, so both LAN paths build
                // identical requests.
                TransportRequest request = new TransportRequest(deviceID, (short) 32,
                        (short) -32736, messageId, bodyData);

                TransportHelper sendDevTransportHelper = new TransportHelper();
                sendDevTransportHelper.transportData(deviceChannel, request,
                        new DefaultDataResolver(DataTransportResult.class),
                        new TransportCallback<DataTransportResult>() {
                            @Override
                            protected void onResponseSuccess(TransportResponse<DataTransportResult> response) {
                                // A reply with no datagram or with a different message id is
                                // dropped without calling either callback method.
                                if (callback != null && response.getWifiDatagram() != null
                                        && messageId == response.getWifiDatagram().getMsgID()) {
                                    callback.onComplete(response.getResult().getData());
                                }
                            }

                            @Override
                            protected void onResponseFailure(int errCode, String errMessage, Bundle extraData) {
                                if (callback != null) {
                                    // The transport's Bundle is reused when present so its extras
                                    // survive; a new one is made only when it is null.
                                    if (extraData != null) {
                                        extraData.putInt("messageId", messageId);
                                    } else {
                                        extraData = new Bundle();
                                        extraData.putInt("messageId", messageId);
                                    }
                                    callback.onError(new MSmartErrorMessage(errCode, errMessage, extraData));
                                }
                            }
                        });
            } else {
                WifiDatagram wifiDatagram = WifiDatagram.buildDatagram(bodyData, (short) 32, messageId,
                        deviceID, false, false);
                // The error still returns the created message id rather than -1, so callers must
                // rely on the callback, not the return value, to detect this.
                if (wifiDatagram == null) {
                    LogUtils.e(TAG, "Error,sendDevData,wifiDatagram == null");
                    if (callback != null) {
                        Bundle extraData = new Bundle();
                        extraData.putInt("messageId", messageId);
                        callback.onError(new MSmartErrorMessage(-1, "wifiDatagram == null", extraData));
                    }
                    return messageId;
                }

                // Outgoing encoding is datagram bytes, then a decimal string, then AES with the
                // data key; the reply below is decoded in reverse order.
                String sendData = SecurityUtils.encodeAES128(Util.bytesToDecString(wifiDatagram.toBytes()), SDKContext
                        .getInstance().getDataKey());

                DeviceRequest deviceRequest = new DeviceRequest();
                RequestContext<DeviceTransparentResult> httpRequest;
                // This path uses getDevTransparentReqContext2, while sendDevDataByWan uses
                // getDevTransparentReqContext.
                httpRequest = deviceRequest.getDevTransparentReqContext2(sendData, deviceID);
                httpRequest.submitRequest(new HttpCallback<DeviceTransparentResult>() {
                    @Override
                    protected void onResponseSuccess(HttpResponse<DeviceTransparentResult> response) {
                        // An HTTP answer whose result is not successful is turned into an error
                        // message by ConvertUtils rather than decoded.
                        if (response.isSuccess()) {
                            String replyStr = response.getResult().reply;

                            // Reverses the send encoding: AES decrypt with the same data key, then
                            // the decimal string back to bytes.
                            byte[] replay = Util.decStringToBytes(SecurityUtils.decodeAES128(replyStr, SDKContext
                                    .getInstance().getDataKey()));

                            LogUtils.d("Replay by wan request:" + Util.bytesToSpaceHexString(replay));
                            
                            WifiDatagram replyData = WifiDatagram.parseDataBytes(replay);

                            byte[] result = null;
                            // If the reply does not parse, onComplete is still called, with a null
                            // body, not onError.
                            if (replyData != null) {
                                result = replyData.getBody();
                            }
                            if (callback != null) {
                                callback.onComplete(result);
                            }
                            // Runs after the callback and may receive a null datagram when parsing
                            // failed.
                            DevicePoolManager.getInstance().updateDeviceState(replyData);
                        } else {
                            if (callback != null) {
                                MSmartErrorMessage errorMsg = ConvertUtils.getHttpErrorMessage(response);

                                Bundle extraData;
                                // Keeps any extras ConvertUtils attached and adds messageId to
                                // them, so the caller can match the error to the returned id.
                                if (errorMsg.getExtras() != null) {
                                    extraData = (Bundle) errorMsg.getExtras();
                                } else {
                                    extraData = new Bundle();
                                }
                                extraData.putInt("messageId", messageId);
                                errorMsg.setExtras(extraData);
                                callback.onError(errorMsg);
                            }
                        }
                    }

                    @Override
                    protected void onResponseFailure(HttpResponse<DeviceTransparentResult> response) {
                        // The base method does nothing; the call keeps this override in line with
                        // HttpCallback.
                        super.onResponseFailure(response);
                        if (callback != null) {
                            MSmartErrorMessage errorMsg = ConvertUtils.getHttpErrorMessage(response);
                            Bundle extraData;
                            if (errorMsg.getExtras() != null) {
                                extraData = (Bundle) errorMsg.getExtras();
                            } else {
                                extraData = new Bundle();
                            }
                            extraData.putInt("messageId", messageId);
                            errorMsg.setExtras(extraData);
                            callback.onError(errorMsg);
                        }
                    }
                });
            }
        }
        // Returned before any reply arrives; the result reaches the caller later through the
        // callback.
        return messageId;
    }

    /**
     * 通过局域网发送数据给设备
     * @param deviceID 设备ID
     * @param bodyData 数据
     */
    public static TransportSession<DataTransportResult> sendDevDataByLan(String deviceID, byte[] bodyData) {
        // Stays null when the channel is missing or not connected; this method does not fall back
        // to the WAN route.
        TransportSession<DataTransportResult> sendDevTransportSession = null;

        final DeviceChannel deviceChannel = DevicePoolManager.getInstance().getDeviceChannelByID(deviceID);

        if (deviceChannel != null && deviceChannel.isConnected()) {
            TransportHelper sendDevTransportHelper = new TransportHelper();
            TransportRequest request = new TransportRequest(deviceID, (short) 32,
                    (short) -32736, WifiDatagram.createMessageID(), bodyData);

            // No callback is given, so the caller can follow the result only through the returned
            // session.
            sendDevTransportSession = sendDevTransportHelper.transportData(deviceChannel, request,
                    new DefaultDataResolver(DataTransportResult.class), null);
        }
        return sendDevTransportSession;
    }

    /**
     * 通过互联网发送数据给设备
     * @param deviceID 设备ID
     * @param bodyData 数据
     */
    public static HttpSession<DeviceTransparentResult> sendDevDataByWan(String deviceID, byte[] bodyData) {
        HttpSession<DeviceTransparentResult> sendSession = null;

        // A fresh id is built into the datagram but not returned, so the caller cannot match
        // replies by it.
        int messageId = WifiDatagram.createMessageID();

        WifiDatagram wifiDatagram = WifiDatagram.buildDatagram(bodyData, (short) 32, messageId,
                deviceID, false, false);

        // A null datagram makes the method return a null session without sending anything.
        if (wifiDatagram != null) {

            String sendData = SecurityUtils.encodeAES128(Util.bytesToDecString(wifiDatagram.toBytes()), SDKContext
                    .getInstance().getDataKey());

            DeviceRequest deviceRequest = new DeviceRequest();
            RequestContext<DeviceTransparentResult> httpRequest;

            httpRequest = deviceRequest.getDevTransparentReqContext(sendData, deviceID);
            // Submitted with a null callback; the session is the caller's only handle on the
            // request.
            sendSession = httpRequest.submitRequest(null);
        }

        return sendSession;
    }
}
