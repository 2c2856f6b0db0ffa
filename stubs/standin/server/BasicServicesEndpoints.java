/*
 * Part of the backend stand-in (see StandInServer): the property-management services of the
 * basicservices module (com.jallatro.basicservices) on the same host as BaseEndpoints, for staff
 * with a session there. Answers are {code, message, data}, code "0" done.
 * - houses and customers: a community's buildings, units and houses (table "houses"), the
 *   customers of a house or found by phone or name (table "customers");
 * - parcels: a community's outlets ("expressNets"); a parcel received is kept in "parcels" with a
 *   pickup code for the owner, found again by its QR code or by phone and code, and handed over
 *   once; the e-signature setting ("expressSignature") and signatures;
 * - visitors: reasons and pass counts (the dictionary), card kinds ("sysCommonData"), the
 *   community's doors (table "doors" of door.json), the blacklist ("visitorBlacklist") and known
 *   visitors, registering visitors ("visits": each gets a pass with its doors and a share code),
 *   the history, approvals (reject), a pass by its code;
 * - prizes: a win record by its QR code ("winRecords"), handed over on the first scan;
 * - cars ("cars"), CCTV ("monitors"), report filter options ("reportOptions"), community news
 *   ("news"), the door list for staff and a door QR code valid five minutes ("doorQrCodes").
 */
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import static standin.server.BaseEndpoints.HOST;
import static standin.server.BaseEndpoints.fail;
import static standin.server.BaseEndpoints.now;
import static standin.server.BaseEndpoints.ok;
import static standin.server.BaseEndpoints.staff;
import static standin.server.BaseEndpoints.str;

final class BasicServicesEndpoints implements StandInServer.Area {

    @Override
    public void register(StandInServer s) {
        String house = "/order-admin-api/rest-api/v5/common/house/house/";
        String order = "/order-admin-api/rest-api/v5/order/common/";
        String express = "/uhomecp-app/rest-api/v1/backendExpress/";
        String visitor = "/uhomecp-visitor/rest-api/v4/adminuser/";
        s.route("GET", HOST, house + "queryBuildList.json", this::buildings);
        s.route("GET", HOST, house + "queryUnitHouseTree.json", this::unitHouseTree);
        s.route("GET", HOST, house + "queryUnitList.json", c -> houseLevel(c, "buildId", "unitId", "unitName", "unitId", "unitName"));
        // a room's "roomNo" is the house's id, as the visitor screen takes it
        s.route("GET", HOST, house + "queryHouseList.json", c -> houseLevel(c, "unitId", "houseId", "houseName", "roomNo", "roomName"));
        s.route("POST", HOST, order + "queryCustomerListByHouse.json", this::customersByHouse);
        s.route("POST", HOST, order + "queryCustomerListByNameAndPhone.json", this::customersByPhoneOrName);
        s.route("POST", HOST, order + "queryCustomerList.json", this::customerList);
        s.route("POST", HOST, express + "getExpressNodes.json", this::expressNets);
        s.route("POST", HOST, express + "queryOwnerByTel.json", this::ownersByTel);
        s.route("POST", HOST, express + "createRecevie.json", this::receiveParcel);
        s.route("POST", HOST, express + "getDetailByQrCode.json", c -> parcel(c, "qrCode", c.form("qrCodeStr"), null));
        s.route("POST", HOST, express + "getDetailBySms.json",
                c -> parcel(c, "expressReceiveTel", c.form("expressReceiveTel"), c.form("expressReceiveCode")));
        s.route("POST", HOST, express + "updateByExpressReceive.json", this::handOverParcel);
        s.route("GET", HOST, "/express-collection-app/expressInfo/enableSignature", this::signatureSetting);
        s.route("POST", HOST, "/express-collection-app/expressInfo/saveSignature", this::saveSignature);
        s.route("GET", HOST, "/order-admin-api/rest-api/v1/old/order/getSysCommonData.json", this::sysCommonData);
        s.route("*", HOST, "/uhomecp-app/door/propertyNewDoorList.json", this::doors);
        s.route("GET", HOST, visitor + "getVistCustInfo", this::visitorCheck);
        s.route("GET", HOST, visitor + "saveVistCustList.json", this::registerVisitors);
        s.route("GET", HOST, visitor + "getVistCustLogByCFW", this::visitHistory);
        s.route("GET", HOST, "/uhomecp-visitor/rest-api/v1/visitorRestApiController/getVisitCheckInfoList.json", this::approvals);
        s.route("GET", HOST, "/uhomecp-visitor/rest-api/v1/visitorRestApiController/rejectVisitCheckInfo.json", this::reject);
        s.route("GET", HOST, visitor + "getVistCustInfoByLogId.json", this::visitByCode);
        s.route("POST", HOST, "/uhomecp-sso/v1/propertyUser/postQrcodeByWinrecord", this::prize);
        s.route("GET", HOST, "/car-parking-api/rest-api/v1/parkingAdminServiceController/getCarInfos.json", this::car);
        s.route("POST", HOST, "/uhomecp-monitor/rest-api/v1/monitorRestApiController/queryMonitorVideoList.json", this::monitors);
        s.route("POST", HOST, "/uhomecp-admin/reportCommonApi/options.json", this::reportOptions);
        s.route("POST", HOST, "/uhomecp-app/info/list.json", this::news);
        s.route("GET", HOST, "/door-restapi/v1/cfwapp/generateQRCodeForDoor", this::doorQrCode);
    }

