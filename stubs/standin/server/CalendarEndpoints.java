/*
 * Part of the backend stand-in (see StandInServer): the calendar service of com.branoro.schedule
 * (calendar.example/calendar/h5/, as its ScheduleRestClientNew calls it). The caller's session
 * (accessToken header) is the user; answers {code (0 ok), msg, data}.
 * - entries (table "calendarEntries"): schedules (instancetype 0) and meetings (1, with the host,
 *   participants and copied people as attendees of role 0, 1, 2); times "yyyy-MM-dd HH:mm:ss";
 *   a repeat rule (FREQ=DAILY, WEEKLY or MONTHLY) repeats an entry from its day on;
 * - getUserCalendarList: a user's entries (made, or attended with searchattendee 1) between two
 *   times, by day; another user's only when that user shares the calendar with the caller;
 * - getUserCalendar: one entry (its owner, attendees, or those its owner shares with);
 * - getUserAllCalendars: the entries a user made, a page at a time;
 * - addUserCalendar, updateUserCalendar, deleteUserCalendar: only by the entry's owner;
 * - shares (table "calendarShares": userid shares with shareuserid): shareUser, cancelUserShare,
 *   getMyShareUserList, getShareMeUserList.
 */
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

final class CalendarEndpoints implements StandInServer.Area {

    private static final String HOST = "calendar.example";
    private static final String BASE = "/calendar/h5/";
    private static final int NOT_ALLOWED = 403, NOT_LOGGED_IN = 40001;

    private interface Handler {
        void handle(Call c, String uid) throws Exception;
    }

    private void route(StandInServer s, String method, String path, Handler handler) {
        s.route(method, HOST, BASE + path, c -> {
            JsonObject user = c.user();
            if (user == null) {
                answer(c, NOT_LOGGED_IN, "not logged in", null);
                return;
            }
            synchronized (CalendarEndpoints.this) {
                handler.handle(c, user.get("uid").getAsString());
            }
        });
    }

    private static void answer(Call c, int code, String msg, JsonElement data) throws IOException {
        JsonObject result = new JsonObject();
        result.addProperty("code", code);
        result.addProperty("msg", msg);
        result.add("data", data);
        c.json(result);
    }

    private static String text(JsonObject row, String field) {
        return row.has(field) && !row.get(field).isJsonNull() ? row.get(field).getAsString() : "";
    }

    private static SimpleDateFormat format(String pattern) {
        return new SimpleDateFormat(pattern);
    }

