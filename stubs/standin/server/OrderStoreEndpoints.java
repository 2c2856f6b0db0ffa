/*
 * Part of the backend stand-in (see StandInServer): the warehouse server of com.jallatro.order
 * (warehouse-admin-api/storeApi/service.json). Every call is one form field "requestJson" whose
 * "code" names the operation; answers are flat: {code, message, ...fields}, code "0" done.
 * - stores of the community by type (table "stores": 0 materials, 1 assets, 2 scrap);
 * - stock (table "storeGoods", one row a goods item in a store, by sgRelId) searched by name, code
 *   or category (table "goodsTypes"); what staff hold (table "userGoods", by ugRelId);
 * - requests, returns and scrapping (createGoodsUseOrder) go to approval as OA requests (see
 *   OrderApplyEndpoints); once approved, settle() moves the goods between store and holder;
 * - stock-taking plans (table "checkPlans"): counts saved item by item, the plan sent for approval
 *   when every item is counted, the counts becoming the stock once approved;
 * - suppliers (table "suppliers") and purchase requests (table "goodsPurchases").
 */
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

import static standin.server.BaseEndpoints.HOST;
import static standin.server.BaseEndpoints.staff;
import static standin.server.BaseEndpoints.str;

final class OrderStoreEndpoints implements StandInServer.Area {

    /** Request template of each createGoodsUseOrder service. */
    private static final String[][] SERVICES = {{"0", "GD_WXSL"}, {"4", "GD_ZCLY"}, {"10", "GD_HCTK"}, {"11", "GD_CCPTK"}, {"5", "GD_ZCGH"}};

    @Override
    public void register(StandInServer s) {
        s.route("*", HOST, "/warehouse-admin-api/storeApi/service.json", this::service);
    }

    private void service(Call c) throws Exception {
        JsonObject staff = staff(c);
        if (staff == null) {
            return;
        }
        String text = new OrderEndpoints.Params(c).get("requestJson");
        JsonObject req = text.startsWith("{") ? JsonParser.parseString(text).getAsJsonObject() : new JsonObject();
        switch (str(req, "code")) {
            case "getStoreList": stores(c, staff, req); break;
            case "getGoodsListNEW": goods(c, req); break;
            case "getGoodsListByUserNEW": held(c, staff, req); break;
            case "getGoodsTypeListNEW": types(c, staff, req); break;
            case "getSupplierList": suppliers(c, staff); break;
            case "createGoodsUseOrder": useOrder(c, staff, req); break;
            case "getGoodsCheckPlanList": plans(c, staff, req); break;
            case "getGoodsCheckPlanDetailList": planItems(c, req); break;
            case "getReCountGoodsCheckPlanDetail": reCount(c, req); break;
            case "updateGoodsCheckPlanDetail": count(c, req); break;
            case "createGoodsCheckPlanUseOrder": sendCount(c, staff, req); break;
            case "uploadGoodPurchaseInfo": purchase(c, staff, req); break;
            default: fail(c, "404", "no such operation");
        }
    }

    private static void answer(Call c, String message, JsonObject fields) throws java.io.IOException {
        JsonObject a = fields == null ? new JsonObject() : fields;
        a.addProperty("code", "0");
        a.addProperty("message", message);
        c.json(a);
    }

    private static void fail(Call c, String code, String message) throws java.io.IOException {
        JsonObject a = new JsonObject();
        a.addProperty("code", code);
        a.addProperty("message", message);
        c.json(a);
    }