    private static String community(JsonObject staff) {
        return str(staff, "jobCommunity");
    }

    // ---- houses and customers ----

    private void buildings(Call c) throws Exception {
        JsonObject staff = staff(c);
        if (staff == null) {
            return;
        }
        String organ = c.query("organId") != null ? c.query("organId") : community(staff);
        JsonArray data = new JsonArray();
        Set<String> seen = new HashSet<>();
        for (JsonObject h : c.store().table("houses")) {
            if (str(h, "organId").equals(organ) && seen.add(str(h, "buildId"))) {
                JsonObject b = new JsonObject();
                b.addProperty("buildId", str(h, "buildId"));
                b.addProperty("buildName", str(h, "buildName"));
                data.add(b);
            }
        }
        ok(c, data);
    }

    /** The units of a building or the rooms of a unit: one row for each distinct id among the houses under the parent. */
    private void houseLevel(Call c, String parent, String id, String name, String idAs, String nameAs) throws Exception {
        if (staff(c) == null) {
            return;
        }
        JsonArray data = new JsonArray();
        java.util.Set<String> seen = new java.util.HashSet<>();
        for (JsonObject h : c.store().table("houses")) {
            if (str(h, parent).equals(c.query(parent)) && seen.add(str(h, id))) {
                JsonObject row = new JsonObject();
                row.addProperty(idAs, str(h, id));
                row.addProperty(nameAs, str(h, name));
                data.add(row);
            }
        }
        ok(c, data);
    }

    private void unitHouseTree(Call c) throws Exception {
        if (staff(c) == null) {
            return;
        }
        JsonArray data = new JsonArray();
        java.util.Map<String, JsonObject> units = new java.util.LinkedHashMap<>();
        for (JsonObject h : c.store().table("houses")) {
            if (!str(h, "buildId").equals(c.query("buildId"))) {
                continue;
            }
            JsonObject unit = units.get(str(h, "unitId"));
            if (unit == null) {
                unit = new JsonObject();
                unit.addProperty("unitId", str(h, "unitId"));
                unit.addProperty("unitName", str(h, "unitName"));
                unit.add("houseList", new JsonArray());
                units.put(str(h, "unitId"), unit);
                data.add(unit);
            }
            JsonObject item = new JsonObject();
            item.addProperty("houseId", str(h, "houseId"));
            item.addProperty("houseName", str(h, "houseName"));
            item.addProperty("houseInfo", str(h, "houseInfo"));
            unit.getAsJsonArray("houseList").add(item);
        }
        ok(c, data);
    }

    private JsonObject customerRow(Call c, JsonObject cust) {
        JsonObject h = c.store().find("houses", "houseId", str(cust, "houseId"));
        JsonObject community = c.store().find("communities", "communityId", str(h, "organId"));
        JsonObject row = cust.deepCopy();
        row.addProperty("organId", str(h, "organId"));
        row.addProperty("communityName", community == null ? "" : str(community, "name"));
        row.addProperty("houseName", str(h, "houseInfo"));
        return row;
    }