    private static Date time(String text) {
        try {
            return format("yyyy-MM-dd HH:mm:ss").parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    /** Whether the owner shares the calendar with the viewer (or they are the same). */
    private static boolean canSee(Call c, String owner, String viewer) {
        if (owner.equals(viewer)) {
            return true;
        }
        for (JsonObject share : c.store().table("calendarShares")) {
            if (text(share, "userid").equals(owner) && text(share, "shareuserid").equals(viewer)) {
                return true;
            }
        }
        return false;
    }

    private static boolean attends(JsonObject entry, String uid) {
        for (JsonElement e : entry.getAsJsonArray("attendees")) {
            if (text(e.getAsJsonObject(), "attendeeid").equals(uid)) {
                return true;
            }
        }
        return false;
    }

    private static JsonObject entry(Call c, String id) {
        return c.store().find("calendarEntries", "ucalendarid", id);
    }

    /** An entry as a day's unit, at the start of one of its occurrences. */
    private static JsonObject unit(JsonObject entry, long start) {
        long length = time(text(entry, "endtime")).getTime() - time(text(entry, "starttime")).getTime();
        JsonObject unit = new JsonObject();
        for (String f : new String[]{"ucalendarid", "userid", "instancetype", "subject", "location", "isalldayevent"}) {
            unit.add(f, entry.get(f));
        }
        unit.addProperty("starttime", format("yyyy-MM-dd HH:mm:ss").format(new Date(start)));
        unit.addProperty("endtime", format("yyyy-MM-dd HH:mm:ss").format(new Date(start + length)));
        return unit;
    }

    /** The starts of an entry's occurrences that overlap [from, to). */
    private static List<Long> occurrences(JsonObject entry, long from, long to) {
        List<Long> starts = new ArrayList<>();
        Calendar start = Calendar.getInstance();
        start.setTime(time(text(entry, "starttime")));
        long length = time(text(entry, "endtime")).getTime() - start.getTimeInMillis();
        String rule = text(entry, "recurringrule");
        int field = rule.contains("DAILY") ? Calendar.DAY_OF_MONTH : rule.contains("WEEKLY") ? Calendar.WEEK_OF_YEAR
                : rule.contains("MONTHLY") ? Calendar.MONTH : -1;
        for (int i = 0; i < 5000 && start.getTimeInMillis() < to; i++) {
            if (start.getTimeInMillis() + length > from) {
                starts.add(start.getTimeInMillis());
            }
            if (field < 0) {
                break;
            }
            start.add(field, 1);
        }
        return starts;
    }

    /** An entry as the client's UserCalendarResult.DataBean. */
    private static JsonObject full(Call c, JsonObject entry) {
        JsonObject data = entry.deepCopy();
        JsonArray attendees = new JsonArray();
        for (JsonElement e : entry.getAsJsonArray("attendees")) {
            JsonObject a = e.getAsJsonObject().deepCopy();
            JsonObject person = c.store().user(text(a, "attendeeid"));
            JsonObject info = new JsonObject();
            info.add("uid", a.get("attendeeid"));
            info.addProperty("cn", person == null ? text(a, "attendeeid") : text(person, "cn"));
            a.add("userInfo", info);
            attendees.add(a);
        }
        data.add("attendees", attendees);
        return data;
    }

    private static JsonArray users(Call c, List<String> uids) {
        JsonArray list = new JsonArray();
        for (String uid : uids) {
            JsonObject person = c.store().user(uid);
            JsonObject u = new JsonObject();
            u.addProperty("userid", uid);
            u.addProperty("cn", person == null ? uid : text(person, "cn"));
            list.add(u);
        }
        return list;
    }

    /** The form's fields into an entry; null (and an answer sent) when they are not valid. */
    private static JsonObject fill(Call c, JsonObject entry, String uid) throws IOException {
        Date start = time(c.param("starttime"));
        Date end = time(c.param("endtime"));
        String subject = c.param("subject");
        if (subject == null || subject.trim().isEmpty() || start == null || end == null || !end.after(start)) {
            answer(c, Call.BAD_REQUEST, "a subject and a start before the end are needed", null);
            return null;
        }
        entry.addProperty("userid", uid);
        entry.addProperty("subject", subject);
        entry.addProperty("description", c.param("description") == null ? "{\"detailsStr\":\"\"}" : c.param("description"));
        entry.addProperty("location", c.param("location") == null ? "" : c.param("location"));
        entry.addProperty("starttime", c.param("starttime"));
        entry.addProperty("endtime", c.param("endtime"));
        entry.addProperty("isalldayevent", "1".equals(c.param("isalldayevent")) ? 1 : 0);
        entry.addProperty("recurringrule", c.param("recurringrule") == null ? "" : c.param("recurringrule"));
        entry.addProperty("reminder", c.param("reminder") == null ? -1 : Integer.parseInt(c.param("reminder")));
        entry.addProperty("instancetype", "1".equals(c.param("instancetype")) ? 1 : 0);
        JsonArray attendees = new JsonArray();
        if ("1".equals(c.param("instancetype"))) {
            addAttendees(attendees, c.param("compere"), 0);
            addAttendees(attendees, c.param("players"), 1);
            addAttendees(attendees, c.param("copyto"), 2);
        }
        entry.add("attendees", attendees);
        return entry;
    }

    private static void addAttendees(JsonArray attendees, String uids, int role) {
        if (uids == null) {
            return;
        }
        for (String uid : uids.split(",")) {
            if (!uid.trim().isEmpty()) {
                JsonObject a = new JsonObject();
                a.addProperty("attendeeid", uid.trim());
                a.addProperty("role", role);
                attendees.add(a);
            }
        }
    }

    @Override
    public void register(StandInServer s) {
        route(s, "GET", "getUserCalendarList", (c, uid) -> {
            String owner = c.query("userid");
            if (owner == null || !canSee(c, owner, uid)) {
                answer(c, NOT_ALLOWED, "this calendar is not shared with you", null);
                return;
            }
            long from = Long.parseLong(c.query("starttime"));
            long to = Long.parseLong(c.query("endtime"));
            boolean attending = "1".equals(c.query("searchattendee"));
            Map<String, JsonArray> days = new TreeMap<>();
            for (JsonObject entry : c.store().table("calendarEntries")) {
                if (!text(entry, "userid").equals(owner) && !(attending && attends(entry, owner))) {
                    continue;
                }
                for (long start : occurrences(entry, from, to)) {
                    String day = format("yyyy-MM-dd").format(new Date(Math.max(start, from)));
                    days.computeIfAbsent(day, d -> new JsonArray()).add(unit(entry, start));
                }
            }
            JsonObject data = new JsonObject();
            if (!days.isEmpty()) {
                JsonArray calendars = new JsonArray();
                for (Map.Entry<String, JsonArray> day : days.entrySet()) {
                    JsonObject d = new JsonObject();
                    d.addProperty("date", day.getKey());
                    d.add("units", day.getValue());
                    calendars.add(d);
                }
                data.add("calendars", calendars);
            }
            answer(c, Call.OK, "ok", data);
        });

        route(s, "GET", "getUserCalendar", (c, uid) -> {
            JsonObject entry = entry(c, c.query("ucalendarid"));
            if (entry == null) {
                answer(c, Call.NOT_FOUND, "no such entry", null);
            } else if (!canSee(c, text(entry, "userid"), uid) && !attends(entry, uid)) {
                answer(c, NOT_ALLOWED, "not yours", null);
            } else {
                answer(c, Call.OK, "ok", full(c, entry));
            }
        });

        route(s, "GET", "getUserAllCalendars", (c, uid) -> {
            String owner = c.query("userid");
            if (!uid.equals(owner)) {
                answer(c, NOT_ALLOWED, "not yours", null);
                return;
            }
            List<JsonObject> mine = new ArrayList<>();
            for (JsonObject entry : c.store().table("calendarEntries")) {
                if (text(entry, "userid").equals(owner)) {
                    mine.add(entry);
                }
            }
            mine.sort((a, b) -> text(b, "starttime").compareTo(text(a, "starttime")));
            int pageno = Math.max(1, Integer.parseInt(c.query("pageno")));
            int pagesize = Math.max(1, Integer.parseInt(c.query("pagesize")));
            JsonArray calendars = new JsonArray();
            for (int i = (pageno - 1) * pagesize; i < mine.size() && i < pageno * pagesize; i++) {
                JsonObject row = new JsonObject();
                for (String f : new String[]{"ucalendarid", "userid", "instancetype", "subject", "starttime", "endtime"}) {
                    row.add(f, mine.get(i).get(f));
                }
                calendars.add(row);
            }
            JsonObject data = new JsonObject();
            data.add("calendars", calendars);
            answer(c, Call.OK, "ok", data);
        });

        route(s, "POST", "addUserCalendar", (c, uid) -> {
            if (!uid.equals(c.param("userid"))) {
                answer(c, NOT_ALLOWED, "not yours", null);
                return;
            }
            JsonObject entry = new JsonObject();
            entry.addProperty("ucalendarid", c.store().newId());
            if (fill(c, entry, uid) != null) {
                c.store().table("calendarEntries").add(entry);
                JsonObject data = new JsonObject();
                data.add("ucalendarid", entry.get("ucalendarid"));
                answer(c, Call.OK, "ok", data);
            }
        });

        route(s, "POST", "updateUserCalendar", (c, uid) -> {
            JsonObject entry = entry(c, c.param("ucalendarid"));
            if (entry == null || !text(entry, "userid").equals(uid)) {
                answer(c, NOT_ALLOWED, "only the creator changes an entry", null);
                return;
            }
            JsonObject changed = fill(c, entry.deepCopy(), uid);
            if (changed != null) {
                for (Map.Entry<String, JsonElement> field : changed.entrySet()) {
                    entry.add(field.getKey(), field.getValue());
                }
                answer(c, Call.OK, "ok", null);
            }
        });

        route(s, "GET", "deleteUserCalendar", (c, uid) -> {
            JsonObject entry = entry(c, c.query("ucalendarid"));
            if (entry == null || !text(entry, "userid").equals(uid)) {
                answer(c, NOT_ALLOWED, "only the creator deletes an entry", null);
                return;
            }
            c.store().table("calendarEntries").remove(entry);
            answer(c, Call.OK, "ok", null);
        });

        route(s, "GET", "shareUser", (c, uid) -> {
            if (!uid.equals(c.query("userid"))) {
                answer(c, NOT_ALLOWED, "not yours", null);
                return;
            }
            int added = 0;
            for (String other : c.query("shareuserids").split(",")) {
                other = other.trim();
                if (other.isEmpty() || other.equals(uid) || c.store().user(other) == null || canSee(c, uid, other)) {
                    continue;
                }
                JsonObject share = new JsonObject();
                share.addProperty("userid", uid);
                share.addProperty("shareuserid", other);
                c.store().table("calendarShares").add(share);
                added++;
            }
            answer(c, added > 0 ? Call.OK : Call.BAD_REQUEST, added > 0 ? "ok" : "nobody new to share with", null);
        });

        route(s, "GET", "cancelUserShare", (c, uid) -> {
            JsonObject found = null;
            for (JsonObject share : c.store().table("calendarShares")) {
                if (text(share, "userid").equals(uid) && text(share, "shareuserid").equals(c.query("shareuserid"))) {
                    found = share;
                }
            }
            if (found == null || !uid.equals(c.query("userid"))) {
                answer(c, Call.NOT_FOUND, "no such share", null);
                return;
            }
            c.store().table("calendarShares").remove(found);
            answer(c, Call.OK, "ok", null);
        });

        route(s, "GET", "getMyShareUserList", (c, uid) -> shareList(c, uid, true));
        route(s, "GET", "getShareMeUserList", (c, uid) -> shareList(c, uid, false));
    }

    private static void shareList(Call c, String uid, boolean mine) throws IOException {
        if (!uid.equals(c.query("userid"))) {
            answer(c, NOT_ALLOWED, "not yours", null);
            return;
        }
        List<String> uids = new ArrayList<>();
        for (JsonObject share : c.store().table("calendarShares")) {
            if (text(share, mine ? "userid" : "shareuserid").equals(uid)) {
                uids.add(text(share, mine ? "shareuserid" : "userid"));
            }
        }
        JsonObject data = new JsonObject();
        data.add("users", users(c, uids));
        answer(c, Call.OK, "ok", data);
    }
}