    private static double num(JsonObject row, String field) {
        String v = str(row, field);
        try {
            return v.isEmpty() ? 0 : Double.parseDouble(v);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static String fmt(double n) {
        return n == Math.floor(n) ? String.valueOf((long) n) : String.valueOf(n);
    }

    private static int page(JsonObject req, String field, int otherwise) {
        int v = (int) num(req, field);
        return v > 0 ? v : otherwise;
    }

    /** One page (1-based) of the rows. */
    private static JsonArray page(List<JsonObject> rows, JsonObject req) {
        int length = page(req, "pageLength", 10), from = (page(req, "pageNo", 1) - 1) * length;
        JsonArray out = new JsonArray();
        for (int i = from; i < rows.size() && i < from + length; i++) {
            out.add(rows.get(i));
        }
        return out;
    }

    private static JsonObject store(Call c, String storeId) {
        return c.store().find("stores", "storeId", storeId);
    }

    private void stores(Call c, JsonObject staff, JsonObject req) throws Exception {
        JsonArray list = new JsonArray();
        for (JsonObject s : c.store().table("stores")) {
            if (str(s, "organId").equals(str(staff, "jobCommunity")) && str(s, "storeType").equals(str(req, "storeType"))) {
                list.add(s);
            }
        }
        JsonObject a = new JsonObject();
        a.add("storeList", list);
        answer(c, "success", a);
    }

    /** Whether the goods item is of the category or one below it. */
    private static boolean inType(Call c, JsonObject goods, String typeId) {
        String t = str(goods, "goodsTypeId");
        while (!t.isEmpty() && !"0".equals(t)) {
            if (t.equals(typeId)) {
                return true;
            }
            JsonObject type = c.store().find("goodsTypes", "goodsTypeId", t);
            t = type == null ? "" : str(type, "upGoodsTypeId");
        }
        return false;
    }

    /** A stock row as the lists show it, with the store's name. */
    private static JsonObject item(Call c, JsonObject goods) {
        JsonObject item = goods.deepCopy();
        JsonObject store = store(c, str(goods, "storeId"));
        item.addProperty("storeName", store == null ? "" : str(store, "storeName"));
        return item;
    }

    private void goods(Call c, JsonObject req) throws Exception {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject g : c.store().table("storeGoods")) {
            if (str(g, "storeId").equals(str(req, "storeId"))
                    && (str(req, "goodsName").isEmpty() || str(g, "goodsName").toLowerCase().contains(str(req, "goodsName").toLowerCase()))
                    && (str(req, "goodsCode").isEmpty() || str(g, "goodsCode").equalsIgnoreCase(str(req, "goodsCode")))
                    && (str(req, "goodsTypeId").isEmpty() || inType(c, g, str(req, "goodsTypeId")))) {
                rows.add(item(c, g));
            }
        }
        JsonObject a = new JsonObject();
        a.add("goodsList", page(rows, req));
        answer(c, "success", a);
    }

    /** Store type of the service asked for: materials ("0") or assets ("4"); null for all. */
    private static String storeType(JsonObject req) {
        String service = str(req, "service");
        return "0".equals(service) ? "0" : "4".equals(service) ? "1" : null;
    }

    /** What the caller holds (materials or assets, or all), with what each item is. */
    private void held(Call c, JsonObject staff, JsonObject req) throws Exception {
        String type = storeType(req);
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject h : c.store().table("userGoods")) {
            JsonObject g = c.store().find("storeGoods", "sgRelId", str(h, "sgRelId"));
            JsonObject s = g == null ? null : store(c, str(g, "storeId"));
            if (g != null && s != null && str(h, "userId").equals(str(staff, "userId")) && num(h, "useCount") > 0
                    && (type == null || type.equals(str(s, "storeType")))) {
                JsonObject row = item(c, g);
                row.addProperty("ugRelId", h.get("ugRelId").getAsInt());
                row.addProperty("useCount", num(h, "useCount"));
                row.addProperty("useTime", str(h, "useTime"));
                rows.add(row);
            }
        }
        JsonObject a = new JsonObject();
        a.add("goodsList", page(rows, req));
        answer(c, "success", a);
    }