    private void customersByHouse(Call c) throws Exception {
        if (staff(c) == null) {
            return;
        }
        JsonObject q = c.json();
        JsonObject h = c.store().find("houses", "houseId", str(q, "houseId"));
        if (h == null || !str(h, "organId").equals(str(q, "organId"))) {
            fail(c, "1", "没有该房屋");
            return;
        }
        JsonArray list = new JsonArray();
        for (JsonObject cust : c.store().table("customers")) {
            if (str(cust, "houseId").equals(str(h, "houseId"))) {
                list.add(customerRow(c, cust));
            }
        }
        JsonObject data = new JsonObject();
        data.addProperty("totalCount", String.valueOf(list.size()));
        data.addProperty("houseArrearageFee", str(h, "houseArrearageFee"));
        data.addProperty("houseName", str(h, "houseInfo"));
        data.add("resultList", list);
        ok(c, data);
    }

    /** Customers of the community whose phone contains the phone given and whose name the name. */
    private JsonArray findCustomers(Call c, String organ, String phone, String name) {
        JsonArray list = new JsonArray();
        for (JsonObject cust : c.store().table("customers")) {
            JsonObject h = c.store().find("houses", "houseId", str(cust, "houseId"));
            if (str(h, "organId").equals(organ)
                    && (phone == null || phone.isEmpty() || str(cust, "custPhone").contains(phone))
                    && (name == null || name.isEmpty() || str(cust, "custName").contains(name))) {
                list.add(customerRow(c, cust));
            }
        }
        return list;
    }

    private void customersByPhoneOrName(Call c) throws Exception {
        if (staff(c) == null) {
            return;
        }
        JsonObject q = c.json();
        JsonArray list = new JsonArray();
        for (JsonElement e : findCustomers(c, str(q, "organId"), str(q, "custPhone"), str(q, "custName"))) {
            JsonObject row = e.getAsJsonObject();
            JsonObject h = c.store().find("houses", "houseId", str(row, "houseId"));
            JsonObject houseItem = new JsonObject();
            houseItem.addProperty("houseId", str(row, "houseId"));
            houseItem.addProperty("houseName", str(h, "houseInfo"));
            houseItem.addProperty("houseArrearageFee", str(h, "houseArrearageFee"));
            houseItem.addProperty("custArrearageFee", str(row, "custArrearageFee"));
            JsonArray houses = new JsonArray();
            houses.add(houseItem);
            row.add("houseList", houses);
            list.add(row);
        }
        JsonObject data = new JsonObject();
        data.addProperty("totalCount", String.valueOf(list.size()));
        data.add("resultList", list);
        ok(c, data);
    }

    private void customerList(Call c) throws Exception {
        if (staff(c) == null) {
            return;
        }
        JsonObject q = c.json();
        JsonArray list = new JsonArray();
        for (JsonElement e : findCustomers(c, str(q, "organId"), str(q, "custPhone"), str(q, "custName"))) {
            if (!q.has("houseId") || str(q, "houseId").equals(str(e.getAsJsonObject(), "houseId"))) {
                list.add(e);
            }
        }
        JsonObject data = new JsonObject();
        data.add("resultList", list);
        ok(c, data);
    }

    // ---- parcels ----

    private void expressNets(Call c) throws Exception {
        if (staff(c) == null) {
            return;
        }
        JsonArray data = new JsonArray();
        for (JsonObject net : c.store().table("expressNets")) {
            if (str(net, "communityId").equals(c.form("communityId"))) {
                data.add(net);
            }
        }
        ok(c, data);
    }

    private void ownersByTel(Call c) throws Exception {
        if (staff(c) == null) {
            return;
        }
        JsonArray data = new JsonArray();
        for (JsonObject cust : c.store().table("customers")) {
            if (str(cust, "custPhone").equals(c.form("expressReceiveTel"))) {
                JsonObject h = c.store().find("houses", "houseId", str(cust, "houseId"));
                JsonObject row = new JsonObject();
                row.addProperty("userId", Integer.parseInt(str(cust, "custId")));
                row.addProperty("communityId", Integer.parseInt(str(h, "organId")));
                row.addProperty("houseId", Integer.parseInt(str(h, "houseId")));
                row.addProperty("inviteNums", 0);
                row.addProperty("houseName", str(h, "houseInfo"));
                row.addProperty("name", str(cust, "custName"));
                row.addProperty("tel", str(cust, "custPhone"));
                data.add(row);
            }
        }
        ok(c, data);
    }

