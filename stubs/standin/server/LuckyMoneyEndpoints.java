/*
 * Part of the backend stand-in (see StandInServer): the lucky money server (luckymoney.example
 * /lm-api/, as com.branoro.luckymoney.rest.LMRestClient calls it) and the wallet that pays its
 * packets (wallet.example).
 *
 * Lucky money: form posts, the caller's session (accessToken header) must be the uid/jid the form
 * names. Answers {code, msg, data}: code 0 is success, the others are the packet statuses the client
 * knows (10 all taken, 11 grabbed and may open, 13 not for you, 14 opened, 15 already taken, 16 not
 * paid, 17 expired, 40001 not logged in).
 * - redEnvelope/packRedEnvelope packs a packet (table "lmPackets"): lucky shares are random, common
 *   and directional ones equal; it is unpaid;
 * - redpack/pay opens a wallet order for the packet (table "walletOrders") and answers the wallet's
 *   pay page and the order; redpack/payResult marks the packet paid only when the wallet has taken
 *   that order's money (no payment, no packet);
 * - redpack/rob and redpack/split grab and open a share; opening pays the share into the taker's
 *   wallet balance;
 * - redEnvelope/getRedEnvelope (a packet and a page of its shares), saveMessage (a thank-you on the
 *   caller's share), sendRedEnvelope (the packet to another chat), the sent and received history by
 *   year and their totals.
 * Wallet: table "walletAccounts" (uid, balance in cents, from stubs/standin/data/features.json).
 * POST /pay/luckymoney with the order (param) is the pay page's payment: it takes the amount from
 * the payer's balance when it covers it and answers the page's result {result ("0" paid), retinfo},
 * which the page hands to the app (MideaWalletPlugin payResult).
 */
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Random;

final class LuckyMoneyEndpoints implements StandInServer.Area {

    private static final String HOST = "luckymoney.example";
    private static final String BASE = "/lm-api/";
    static final String WALLET_HOST = "wallet.example";
    static final String PAY_PATH = "/pay/luckymoney";
    private static final long DAY = 24L * 3600 * 1000;

    static final int ALL_TAKEN = 10, MAY_OPEN = 11, NOT_FOR_YOU = 13, OPENED = 14, ALREADY = 15,
            NOT_PAID = 16, EXPIRED = 17, NOT_LOGGED_IN = 40001;

    private final Random random = new Random();

    private interface Handler {
        void handle(Call c, JsonObject user) throws Exception;
    }

    private void post(StandInServer s, String path, Handler handler) {
        s.route("POST", HOST, BASE + path, c -> {
            JsonObject user = c.user();
            String uid = c.param("uid") != null ? c.param("uid") : c.param("jid");
            if (user == null || (uid != null && !uid.equals(user.get("uid").getAsString()))) {
                answer(c, NOT_LOGGED_IN, "not logged in", null);
                return;
            }
            synchronized (LuckyMoneyEndpoints.this) {
                handler.handle(c, user);
            }
        });
    }

    private static void answer(Call c, int code, String msg, JsonElement data) throws java.io.IOException {
        JsonObject result = new JsonObject();
        result.addProperty("code", code);
        result.addProperty("msg", msg);
        result.add("data", data);
        c.json(result);
    }

