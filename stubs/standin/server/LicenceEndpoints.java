/*
 * Part of the backend stand-in (see StandInServer): the work-order SDK's authorization server
 * (com.jallatro.sdk.SDKProcessor: authc-restapi/security/getKeys/sdk and bms-api/authen/checkAuthen
 * on www.service.example). A licence server: it always refuses, in the {code, message, data}
 * answer com.framework.lib.net parses (code 0 would be a grant; it never sends one nor a key).
 */
package standin.server;

import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

final class LicenceEndpoints implements StandInServer.Area {

    @Override
    public void register(StandInServer s) {
        StandInServer.Handler refuse = c -> {
            JsonObject answer = new JsonObject();
            answer.addProperty("code", 403);
            answer.addProperty("message", "this app key is not authorized");
            answer.add("data", JsonNull.INSTANCE);
            c.json(answer);
        };
        s.route("*", "www.service.example", "/authc-restapi/security/getKeys/sdk", refuse);
        s.route("*", "www.service.example", "/bms-api/authen/checkAuthen", refuse);
    }
}