    private void types(Call c, JsonObject staff, JsonObject req) throws Exception {
        JsonArray list = new JsonArray();
        for (JsonObject t : c.store().table("goodsTypes")) {
            if (str(t, "organId").equals(str(staff, "jobCommunity"))
                    && (str(req, "upGoodsTypeId").isEmpty() || str(t, "upGoodsTypeId").equals(str(req, "upGoodsTypeId")))
                    && (str(req, "goodsTypeLevel").isEmpty() || str(t, "goodsTypeLevel").equals(str(req, "goodsTypeLevel")))
                    && (str(req, "goodsTypeName").isEmpty() || str(t, "goodsTypeName").contains(str(req, "goodsTypeName")))) {
                // children: "1" for a type that holds others (opened), "0" for one to pick
                boolean children = false;
                for (JsonObject u : c.store().table("goodsTypes")) {
                    children |= str(u, "upGoodsTypeId").equals(str(t, "goodsTypeId"));
                }
                JsonObject row = t.deepCopy();
                row.addProperty("children", children ? "1" : "0");
                list.add(row);
            }
        }
        JsonObject a = new JsonObject();
        a.add("goodsTypeList", list);
        answer(c, "success", a);
    }

    private void suppliers(Call c, JsonObject staff) throws Exception {
        JsonArray list = new JsonArray();
        for (JsonObject s : c.store().table("suppliers")) {
            if (str(s, "organId").equals(str(staff, "jobCommunity"))) {
                list.add(s);
            }
        }
        JsonObject a = new JsonObject();
        a.add("resultList", list);
        answer(c, "success", a);
    }

    private static String template(String service) {
        for (String[] s : SERVICES) {
            if (s[0].equals(service)) {
                return s[1];
            }
        }
        return null;
    }

    /**
     * A request for goods from a store (services 0, 4) or to give held goods back (10, 5) or for
     * scrapping (11): checked against the stock or the holding, then sent for approval.
     */
    private void useOrder(Call c, JsonObject staff, JsonObject req) throws Exception {
        String service = str(req, "service");
        String templateCode = template(service);
        if (templateCode == null) {
            fail(c, "404", "no such service");
            return;
        }
        JsonArray items = req.has("orderItems") && req.get("orderItems").isJsonArray() ? req.getAsJsonArray("orderItems") : new JsonArray();
        if (items.size() == 0) {
            fail(c, "4", "choose what to request");
            return;
        }
        boolean fromStore = "0".equals(service) || "4".equals(service);
        StringBuilder list = new StringBuilder();
        JsonArray moves = new JsonArray();
        for (JsonElement e : items) {
            JsonObject it = e.getAsJsonObject();
            double n = num(it, "preCount");
            JsonObject g = c.store().find("storeGoods", "sgRelId", str(it, "sgRelId"));
            JsonObject h = fromStore ? null : c.store().find("userGoods", "ugRelId", str(it, "ugRelId"));
            if (g == null || !fromStore && (h == null || !str(h, "userId").equals(str(staff, "userId")))) {
                fail(c, "404", "no such goods item");
                return;
            }
            double have = fromStore ? num(g, "storeCount") : num(h, "useCount");
            if (n <= 0 || n > have) {
                fail(c, "30", str(g, "goodsName") + ": only " + fmt(have) + " " + str(g, "unit") + (fromStore ? " in stock" : " held"));
                return;
            }
            JsonObject move = it.deepCopy();
            move.addProperty("preCount", n);
            moves.add(move);
            list.append(list.length() == 0 ? "" : ", ").append(str(g, "goodsName")).append(" x ").append(fmt(n));
        }
        String storeId = str(req, "storeId");
        JsonObject store = storeId.isEmpty() ? null : store(c, storeId);
        if (!storeId.isEmpty() && store == null) {
            fail(c, "404", "no such store");
            return;
        }
        JsonObject t = c.store().find("oaTemplates", "templateCode", templateCode);
        JsonArray variables = new JsonArray();
        variables.add(variable("items", list.toString()));
        variables.add(variable("store", store == null ? "" : str(store, "storeName")));
        variables.add(variable("goDesc", str(req, "goDesc")));
        JsonObject r = OrderApplyEndpoints.create(c, staff, t, variables);
        if (r == null) {
            return;
        }
        JsonObject goods = new JsonObject();
        goods.addProperty("service", service);
        goods.addProperty("userId", str(staff, "userId"));
        goods.addProperty("storeId", storeId);
        goods.add("items", moves);
        r.add("goods", goods);
        JsonObject info = new JsonObject();
        info.addProperty("goodsOrderId", r.get("id").getAsInt());
        JsonObject a = new JsonObject();
        a.add("goodsOrderInfo", info);
        answer(c, "Request sent for approval", a);
    }

