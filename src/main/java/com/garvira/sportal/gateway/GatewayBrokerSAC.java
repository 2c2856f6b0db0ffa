package com.garvira.sportal.gateway;

import com.garvira.comm.utils.SPJSONUtil;
import com.garvira.sportal.entry.SPNCIFConfigInfo;
import com.garvira.sportal.gateway.msg.GatewayRsp;

import java.nio.charset.StandardCharsets;

/** Reads the gateway's answers to the tunnel (NC) handshake. */
public class GatewayBrokerSAC {

    /** The JSON answer in buf; on success its data is the assigned SPNCIFConfigInfo. */
    public static GatewayRsp parseNCBrokerRsp(byte[] buf, int off, int len) {
        GatewayRsp rsp = new GatewayRsp();
        rsp.json = SPJSONUtil.parseObject(new String(buf, off, len, StandardCharsets.UTF_8));
        rsp.errcode = rsp.json.optInt("_errcode", 0x0F020002);
        rsp.errmsg = rsp.json.optString("_errmsg");
        if (rsp.errcode == 0) {
            rsp.setData(SPNCIFConfigInfo.fromJSON(rsp.json));
        }
        return rsp;
    }
}