    private void receiveParcel(Call c) throws Exception {
        if (staff(c) == null) {
            return;
        }
        for (String field : new String[]{"expressCode", "expressReceiveTel", "companyNodeCode", "communityId"}) {
            if (c.form(field) == null || c.form(field).isEmpty()) {
                fail(c, "1", "缺少 " + field);
                return;
            }
        }
        for (JsonObject p : c.store().table("parcels")) {
            if (str(p, "expressCode").equals(c.form("expressCode")) && "1".equals(str(p, "expressStatus"))) {
                fail(c, "2", "该快递已登记");
                return;
            }
        }
        long id = c.store().newId();
        JsonObject p = new JsonObject();
        p.addProperty("expressSid", String.valueOf(id));
        for (String field : new String[]{"communityId", "expressCode", "expressCompanyCode", "companyNodeCode",
                "expressCompanyName", "expressReceiveName", "expressReceiveTel", "expressReceiveAddress", "assignedCode", "expressDesc"}) {
            p.addProperty(field, c.form(field) == null ? "" : c.form(field));
        }
        p.addProperty("receiveKey", String.format("%06d", id % 1000000));
        p.addProperty("qrCode", "EXPRESS-" + id);
        p.addProperty("expressStatus", "1");
        p.addProperty("expressReceiveTime", "");
        p.addProperty("version", "1");
        p.addProperty("signature", "");
        c.store().table("parcels").add(p);
        ok(c, null);
    }

    private void parcel(Call c, String field, String value, String code) throws Exception {
        if (staff(c) == null) {
            return;
        }
        for (JsonObject p : c.store().table("parcels")) {
            if (str(p, field).equals(value) && (code == null || code.equals(str(p, "receiveKey")))) {
                ok(c, p);
                return;
            }
        }
        fail(c, "1", "没有找到该快递");
    }

    private void handOverParcel(Call c) throws Exception {
        if (staff(c) == null) {
            return;
        }
        JsonObject p = c.store().find("parcels", "expressSid", c.form("expressSid"));
        if (p == null || !str(p, "expressReceiveTel").equals(c.form("expressReceiveTel"))) {
            fail(c, "1", "没有找到该快递");
        } else if (!"1".equals(str(p, "expressStatus"))) {
            fail(c, "2", "该快递已被领取");
        } else {
            p.addProperty("expressStatus", "2");
            p.addProperty("expressReceiveTime", now());
            ok(c, null);
        }
    }

    private void signatureSetting(Call c) throws Exception {
        if (staff(c) == null) {
            return;
        }
        JsonObject row = c.store().find("expressSignature", "communityId", c.query("communityId"));
        JsonObject data = new JsonObject();
        data.addProperty("enableSignature", row == null ? "2" : str(row, "enableSignature"));
        ok(c, data);
    }

    private void saveSignature(Call c) throws Exception {
        if (staff(c) == null) {
            return;
        }
        JsonObject body = c.json();
        JsonObject p = c.store().find("parcels", "expressSid", str(body, "expressSid"));
        if (p == null) {
            fail(c, "1", "没有找到该快递");
        } else {
            p.addProperty("signature", str(body, "signature"));
            ok(c, null);
        }
    }

    // ---- visitors ----

    private void sysCommonData(Call c) throws Exception {
        if (staff(c) == null) {
            return;
        }
        JsonArray data = new JsonArray();
        for (JsonObject row : c.store().table("sysCommonData")) {
            if (str(row, "qryCode").equals(c.query("qryCode"))) {
                data.add(row);
            }
        }
        ok(c, data);
    }

