package com.garvira.sportal.gateway;

import android.text.TextUtils;

import com.garvira.PLog;
import com.garvira.comm.utils.SPIntentUtil;
import com.garvira.comm.utils.SPJSONUtil;
import com.garvira.sportal.gateway.msg.GatewayReq;
import com.garvira.sportal.gateway.msg.GatewayRsp;
import com.garvira.sportal.jni.SPLibBridge;

import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

/**
 * Sends one message to the gateway and returns its answer. The core library carries it (its
 * "message" command: the SSL connection, SNI and certificate pinning are its part).
 */
public class GatewayBroker {

    public interface BrokerCallback {
        void onGatewayBrokerRsp(GatewayRsp rsp);
    }

    /** Room for the core library's answer. */
    private static final int RSP_SIZE = 256 * 1024;

    private final AtomicBoolean mAborted = new AtomicBoolean(false);

    /** Blocks until the gateway answers; not for the main thread. */
    public static GatewayRsp request(GatewayReq req, String host, int port) {
        return exchange(req, host, port, host);
    }

    /**
     * Sends on a worker thread; the callback (if any) runs on the main thread, unless the
     * request was aborted first.
     */
    public static GatewayBroker request(final GatewayReq req, final String host, final int port, final String sni,
                                        final BrokerCallback callback) {
        final GatewayBroker broker = new GatewayBroker();
        new Thread("gateway-" + req.msgid) {
            @Override
            public void run() {
                final GatewayRsp rsp = exchange(req, host, port, sni);
                if (callback == null) return;
                SPIntentUtil.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!broker.mAborted.get()) callback.onGatewayBrokerRsp(rsp);
                    }
                }, 0);
            }
        }.start();
        return broker;
    }

    public void abort() {
        mAborted.set(true);
    }

    static GatewayRsp exchange(GatewayReq req, String host, int port, String sni) {
        GatewayRsp rsp = new GatewayRsp();
        if (TextUtils.isEmpty(host) || port < 1) {
            rsp.errcode = 0x0F000001;
            rsp.errmsg = GatewayErrorText.getErrMsg(rsp.errcode);
            return rsp;
        }
        JSONObject json = req.toJSON();
        SPJSONUtil.put(json, "host", host);
        SPJSONUtil.putStr(json, "port", port);
        SPJSONUtil.put(json, "servername", TextUtils.isEmpty(sni) ? host : sni);
        PLog.v("GatewayBroker %s -> %s:%d", req.msgid, host, port);

        byte[] buf = new byte[RSP_SIZE];
        int ret = SPLibBridge.exeCmd("message", json.toString(), buf);
        rsp.json = SPJSONUtil.parseObject(new String(buf));
        rsp.errcode = rsp.json.optInt("_errcode", ret);
        rsp.errmsg = rsp.json.optString("_errmsg");
        return rsp;
    }
}