    private static JsonObject variable(String id, String value) {
        JsonObject v = new JsonObject();
        v.addProperty("attrInstId", id);
        v.addProperty("attrValue", value);
        return v;
    }

    /**
     * Carries out an approved warehouse request (its "goods" part); null when done, else why it
     * cannot be (the stock or holding changed since it was sent).
     */
    static String settle(Call c, JsonObject goods) {
        String service = str(goods, "service");
        if ("check".equals(service)) {
            JsonObject plan = c.store().find("checkPlans", "planId", str(goods, "planId"));
            JsonObject counts = plan.getAsJsonObject("counts");
            for (String sgRelId : counts.keySet()) {
                JsonObject g = c.store().find("storeGoods", "sgRelId", sgRelId);
                g.addProperty("storeCount", num(counts.getAsJsonObject(sgRelId), "realCount"));
            }
            plan.addProperty("status", "3");
            plan.addProperty("statusName", "Finished");
            return null;
        }
        boolean fromStore = "0".equals(service) || "4".equals(service);
        for (JsonElement e : goods.getAsJsonArray("items")) {
            JsonObject it = e.getAsJsonObject();
            JsonObject g = c.store().find("storeGoods", "sgRelId", str(it, "sgRelId"));
            JsonObject h = fromStore ? null : c.store().find("userGoods", "ugRelId", str(it, "ugRelId"));
            double have = fromStore ? num(g, "storeCount") : h == null ? 0 : num(h, "useCount");
            if (num(it, "preCount") > have) {
                return str(g, "goodsName") + ": only " + fmt(have) + " left";
            }
        }
        for (JsonElement e : goods.getAsJsonArray("items")) {
            JsonObject it = e.getAsJsonObject();
            double n = num(it, "preCount");
            JsonObject g = c.store().find("storeGoods", "sgRelId", str(it, "sgRelId"));
            if (fromStore) {
                g.addProperty("storeCount", num(g, "storeCount") - n);
                JsonObject h = null;
                for (JsonObject row : c.store().table("userGoods")) {
                    if (str(row, "userId").equals(str(goods, "userId")) && str(row, "sgRelId").equals(str(g, "sgRelId"))) {
                        h = row;
                    }
                }
                if (h == null) {
                    h = new JsonObject();
                    h.addProperty("ugRelId", c.store().newId());
                    h.addProperty("userId", str(goods, "userId"));
                    h.addProperty("sgRelId", g.get("sgRelId").getAsInt());
                    h.addProperty("useCount", 0);
                    c.store().table("userGoods").add(h);
                }
                h.addProperty("useCount", num(h, "useCount") + n);
                h.addProperty("useTime", BaseEndpoints.now());
            } else {
                JsonObject h = c.store().find("userGoods", "ugRelId", str(it, "ugRelId"));
                h.addProperty("useCount", num(h, "useCount") - n);
                String to = str(goods, "storeId").isEmpty() ? str(g, "storeId") : str(goods, "storeId");
                JsonObject into = null;
                for (JsonObject row : c.store().table("storeGoods")) {
                    if (str(row, "storeId").equals(to) && str(row, "goodsCode").equals(str(g, "goodsCode"))) {
                        into = row;
                    }
                }
                if (into == null) {
                    into = g.deepCopy();
                    into.addProperty("sgRelId", c.store().newId());
                    into.addProperty("storeId", to);
                    into.addProperty("storeCount", 0);
                    c.store().table("storeGoods").add(into);
                }
                into.addProperty("storeCount", num(into, "storeCount") + n);
            }
        }
        return null;
    }

    // ---- stock-taking ----

    private JsonObject plan(Call c, JsonObject req) throws Exception {
        JsonObject plan = c.store().find("checkPlans", "planId", str(req, "planId"));
        if (plan == null) {
            fail(c, "404", "no such stock-taking plan");
        }
        return plan;
    }

