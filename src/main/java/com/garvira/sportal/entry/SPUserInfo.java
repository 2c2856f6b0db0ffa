/*
 * Holds a logged-in user's identity, ticket and next authentication step, built from a broker
 * response by fromBrokerJSON or copied field by field into an existing instance by copyFrom.
 */
package com.garvira.sportal.entry;

import com.garvira.comm.utils.SPStringUtil;

import java.io.Serializable;

import org.json.JSONObject;

public class SPUserInfo implements Serializable {
    private static final long serialVersionUID = -7432749441911851916L;
    public static final int TICKET_LEN = 32;
    public SPAuthServerInfo authsvr = new SPAuthServerInfo();
    public byte[] ticket = new byte[32];
    public String ticketstr = "";
    public int uid = 0;
    public String username = "";
    public String password = "";
    public int eid = 0;
    public int authType = 0;
    public boolean passwResetable = true;
    public JSONObject extra = null;
    public String authJStr  = "";

    public SPUserInfo() {}

    public static SPUserInfo fromBrokerJSON(JSONObject jobj) {
        SPUserInfo user = new SPUserInfo();
        user.uid = jobj.optInt("uid"); // uid
        user.eid = jobj.optInt("eid");
        user.username = jobj.optString("username");     // 用户名
        user.ticketstr= jobj.optString("ticket");
        // ticketstr keeps the text form; ticket is the byte form produced by
        // SPStringUtil.ticketToBytes.
        user.ticket = SPStringUtil.ticketToBytes(user.ticketstr);
        user.extra  = jobj.optJSONObject("extra");
        user.authsvr= SPAuthServerInfo.fromBrokerJSON(jobj.optJSONObject("next_auth"));
        // authType mirrors sub_type of the parsed next_auth server info.
        user.authType= user.authsvr.sub_type;
        user.authJStr= jobj.optString("login_json");
        user.passwResetable = jobj.optInt("pass_resetable")>0;
        return user;
    }

    public void copyFrom(SPUserInfo src) {
        this.uid = src.uid;
        this.eid = src.eid;
        this.username = src.username;
        this.authsvr = src.authsvr;
        // Bytes are copied into this object's existing 32-byte array, so src.ticket must hold at
        // least that many or arraycopy throws; authsvr and extra become shared references and
        // password is left unchanged.
        System.arraycopy(src.ticket, 0, this.ticket, 0, this.ticket.length);
        this.ticketstr = src.ticketstr;
        this.extra = src.extra;
        this.authsvr = src.authsvr;
        this.authType= src.authType;
        this.passwResetable = src.passwResetable;
        this.authJStr = src.authJStr;
    }

};//End Class
