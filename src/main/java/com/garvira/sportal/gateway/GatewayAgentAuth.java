package com.garvira.sportal.gateway;

import com.garvira.comm.utils.SPJSONUtil;
import com.garvira.sportal.gateway.msg.GatewayReq;
import com.garvira.sportal.gateway.msg.GatewayRsp;

import java.util.Iterator;

import org.json.JSONObject;

/** Authentication steps on behalf of a logged-in session: the tunnel handshake and renewing a login. */
public class GatewayAgentAuth {

    /**
     * Asks for the tunnel over link with the session ticket; on success the answer's data is the
     * SPNCIFConfigInfo. ip is the address held so far ("" for a new tunnel).
     */
    public static GatewayRsp ncAuthorize(GatewayLink link, byte[] ticket, String username, String password, String ip) {
        JSONObject json = new JSONObject();
        SPJSONUtil.put(json, "msgid", "nc_authorize");
        SPJSONUtil.put(json, "ticket", toHex(ticket));
        SPJSONUtil.put(json, "username", username);
        SPJSONUtil.put(json, "password", password);
        SPJSONUtil.put(json, "utun_ip", ip);
        try {
            link.send(GatewayLink.TAG_CONTROL, json.toString().getBytes("UTF-8"));
            byte[] answer = link.recv(GatewayLink.TAG_CONTROL);
            return GatewayBrokerSAC.parseNCBrokerRsp(answer, 0, answer.length);
        } catch (Exception ex) {
            GatewayRsp rsp = new GatewayRsp();
            rsp.errcode = 0x0F020002;
            rsp.errmsg = String.valueOf(ex.getMessage());
            return rsp;
        }
    }

    /** Logs in again with the saved login JSON (PortalSession.makeLoginJSon), keeping the session. */
    public static GatewayRsp loginRenew(String host, int port, String sni, String loginJson) {
        GatewayReq req = new GatewayReq("sac_login");
        JSONObject login = SPJSONUtil.parseObject(loginJson);
        Iterator<String> keys = login.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            req.data.put(key, login.optString(key));
        }
        req.data.put("renew", "1");
        return GatewayBroker.exchange(req, host, port, sni == null ? host : sni);
    }

    private static String toHex(byte[] bytes) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; bytes != null && i < bytes.length; i++) b.append(String.format("%02x", bytes[i] & 0xFF));
        return b.toString();
    }
}