    private void doors(Call c) throws Exception {
        JsonObject staff = staff(c);
        if (staff == null) {
            return;
        }
        String organ = c.param("communityId") != null && !c.param("communityId").isEmpty() ? c.param("communityId") : community(staff);
        JsonArray data = new JsonArray();
        for (JsonObject door : c.store().table("doors")) {
            if (str(door, "communityId").equals(organ)) {
                data.add(door);
            }
        }
        ok(c, data);
    }

    private void visitorCheck(Call c) throws Exception {
        if (staff(c) == null) {
            return;
        }
        String organ = c.query("organId"), card = c.query("cardNbr"), tel = c.query("tel"), car = c.query("carNbr");
        JsonObject data = new JsonObject();
        for (JsonObject black : c.store().table("visitorBlacklist")) {
            if (str(black, "organId").equals(organ) && ((card != null && !card.isEmpty() && card.equals(str(black, "cardNbr")))
                    || (tel != null && !tel.isEmpty() && tel.equals(str(black, "tel"))))) {
                data.addProperty("custStatus", 1);
                data.addProperty("blackListReason", str(black, "reason"));
                data.addProperty("blackListUserName", str(black, "userName"));
                data.addProperty("blackListDate", str(black, "date"));
                ok(c, data);
                return;
            }
        }
        JsonObject last = null;
        int count = 0;
        for (JsonObject visit : c.store().table("visits")) {
            if (str(visit, "organId").equals(organ) && ((card != null && !card.isEmpty() && card.equals(str(visit, "cardNbr")))
                    || (tel != null && !tel.isEmpty() && tel.equals(str(visit, "tel")))
                    || (car != null && !car.isEmpty() && car.equals(str(visit, "carNbr"))))) {
                last = visit;
                count++;
            }
        }
        if (last == null) {
            data.addProperty("custStatus", 0);
            data.addProperty("vistCount", 0);
        } else {
            JsonObject h = c.store().find("houses", "houseId", str(last, "houseId"));
            JsonObject cust = c.store().find("customers", "custId", str(last, "custId"));
            data.addProperty("custStatus", 2);
            data.addProperty("vistCustId", String.valueOf(last.get("vistLogid").getAsLong()));
            data.addProperty("vistCount", count);
            data.addProperty("vistCustName", str(last, "custName"));
            data.addProperty("vistCustPhone", str(last, "tel"));
            data.addProperty("vistCarNbr", str(last, "carNbr"));
            data.addProperty("vistCarColor", str(last, "carColor"));
            data.addProperty("vistCarBrand", str(last, "carBrand"));
            data.addProperty("houseId", str(last, "houseId"));
            data.addProperty("vistCardNbr", str(last, "cardNbr"));
            data.addProperty("vistCardType", str(last, "cardType"));
            data.addProperty("custName", cust == null ? "" : str(cust, "custName"));
            data.addProperty("houseName", h == null ? "" : str(h, "houseInfo"));
            data.addProperty("custPhone", cust == null ? "" : str(cust, "custPhone"));
            data.addProperty("vistNote", str(last, "vistNote"));
            data.addProperty("vistDesc", str(last, "vistDesc"));
            data.addProperty("lastVistDate", str(last, "crtTime"));
            data.addProperty("custId", last.get("custId").getAsInt());
        }
        ok(c, data);
    }

    /** What a visitor's pass QR code holds: the pass page, by the visit's id. */
    private static String passUrl(JsonObject visit) {
        return "https://www.service.example/h5/visitor/pass?vistLogid=" + visit.get("vistLogid").getAsLong();
    }

    private JsonArray passDoors(Call c, JsonObject visit) {
        JsonArray doors = new JsonArray();
        for (String id : str(visit, "doorsIds").split(",")) {
            JsonObject door = c.store().find("doors", "doorId", id.trim());
            if (door == null) {
                continue;
            }
            JsonObject d = new JsonObject();
            d.addProperty("doorName", str(door, "name"));
            d.addProperty("doorIdStr", str(door, "doorIdStr"));
            d.addProperty("doorSid", Integer.parseInt(str(door, "doorId")));
            d.addProperty("doorType", str(door, "doorType"));
            d.addProperty("doorDesc", str(door, "description"));
            d.addProperty("allowableNum", Integer.parseInt(str(visit, "allowableNum").isEmpty() ? "1" : str(visit, "allowableNum")));
            d.addProperty("hasNum", 0);
            doors.add(d);
        }
        return doors;
    }