    @Override
    public void register(StandInServer s) {
        post(s, "redEnvelope/packRedEnvelope", (c, user) -> {
            int type = parseInt(c.param("type"));
            int quantity = parseInt(c.param("quantity"));
            long total = cents(c.param("total_amount"));
            String[] sendee = split(c.param("received_ids"));
            if (type < 1 || type > 3 || quantity < 1 || total < quantity
                    || (type == 3 && sendee.length != quantity)) {
                answer(c, Call.BAD_REQUEST, "bad packet", null);
                return;
            }
            JsonObject packet = new JsonObject();
            packet.addProperty("rid", c.store().newId());
            packet.addProperty("jid", user.get("uid").getAsString());
            packet.addProperty("type", type);
            packet.addProperty("message", c.param("message"));
            packet.addProperty("quantity", quantity);
            packet.addProperty("total", total);
            packet.addProperty("receivedId", c.param("received_id"));
            packet.addProperty("sendee", String.join(",", sendee));
            packet.addProperty("paid", false);
            packet.addProperty("created", System.currentTimeMillis());
            JsonArray shares = new JsonArray();
            for (long share : shares(type, quantity, total)) {
                shares.add(share);
            }
            packet.add("shares", shares);
            packet.add("taken", new JsonArray());
            packet.add("grabbed", new JsonArray());
            packet.addProperty("sendRecordId", c.store().newId());
            c.store().table("lmPackets").add(packet);
            answer(c, Call.OK, "ok", data(packet, null, 1, 10));
        });

        post(s, "redpack/pay", (c, user) -> {
            JsonObject packet = c.store().find("lmPackets", "rid", c.param("rid"));
            if (packet == null || !packet.get("jid").getAsString().equals(user.get("uid").getAsString())
                    || packet.get("paid").getAsBoolean()) {
                answer(c, Call.BAD_REQUEST, "no such unpaid packet", null);
                return;
            }
            JsonObject order = new JsonObject();
            order.addProperty("orderId", "LM" + c.store().newId());
            order.addProperty("rid", packet.get("rid").getAsString());
            order.addProperty("uid", user.get("uid").getAsString());
            order.addProperty("amount", packet.get("total").getAsLong());
            order.addProperty("paid", false);
            c.store().table("walletOrders").add(order);
            JsonObject pay = new JsonObject();
            pay.addProperty("url", "https://" + WALLET_HOST + PAY_PATH);
            pay.addProperty("param", order.get("orderId").getAsString());
            answer(c, Call.OK, "ok", pay);
        });

        post(s, "redpack/payResult", (c, user) -> {
            JsonObject packet = c.store().find("lmPackets", "rid", c.param("rid"));
            if (packet == null) {
                answer(c, Call.NOT_FOUND, "no such packet", null);
                return;
            }
            JsonObject order = null;
            for (JsonObject o : c.store().table("walletOrders")) {
                if (o.get("rid").getAsString().equals(packet.get("rid").getAsString()) && o.get("paid").getAsBoolean()) {
                    order = o;
                }
            }
            if (order == null) {
                answer(c, NOT_PAID, "the wallet has not been paid", null);
                return;
            }
            if (!packet.get("paid").getAsBoolean()) {
                packet.addProperty("paid", true);
                packet.addProperty("created", System.currentTimeMillis());
            }
            answer(c, Call.OK, "ok", null);
        });

        post(s, "redpack/rob", (c, user) -> {
            JsonObject packet = c.store().find("lmPackets", "rid", c.param("rid"));
            String uid = user.get("uid").getAsString();
            int status = status(packet, uid);
            if (status == MAY_OPEN) {
                if (!contains(packet.getAsJsonArray("grabbed"), uid)) {
                    packet.getAsJsonArray("grabbed").add(uid);
                }
            }
            answer(c, status, status == MAY_OPEN ? "ok" : "no share", null);
        });

        post(s, "redpack/split", (c, user) -> {
            JsonObject packet = c.store().find("lmPackets", "rid", c.param("rid"));
            String uid = user.get("uid").getAsString();
            int status = status(packet, uid);
            if (status != MAY_OPEN) {
                answer(c, status, "no share", null);
                return;
            }
            JsonArray shares = packet.getAsJsonArray("shares");
            long amount = shares.remove(0).getAsLong();
            JsonObject taken = new JsonObject();
            taken.addProperty("jid", uid);
            taken.addProperty("amount", amount);
            taken.addProperty("time", System.currentTimeMillis());
            packet.getAsJsonArray("taken").add(taken);
            account(c, uid).addProperty("balance", account(c, uid).get("balance").getAsLong() + amount);
            JsonObject data = new JsonObject();
            data.addProperty("jid", packet.get("jid").getAsString());
            data.addProperty("amount", amount / 100.0);
            answer(c, OPENED, "opened", data);
        });

        post(s, "redEnvelope/getRedEnvelope", (c, user) -> {
            JsonObject packet = c.store().find("lmPackets", "rid", c.param("rid"));
            if (packet == null) {
                answer(c, Call.NOT_FOUND, "no such packet", null);
                return;
            }
            answer(c, Call.OK, "ok", data(packet, user.get("uid").getAsString(),
                    Math.max(1, parseInt(c.param("dtlPageIndex"))), Math.max(1, parseInt(c.param("dtlPageSize")))));
        });

        post(s, "redEnvelope/saveMessage", (c, user) -> {
            JsonObject packet = c.store().find("lmPackets", "rid", c.param("rid"));
            JsonObject mine = packet == null ? null : takenBy(packet, user.get("uid").getAsString());
            if (mine == null) {
                answer(c, Call.NOT_FOUND, "no share of yours", null);
                return;
            }
            mine.addProperty("message", c.param("msg"));
            answer(c, Call.OK, "ok", null);
        });

        post(s, "redEnvelope/sendRedEnvelope", (c, user) -> {
            JsonObject packet = c.store().find("lmPackets", "rid", c.param("rid"));
            if (packet == null || !packet.get("jid").getAsString().equals(user.get("uid").getAsString())
                    || !packet.get("paid").getAsBoolean() || packet.getAsJsonArray("shares").size() == 0
                    || expired(packet)) {
                answer(c, Call.BAD_REQUEST, "cannot send this packet again", null);
                return;
            }
            packet.addProperty("sendRecordId", c.store().newId());
            packet.addProperty("receivedId", c.param("received_id"));
            JsonObject data = new JsonObject();
            data.addProperty("sendRecordId", packet.get("sendRecordId").getAsLong());
            answer(c, Call.OK, "ok", data);
        });

        post(s, "redEnvelope/getRedEnvelopeByJid", (c, user) -> {
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject packet : sent(c, user, c.param("year"))) {
                rows.add(data(packet, null, 1, 0).getAsJsonObject());
            }
            answer(c, Call.OK, "ok", page(rows, parseInt(c.param("pageIndex")), parseInt(c.param("pageSize"))));
        });