    private void plans(Call c, JsonObject staff, JsonObject req) throws Exception {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject p : c.store().table("checkPlans")) {
            if (str(p, "organId").equals(str(staff, "jobCommunity")) && str(p, "storeId").equals(str(req, "storeId"))) {
                JsonObject row = p.deepCopy();
                row.remove("counts");
                JsonObject s = store(c, str(p, "storeId"));
                row.addProperty("storeName", s == null ? "" : str(s, "storeName"));
                rows.add(row);
            }
        }
        JsonObject a = new JsonObject();
        a.add("resultList", page(rows, req));
        a.addProperty("pageNo", page(req, "pageNo", 1));
        a.addProperty("pageLength", page(req, "pageLength", 10));
        a.addProperty("totalPage", (rows.size() + 9) / 10);
        answer(c, "success", a);
    }

    /** The plan's store goods, each with the count saved for it (empty until counted). */
    private static List<JsonObject> planGoods(Call c, JsonObject plan) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject g : c.store().table("storeGoods")) {
            if (str(g, "storeId").equals(str(plan, "storeId"))) {
                rows.add(g);
            }
        }
        return rows;
    }

    private void planItems(Call c, JsonObject req) throws Exception {
        JsonObject plan = plan(c, req);
        if (plan == null) {
            return;
        }
        JsonObject counts = plan.getAsJsonObject("counts");
        JsonObject store = store(c, str(plan, "storeId"));
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject g : planGoods(c, plan)) {
            if ((str(req, "goodsInstName").isEmpty() || str(g, "goodsName").toLowerCase().contains(str(req, "goodsInstName").toLowerCase()))
                    && (str(req, "goodsCode").isEmpty() || str(g, "goodsCode").equalsIgnoreCase(str(req, "goodsCode")))
                    && (str(req, "goodsTypeId").isEmpty() || inType(c, g, str(req, "goodsTypeId")))) {
                JsonObject supplier = c.store().find("suppliers", "supplierId", str(g, "supplierId"));
                JsonObject count = counts.getAsJsonObject(str(g, "sgRelId"));
                JsonObject row = new JsonObject();
                row.addProperty("organId", str(plan, "organId"));
                row.addProperty("storeId", str(g, "storeId"));
                row.addProperty("storeName", store == null ? "" : str(store, "storeName"));
                row.addProperty("goodsInstId", str(g, "goodsCode"));
                row.addProperty("goodsInstName", str(g, "goodsName"));
                row.addProperty("goodsInstBrand", str(g, "goodsBrand"));
                row.addProperty("goodsInstModel", str(g, "goodsModel"));
                row.addProperty("goodsTypeNames", str(g, "goodsTypeNames"));
                row.addProperty("goodsCode", str(g, "goodsCode"));
                row.addProperty("isFloat", str(g, "isFloat"));
                row.addProperty("price", String.format("%.2f", num(g, "price") / 100));
                row.addProperty("sellPrice", String.format("%.2f", num(g, "sellPrice") / 100));
                row.addProperty("supplierId", str(g, "supplierId"));
                row.addProperty("supplierName", supplier == null ? "" : str(supplier, "supplierName"));
                row.addProperty("planId", str(plan, "planId"));
                row.addProperty("unit", str(g, "unit"));
                row.addProperty("unitName", str(g, "unit"));
                row.addProperty("realCount", count == null ? "" : str(count, "realCount"));
                row.addProperty("storeCount", str(g, "storeCount"));
                row.addProperty("planDetailId", str(plan, "planId") + "-" + str(g, "sgRelId"));
                row.addProperty("sgRelId", str(g, "sgRelId"));
                rows.add(row);
            }
        }
        JsonObject a = new JsonObject();
        a.add("resultList", page(rows, req));
        a.addProperty("pageNo", page(req, "pageNo", 1));
        a.addProperty("pageLength", page(req, "pageLength", 10));
        a.addProperty("totalPage", (rows.size() + 9) / 10);
        answer(c, "success", a);
    }

    private static int uncounted(Call c, JsonObject plan) {
        int left = 0;
        for (JsonObject g : planGoods(c, plan)) {
            if (!plan.getAsJsonObject("counts").has(str(g, "sgRelId"))) {
                left++;
            }
        }
        return left;
    }

    private void reCount(Call c, JsonObject req) throws Exception {
        JsonObject plan = plan(c, req);
        if (plan == null) {
            return;
        }
        JsonObject a = new JsonObject();
        a.addProperty("reCount", String.valueOf(uncounted(c, plan)));
        answer(c, "success", a);
    }

    /** One item's count, while the plan is being counted. */
    private void count(Call c, JsonObject req) throws Exception {
        String detailId = str(req, "planDetailId");
        int dash = detailId.lastIndexOf('-');
        JsonObject body = new JsonObject();
        body.addProperty("planId", dash < 0 ? "" : detailId.substring(0, dash));
        JsonObject plan = plan(c, body);
        if (plan == null) {
            return;
        }
        JsonObject g = c.store().find("storeGoods", "sgRelId", str(req, "sgRelId"));
        if (g == null || !str(g, "storeId").equals(str(plan, "storeId")) || !detailId.endsWith("-" + str(g, "sgRelId"))) {
            fail(c, "404", "no such item in this plan");
            return;
        }
        if (!"1".equals(str(plan, "status"))) {
            fail(c, "32", "this plan is no longer being counted");
            return;
        }
        double n = num(req, "realCount");
        if (n < 0 || str(req, "realCount").isEmpty() || !"1".equals(str(g, "isFloat")) && n != Math.floor(n)) {
            fail(c, "4", "enter the counted quantity");
            return;
        }
        JsonObject count = new JsonObject();
        count.addProperty("realCount", str(req, "realCount"));
        plan.getAsJsonObject("counts").add(str(g, "sgRelId"), count);
        answer(c, "Saved", null);
    }

    /** The finished count goes for approval. */
    private void sendCount(Call c, JsonObject staff, JsonObject req) throws Exception {
        JsonObject plan = plan(c, req);
        if (plan == null) {
            return;
        }
        if (!"1".equals(str(plan, "status"))) {
            fail(c, "32", "this plan is no longer being counted");
            return;
        }
        int left = uncounted(c, plan);
        if (left > 0) {
            fail(c, "31", left + " items are not counted yet");
            return;
        }
        JsonObject store = store(c, str(plan, "storeId"));
        JsonArray variables = new JsonArray();
        variables.add(variable("items", str(plan, "planName")));
        variables.add(variable("store", store == null ? "" : str(store, "storeName")));
        variables.add(variable("goDesc", str(req, "goDesc")));
        JsonObject r = OrderApplyEndpoints.create(c, staff, c.store().find("oaTemplates", "templateCode", "GD_WLPD"), variables);
        if (r == null) {
            return;
        }
        JsonObject goods = new JsonObject();
        goods.addProperty("service", "check");
        goods.addProperty("planId", str(plan, "planId"));
        r.add("goods", goods);
        plan.addProperty("status", "2");
        plan.addProperty("statusName", "Waiting for approval");
        answer(c, "Stock-taking sent for approval", null);
    }

    private void purchase(Call c, JsonObject staff, JsonObject req) throws Exception {
        double amount = num(req, "purchaseAmount");
        if (str(req, "goodsName").trim().isEmpty() || amount <= 0) {
            fail(c, "4", "give the goods name and a quantity");
            return;
        }
        JsonObject p = new JsonObject();
        p.addProperty("purchaseId", c.store().newId());
        p.addProperty("userId", str(staff, "userId"));
        p.addProperty("organId", str(staff, "jobCommunity"));
        for (String f : new String[]{"goodsName", "goodsBrand", "goodsModel", "purchaseDesc", "picPaths"}) {
            p.addProperty(f, str(req, f));
        }
        p.addProperty("purchaseAmount", amount);
        p.addProperty("crtTime", BaseEndpoints.now());
        c.store().table("goodsPurchases").add(p);
        answer(c, "Purchase request sent", null);
    }
}