    private void registerVisitors(Call c) throws Exception {
        JsonObject staff = staff(c);
        if (staff == null) {
            return;
        }
        JsonObject q = JsonParser.parseString(c.query("vistCustsInfo")).getAsJsonObject();
        JsonArray custs = q.getAsJsonArray("vistCusts");
        if (custs == null || custs.size() == 0 || str(q, "houseId").isEmpty()) {
            fail(c, "1", "请填写访客和房屋");
            return;
        }
        for (JsonElement e : custs) {
            JsonObject v = e.getAsJsonObject();
            for (JsonObject black : c.store().table("visitorBlacklist")) {
                if (str(black, "cardNbr").equals(str(v, "cardNbr")) && !str(v, "cardNbr").isEmpty()) {
                    fail(c, "3", "访客在黑名单中：" + str(black, "reason"));
                    return;
                }
            }
        }
        JsonArray data = new JsonArray();
        for (JsonElement e : custs) {
            JsonObject v = e.getAsJsonObject();
            long id = c.store().newId();
            JsonObject visit = new JsonObject();
            visit.addProperty("vistLogid", id);
            visit.addProperty("organId", str(q, "organId"));
            visit.addProperty("custName", str(v, "custName"));
            visit.addProperty("tel", str(v, "tel"));
            visit.addProperty("cardType", str(v, "cardType"));
            visit.addProperty("cardNbr", str(v, "cardNbr"));
            visit.addProperty("carNbr", str(v, "carNbr"));
            visit.addProperty("carBrand", str(v, "carBrand"));
            visit.addProperty("carColor", str(v, "carColor"));
            visit.addProperty("houseId", str(q, "houseId"));
            visit.addProperty("custId", q.has("custId") && !q.get("custId").isJsonNull() ? q.get("custId").getAsInt() : 0);
            visit.addProperty("vistNote", str(q, "vistNote"));
            visit.addProperty("vistDesc", str(q, "vistDesc"));
            visit.addProperty("beginTime", str(q, "beginTime"));
            visit.addProperty("endTime", str(q, "endTime"));
            visit.addProperty("allowableNum", str(v, "allowableNum"));
            visit.addProperty("doorsIds", str(q, "doorsIds"));
            visit.addProperty("shareCode", "VISIT-" + id);
            visit.addProperty("status", 0);
            visit.addProperty("creator", str(staff, "userId"));
            visit.addProperty("crtTime", now());
            visit.addProperty("visitCheckId", str(q, "visitCheckId"));
            c.store().table("visits").add(visit);

            JsonObject pass = new JsonObject();
            pass.addProperty("vistDate", str(visit, "crtTime"));
            pass.addProperty("shareUrl", "https://www.service.example/h5/visitor/pass?code=" + str(visit, "shareCode"));
            pass.addProperty("qcodeUrl", passUrl(visit));
            pass.addProperty("shareCode", str(visit, "shareCode"));
            pass.addProperty("effectiveStr", str(visit, "beginTime") + " - " + str(visit, "endTime"));
            pass.addProperty("isShare", "0");
            pass.addProperty("allowableNum", str(visit, "allowableNum"));
            pass.addProperty("vistLogid", id);
            pass.add("visitorDoors", passDoors(c, visit));
            data.add(pass);
        }
        ok(c, data);
    }