        post(s, "redEnvelope/getRedEnvelopeStatisticalByJid", (c, user) -> {
            long total = 0;
            int count = 0;
            for (JsonObject packet : sent(c, user, c.param("year"))) {
                total += packet.get("total").getAsLong();
                count++;
            }
            JsonObject data = new JsonObject();
            data.addProperty("totalAmount", total / 100.0);
            data.addProperty("quantity", count);
            answer(c, Call.OK, "ok", data);
        });

        post(s, "redEnvelope/getRedEnvelopeByReceivedId", (c, user) -> {
            String uid = user.get("uid").getAsString();
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject packet : received(c, uid, c.param("year"))) {
                JsonObject row = data(packet, null, 1, 0).getAsJsonObject();
                JsonObject mine = takenBy(packet, uid);
                row.addProperty("unitAmount", mine.get("amount").getAsLong() / 100.0);
                row.addProperty("createTime", time(mine.get("time").getAsLong()));
                rows.add(row);
            }
            answer(c, Call.OK, "ok", page(rows, parseInt(c.param("pageIndex")), parseInt(c.param("pageSize"))));
        });

        post(s, "redEnvelope/getRedEnvelopeStatisticalByReceivedId", (c, user) -> {
            String uid = user.get("uid").getAsString();
            long total = 0;
            int count = 0;
            int best = 0;
            for (JsonObject packet : received(c, uid, c.param("year"))) {
                JsonObject mine = takenBy(packet, uid);
                total += mine.get("amount").getAsLong();
                count++;
                if (mine == bestLuck(packet)) {
                    best++;
                }
            }
            JsonObject data = new JsonObject();
            data.addProperty("totalAmount", total / 100.0);
            data.addProperty("quantity", count);
            data.addProperty("bestLuckQuantity", best);
            answer(c, Call.OK, "ok", data);
        });

        // The wallet's pay page: the payer pays an order from the wallet balance.
        s.route("POST", WALLET_HOST, PAY_PATH, c -> {
            JsonObject user = c.user();
            JsonObject result = new JsonObject();
            synchronized (LuckyMoneyEndpoints.this) {
                JsonObject order = c.store().find("walletOrders", "orderId", c.param("param"));
                if (user == null || order == null || !order.get("uid").getAsString().equals(user.get("uid").getAsString())) {
                    result.addProperty("result", "1");
                    result.addProperty("retinfo", "no such order");
                } else if (order.get("paid").getAsBoolean()) {
                    result.addProperty("result", "0");
                    result.addProperty("retinfo", "paid");
                } else {
                    JsonObject account = account(c, user.get("uid").getAsString());
                    long amount = order.get("amount").getAsLong();
                    if (account.get("balance").getAsLong() < amount) {
                        result.addProperty("result", "2");
                        result.addProperty("retinfo", "insufficient balance");
                    } else {
                        account.addProperty("balance", account.get("balance").getAsLong() - amount);
                        order.addProperty("paid", true);
                        result.addProperty("result", "0");
                        result.addProperty("retinfo", "paid");
                    }
                }
            }
            c.json(result);
        });
    }

    /** What the user may do with a packet's shares now. */
    private static int status(JsonObject packet, String uid) {
        if (packet == null || !packet.get("paid").getAsBoolean()) {
            return NOT_PAID;
        }
        if (takenBy(packet, uid) != null) {
            return ALREADY;
        }
        if (expired(packet)) {
            return EXPIRED;
        }
        int type = packet.get("type").getAsInt();
        String receivedId = packet.has("receivedId") && !packet.get("receivedId").isJsonNull() ? packet.get("receivedId").getAsString() : "";
        if (type == 3 && !contains(split(packet.get("sendee").getAsString()), uid)) {
            return NOT_FOR_YOU;
        }
        if (type == 2 && packet.get("quantity").getAsInt() == 1 && !receivedId.isEmpty()
                && !receivedId.equals(uid)) {
            // a one-to-one packet: only the chat partner takes it, the sender sees its detail
            return packet.get("jid").getAsString().equals(uid) ? Call.OK : NOT_FOR_YOU;
        }
        if (packet.getAsJsonArray("shares").size() == 0) {
            return ALL_TAKEN;
        }
        return MAY_OPEN;
    }

    private static boolean expired(JsonObject packet) {
        return System.currentTimeMillis() > packet.get("created").getAsLong() + DAY;
    }

    /** Random shares of at least a cent each for a lucky packet, equal shares otherwise. */
    private List<Long> shares(int type, int quantity, long total) {
        List<Long> shares = new ArrayList<>();
        if (type == 1) {
            long left = total;
            for (int i = quantity; i > 1; i--) {
                long max = Math.max(1, 2 * (left / i));
                long share = Math.min(left - (i - 1), 1 + (long) (random.nextDouble() * (max - 1)));
                shares.add(share);
                left -= share;
            }
            shares.add(left);
            Collections.shuffle(shares, random);
        } else {
            for (int i = 0; i < quantity; i++) {
                shares.add(total / quantity);
            }
        }
        return shares;
    }

    /** A packet as the client's LMData, with a page of its shares and the user's own share. */
    private static JsonElement data(JsonObject packet, String uid, int pageIndex, int pageSize) {
        JsonObject d = new JsonObject();
        int quantity = packet.get("quantity").getAsInt();
        long total = packet.get("total").getAsLong();
        JsonArray taken = packet.getAsJsonArray("taken");
        long split = 0;
        long last = packet.get("created").getAsLong();
        for (JsonElement e : taken) {
            split += e.getAsJsonObject().get("amount").getAsLong();
            last = e.getAsJsonObject().get("time").getAsLong();
        }
        boolean over = packet.getAsJsonArray("shares").size() == 0;
        d.addProperty("rid", packet.get("rid").getAsLong());
        d.addProperty("jid", packet.get("jid").getAsString());
        d.addProperty("type", packet.get("type").getAsInt());
        d.add("message", packet.get("message"));
        d.addProperty("totalAmount", total / 100.0);
        d.addProperty("unitAmount", (total / quantity) / 100.0);
        d.addProperty("quantity", quantity);
        d.addProperty("receivedCount", taken.size());
        d.addProperty("splitAmount", split / 100.0);
        d.addProperty("splitOver", over);
        d.addProperty("duration", over ? (last - packet.get("created").getAsLong()) / 1000 : 0);
        d.addProperty("sendee", packet.get("sendee").getAsString());
        d.addProperty("sendRecordId", packet.get("sendRecordId").getAsLong());
        d.addProperty("createTime", time(packet.get("created").getAsLong()));
        d.addProperty("expiredTime", time(packet.get("created").getAsLong() + DAY));
        JsonObject mine = uid == null ? null : takenBy(packet, uid);
        d.addProperty("mySplitAmount", mine == null ? 0 : mine.get("amount").getAsLong() / 100.0);
        if (pageSize > 0) {
            JsonObject best = over && packet.get("type").getAsInt() == 1 ? bestLuck(packet) : null;
            List<JsonObject> rows = new ArrayList<>();
            for (JsonElement e : taken) {
                JsonObject t = e.getAsJsonObject();
                JsonObject row = new JsonObject();
                row.addProperty("jid", t.get("jid").getAsString());
                row.addProperty("amount", t.get("amount").getAsLong() / 100.0);
                row.addProperty("openTime", time(t.get("time").getAsLong()));
                row.add("message", t.get("message"));
                row.addProperty("bestLuck", t == best);
                rows.add(row);
            }
            d.add("redEnvelopeDtls", page(rows, pageIndex, pageSize));
        }
        return d;
    }

    private static JsonObject page(List<JsonObject> rows, int pageIndex, int pageSize) {
        pageIndex = Math.max(1, pageIndex);
        pageSize = pageSize <= 0 ? 10 : pageSize;
        JsonArray list = new JsonArray();
        for (int i = (pageIndex - 1) * pageSize; i < rows.size() && i < pageIndex * pageSize; i++) {
            list.add(rows.get(i));
        }
        JsonObject page = new JsonObject();
        page.addProperty("hasNextPage", pageIndex * pageSize < rows.size());
        page.add("list", list);
        return page;
    }

    /** The user's paid packets of the year, newest first. */
    private static List<JsonObject> sent(Call c, JsonObject user, String year) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject packet : c.store().table("lmPackets")) {
            if (packet.get("jid").getAsString().equals(user.get("uid").getAsString())
                    && packet.get("paid").getAsBoolean() && time(packet.get("created").getAsLong()).startsWith(year + "-")) {
                rows.add(0, packet);
            }
        }
        return rows;
    }

    /** The packets the user took a share of in the year, newest first. */
    private static List<JsonObject> received(Call c, String uid, String year) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject packet : c.store().table("lmPackets")) {
            JsonObject mine = takenBy(packet, uid);
            if (mine != null && time(mine.get("time").getAsLong()).startsWith(year + "-")) {
                rows.add(0, packet);
            }
        }
        return rows;
    }

    private static JsonObject takenBy(JsonObject packet, String uid) {
        for (JsonElement e : packet.getAsJsonArray("taken")) {
            if (e.getAsJsonObject().get("jid").getAsString().equals(uid)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** The largest share of a packet that is all taken, or null. */
    private static JsonObject bestLuck(JsonObject packet) {
        if (packet.getAsJsonArray("shares").size() > 0) {
            return null;
        }
        JsonObject best = null;
        for (JsonElement e : packet.getAsJsonArray("taken")) {
            if (best == null || e.getAsJsonObject().get("amount").getAsLong() > best.get("amount").getAsLong()) {
                best = e.getAsJsonObject();
            }
        }
        return best;
    }

    /** The user's wallet account (a new one with nothing in it when the user has none). */
    static JsonObject account(Call c, String uid) {
        JsonObject account = c.store().find("walletAccounts", "uid", uid);
        if (account == null) {
            account = new JsonObject();
            account.addProperty("uid", uid);
            account.addProperty("balance", 0L);
            c.store().table("walletAccounts").add(account);
        }
        return account;
    }

    private static String time(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(millis));
    }

    private static long cents(String amount) {
        try {
            return new java.math.BigDecimal(amount).movePointRight(2).longValueExact();
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static int parseInt(String text) {
        try {
            return Integer.parseInt(text);
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static String[] split(String text) {
        return text == null || text.trim().isEmpty() ? new String[0] : text.split(",");
    }

    private static boolean contains(String[] values, String value) {
        for (String v : values) {
            if (v.equals(value)) {
                return true;
            }
        }
        return false;
    }

    private static boolean contains(JsonArray values, String value) {
        for (JsonElement v : values) {
            if (v.getAsString().equals(value)) {
                return true;
            }
        }
        return false;
    }
}