    private JsonObject visitRow(Call c, JsonObject visit) {
        JsonObject h = c.store().find("houses", "houseId", str(visit, "houseId"));
        JsonObject row = new JsonObject();
        row.addProperty("sid", visit.get("vistLogid").getAsInt());
        row.addProperty("vistLogid", visit.get("vistLogid").getAsInt());
        row.addProperty("visitorName", str(visit, "custName"));
        row.addProperty("custName", str(visit, "custName"));
        row.addProperty("visitorTel", str(visit, "tel"));
        row.addProperty("custPhone", str(visit, "tel"));
        row.addProperty("carNbr", str(visit, "carNbr"));
        row.addProperty("carBrand", str(visit, "carBrand"));
        row.addProperty("carColor", str(visit, "carColor"));
        row.addProperty("cardType", str(visit, "cardType"));
        row.addProperty("cardNbr", str(visit, "cardNbr"));
        row.addProperty("vistDate", str(visit, "crtTime"));
        row.addProperty("crtTime", str(visit, "crtTime"));
        row.addProperty("beginTime", str(visit, "beginTime"));
        row.addProperty("endTime", str(visit, "endTime"));
        row.addProperty("vistNote", str(visit, "vistNote"));
        row.addProperty("vistDesc", str(visit, "vistDesc"));
        row.addProperty("houseName", h == null ? "" : str(h, "houseInfo"));
        row.addProperty("isShare", "0");
        row.addProperty("shareCode", str(visit, "shareCode"));
        row.addProperty("visitCheckId", str(visit, "visitCheckId"));
        row.addProperty("status", visit.get("status").getAsInt());
        return row;
    }

    private void visitHistory(Call c) throws Exception {
        JsonObject staff = staff(c);
        if (staff == null) {
            return;
        }
        JsonArray result = new JsonArray();
        List<JsonObject> visits = c.store().table("visits");
        for (int i = visits.size() - 1; i >= 0; i--) {
            if (str(visits.get(i), "organId").equals(community(staff))) {
                result.add(visitRow(c, visits.get(i)));
            }
        }
        JsonObject data = new JsonObject();
        data.add("result", result);
        ok(c, data);
    }

    private void approvals(Call c) throws Exception {
        JsonObject staff = staff(c);
        if (staff == null) {
            return;
        }
        JsonArray data = new JsonArray();
        for (JsonObject visit : c.store().table("visits")) {
            if (str(visit, "organId").equals(community(staff)) && visit.get("status").getAsInt() == 0
                    && !str(visit, "visitCheckId").isEmpty()) {
                data.add(visitRow(c, visit));
            }
        }
        ok(c, data);
    }

    private void reject(Call c) throws Exception {
        if (staff(c) == null) {
            return;
        }
        JsonObject visit = c.store().find("visits", "visitCheckId", c.query("visitCheckId"));
        if (visit == null) {
            fail(c, "1", "没有该申请");
        } else {
            visit.addProperty("status", 2);
            ok(c, null);
        }
    }

    private void visitByCode(Call c) throws Exception {
        if (staff(c) == null) {
            return;
        }
        JsonObject visit = c.store().find("visits", "vistLogid", c.query("vistLogid"));
        if (visit == null) {
            fail(c, "1", "无效的访客码");
            return;
        }
        JsonObject h = c.store().find("houses", "houseId", str(visit, "houseId"));
        JsonObject cust = c.store().find("customers", "custId", str(visit, "custId"));
        JsonObject row = new JsonObject();
        row.addProperty("sid", visit.get("vistLogid").getAsInt());
        row.addProperty("visitorName", str(visit, "custName"));
        row.addProperty("visitorTel", str(visit, "tel"));
        row.addProperty("qcodeUrl", passUrl(visit));
        row.addProperty("visitorCarCode", str(visit, "carNbr"));
        row.addProperty("visitorCarBrand", str(visit, "carBrand"));
        row.addProperty("visitorCarColor", str(visit, "carColor"));
        row.addProperty("createTime", str(visit, "crtTime"));
        row.addProperty("beginTime", str(visit, "beginTime"));
        row.addProperty("endTime", str(visit, "endTime"));
        row.addProperty("allowableNum", str(visit, "allowableNum"));
        row.addProperty("cardNbr", str(visit, "cardNbr"));
        row.addProperty("cardTypeValue", str(visit, "cardType"));
        row.addProperty("userName", cust == null ? "" : str(cust, "custName"));
        row.addProperty("tel", cust == null ? "" : str(cust, "custPhone"));
        row.addProperty("houseId", str(visit, "houseId"));
        row.addProperty("custId", visit.get("custId").getAsInt());
        row.addProperty("ownAddr", h == null ? "" : str(h, "houseInfo"));
        row.addProperty("vistNote", str(visit, "vistNote"));
        row.addProperty("vistDesc", str(visit, "vistDesc"));
        row.add("visitorDoors", passDoors(c, visit));
        JsonArray data = new JsonArray();
        data.add(row);
        ok(c, data);
    }

    // ---- prizes, cars, CCTV, reports, news, door codes ----

    private void prize(Call c) throws Exception {
        if (staff(c) == null) {
            return;
        }
        // the scanned text: the code itself, or the JSON {type, code} the scanner hands on whole
        String qrcode = c.form("qrcode") == null ? "" : c.form("qrcode");
        if (qrcode.trim().startsWith("{")) {
            qrcode = str(JsonParser.parseString(qrcode).getAsJsonObject(), "code");
        }
        JsonObject win = c.store().find("winRecords", "qrcode", qrcode);
        if (win == null) {
            fail(c, "1", "无效的领奖码");
            return;
        }
        if (win.get("status").getAsInt() == 0) {
            win.addProperty("status", 1);
            win.addProperty("remark", "Handed over at " + now());
        } else {
            win.addProperty("remark", "Already claimed");
        }
        ok(c, win);
    }

    private void car(Call c) throws Exception {
        if (staff(c) == null) {
            return;
        }
        for (JsonObject car : c.store().table("cars")) {
            if (str(car, "communityId").equals(c.query("communityId")) && str(car, "plateNo").equalsIgnoreCase(c.query("plateNo"))) {
                ok(c, car);
                return;
            }
        }
        fail(c, "1", "没有找到该车辆");
    }

    private void monitors(Call c) throws Exception {
        if (staff(c) == null) {
            return;
        }
        JsonObject q = c.json();
        int pageNo = Math.max(1, q.has("pageNo") ? Integer.parseInt(str(q, "pageNo")) : 1);
        int length = q.has("pageLength") ? Integer.parseInt(str(q, "pageLength")) : 20;
        JsonArray all = new JsonArray();
        for (JsonObject m : c.store().table("monitors")) {
            if (str(m, "organId").equals(str(q, "organId"))) {
                all.add(m);
            }
        }
        JsonArray page = new JsonArray();
        for (int i = (pageNo - 1) * length; i < Math.min(all.size(), pageNo * length); i++) {
            page.add(all.get(i));
        }
        JsonObject data = new JsonObject();
        data.add("resultList", page);
        data.addProperty("totalCount", all.size());
        ok(c, data);
    }

    private void reportOptions(Call c) throws Exception {
        if (staff(c) == null) {
            return;
        }
        JsonArray data = new JsonArray();
        for (JsonObject o : c.store().table("reportOptions")) {
            if (str(o, "serviceName").equals(c.form("serviceName"))) {
                data.add(o);
            }
        }
        ok(c, data);
    }

    private void news(Call c) throws Exception {
        JsonObject staff = staff(c);
        if (staff == null) {
            return;
        }
        int index = Integer.parseInt(c.form("pagination.index") == null ? "1" : c.form("pagination.index"));
        int size = Integer.parseInt(c.form("pagination.pageSize") == null ? "10" : c.form("pagination.pageSize"));
        JsonArray all = new JsonArray();
        for (JsonObject n : c.store().table("news")) {
            if (str(n, "communityId").equals(community(staff))) {
                all.add(n);
            }
        }
        JsonArray result = new JsonArray();
        for (int i = (Math.max(1, index) - 1) * size; i < Math.min(all.size(), Math.max(1, index) * size); i++) {
            result.add(all.get(i));
        }
        JsonObject data = new JsonObject();
        data.add("result", result);
        data.addProperty("totalCount", all.size());
        ok(c, data);
    }

    private void doorQrCode(Call c) throws Exception {
        JsonObject staff = staff(c);
        if (staff == null) {
            return;
        }
        if (!community(staff).equals(c.query("organId"))) {
            fail(c, "2", "没有该项目的开门权限");
            return;
        }
        String code = "DOOR-" + UUID.randomUUID().toString().replace("-", "").substring(0, 16);
        JsonObject row = new JsonObject();
        row.addProperty("code", code);
        row.addProperty("uid", str(staff, "uid"));
        row.addProperty("organId", c.query("organId"));
        row.addProperty("expires", System.currentTimeMillis() + 5 * 60 * 1000L);
        c.store().table("doorQrCodes").add(row);
        ok(c, code);
    }
}
