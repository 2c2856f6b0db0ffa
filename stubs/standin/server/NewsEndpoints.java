/*
 * Part of the backend stand-in (see StandInServer): the news servers of com.branoro.news
 * (news.example), as its NewsRestClient and NewsFileRestClient call them.
 * - mip-cms/rest/content/mxPortal: a page of contents (table "newsContents") of the language:
 *   recommended ones (fdIsNews Y) or those of a type (fdType IC internal, EN external), or the
 *   adverts (fdType AD, each with its picture "path"); a keyword matches the title; newest first;
 * - mip-cms/rest/content/details: an article by fdRelId (its clicks counted), with its attachments;
 * - mas-api/restful?method=mas.token.getSsoToken: the comment service's SSO token for the caller's
 *   platform session (table "newsSsoTokens");
 * - mip/sys/comment/sysComment/findByModuleId and saveSysComment (JSON bodies): the comments of an
 *   article's comment module (table "newsComments"), newest first; saving needs the SSO token (in the
 *   query, midea_sso_token or mideatest_sso_token) and records its user;
 * - pre.do?alias=mip.news.noticelist: the notices (table "notices"): one by fdId, else a page;
 * - mas-api/restful/fileTrans: an attachment (by its stored id and extension) as PDF pages: a PDF
 *   one, whole, as its page 1 (mas-api/restful/mip4download/pdf/<id>/1.pdf); nothing else converts;
 * - mas-api/restful/mip4download/.../<id>: the attachment's bytes.
 * Seeded from stubs/standin/data/features.json.
 */
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

final class NewsEndpoints implements StandInServer.Area {

    private static final String HOST = "news.example";

    private static JsonObject envelope(boolean success, String msg, JsonElement data) {
        JsonObject result = new JsonObject();
        result.addProperty("success", success);
        result.addProperty("code", success ? 0 : 1);
        result.addProperty("msg", msg);
        result.add("data", data);
        return result;
    }

    private static String text(JsonObject row, String field) {
        return row.has(field) && !row.get(field).isJsonNull() ? row.get(field).getAsString() : "";
    }

    private static int number(String value, int otherwise) {
        try {
            return Integer.parseInt(value);
        } catch (RuntimeException e) {
            return otherwise;
        }
    }

    private static JsonArray page(List<JsonObject> rows, int pageNo, int rowSize) {
        JsonArray list = new JsonArray();
        pageNo = Math.max(1, pageNo);
        rowSize = Math.max(1, rowSize);
        for (int i = (pageNo - 1) * rowSize; i < rows.size() && i < pageNo * rowSize; i++) {
            list.add(rows.get(i));
        }
        return list;
    }

    /** The user of an SSO token of the comment service, or null. */
    private static JsonObject ssoUser(Call c) {
        String token = c.query("midea_sso_token") != null ? c.query("midea_sso_token") : c.query("mideatest_sso_token");
        JsonObject row = c.store().find("newsSsoTokens", "token", token);
        return row == null ? null : c.store().user(row.get("uid").getAsString());
    }

    @Override
    public void register(StandInServer s) {
        s.route("GET", HOST, "/mip-cms/rest/content/mxPortal", c -> {
            String type = c.query("fdType");
            String keyword = c.query("keyword");
            String lang = c.query("langType");
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject content : c.store().table("newsContents")) {
                if (lang != null && !lang.equals(text(content, "fdLangType"))) {
                    continue;
                }
                boolean match = "Y".equals(c.query("fdIsNews"))
                        ? content.has("recommend") && content.get("recommend").getAsBoolean() && !"AD".equals(text(content, "fdType"))
                        : text(content, "fdType").equals(type);
                if (match && (keyword == null || text(content, "fdTitle").contains(keyword))) {
                    JsonObject row = content.deepCopy();
                    row.remove("fdContentMain");
                    row.remove("attachments");
                    rows.add(row);
                }
            }
            rows.sort((a, b) -> text(b, "fdContentPublicTime").compareTo(text(a, "fdContentPublicTime")));
            JsonObject data = new JsonObject();
            data.add("list", page(rows, number(c.query("pageNo"), 1), number(c.query("rowSize"), 10)));
            c.json(envelope(true, "ok", data));
        });

        s.route("GET", HOST, "/mip-cms/rest/content/details", c -> {
            JsonObject content = c.store().find("newsContents", "fdRelId", c.query("fdId"));
            if (content == null || "AD".equals(text(content, "fdType"))) {
                c.json(envelope(false, "no such article", null));
                return;
            }
            synchronized (this) {
                content.addProperty("fdContentClicks", (content.has("fdContentClicks") ? content.get("fdContentClicks").getAsInt() : 0) + 1);
            }
            JsonObject data = new JsonObject();
            data.add("fdTitle", content.get("fdTitle"));
            data.add("fdContentMain", content.get("fdContentMain"));
            data.add("authorName", content.get("authorName"));
            data.add("fdContentClicks", content.get("fdContentClicks"));
            try {
                data.addProperty("docCreateTime", new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(text(content, "fdContentPublicTime")).getTime());
            } catch (java.text.ParseException e) {
                data.addProperty("docCreateTime", 0);
            }
            JsonArray attachments = new JsonArray();
            if (content.has("attachments")) {
                for (JsonElement e : content.getAsJsonArray("attachments")) {
                    JsonObject a = e.getAsJsonObject().deepCopy();
                    a.addProperty("fdAttachmentSize", text(a, "content").length());
                    a.remove("content");
                    attachments.add(a);
                }
            }
            data.add("attachmentDtos", attachments);
            c.json(envelope(true, "ok", data));
        });

        s.route("GET", HOST, "/mas-api/restful", c -> {
            JsonObject result = new JsonObject();
            JsonObject session = c.store().session(c.query("accessToken"));
            if (!"mas.token.getSsoToken".equals(c.query("method")) || session == null) {
                result.addProperty("result", 1);
                result.addProperty("msg", "not logged in");
            } else {
                JsonObject row = new JsonObject();
                row.addProperty("token", UUID.randomUUID().toString());
                row.add("uid", session.get("uid"));
                c.store().table("newsSsoTokens").add(row);
                result.addProperty("result", 0);
                result.add("msg", row.get("token"));
            }
            c.json(result);
        });

        s.route("POST", HOST, "/mip/sys/comment/sysComment/findByModuleId", c -> {
            JsonObject body = c.json();
            String module = text(body.getAsJsonObject("dto"), "fdModuleId");
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject comment : c.store().table("newsComments")) {
                if (text(comment, "fdModuleId").equals(module)) {
                    rows.add(0, comment);
                }
            }
            JsonObject data = new JsonObject();
            data.addProperty("rowCount", rows.size());
            data.add("list", page(rows, number(text(body, "page"), 1), number(text(body, "pageSize"), 10)));
            c.json(envelope(true, "ok", data));
        });

        s.route("POST", HOST, "/mip/sys/comment/sysComment/saveSysComment", c -> {
            JsonObject user = ssoUser(c);
            JsonObject body = c.json();
            if (user == null) {
                c.json(envelope(false, "not logged in", null));
                return;
            }
            if (text(body, "fdReply").trim().isEmpty() || text(body, "fdModuleId").isEmpty()) {
                c.json(envelope(false, "empty comment", null));
                return;
            }
            JsonObject comment = new JsonObject();
            comment.add("fdModuleId", body.get("fdModuleId"));
            comment.add("fdModuleName", body.get("fdModuleName"));
            comment.add("fdReply", body.get("fdReply"));
            comment.add("fdAnonymous", body.get("fdAnonymous"));
            comment.add("fdUid", user.get("uid"));
            comment.add("docCreatorName", user.get("cn"));
            JsonObject dept = c.store().find("depts", "departmentNumber", text(user, "departmentnumber"));
            comment.addProperty("fdDepartmentId", dept == null ? "" : text(dept, "name"));
            comment.addProperty("docCreateTime", System.currentTimeMillis());
            c.store().table("newsComments").add(comment);
            c.json(envelope(true, "ok", null));
        });

        s.route("GET", HOST, "/pre.do", c -> {
            if (!"mip.news.noticelist".equals(c.query("alias"))) {
                c.status(404, "no such alias");
                return;
            }
            JsonArray answer = new JsonArray();
            if (c.query("fdId") != null) {
                JsonObject notice = c.store().find("notices", "fdId", c.query("fdId"));
                if (notice != null) {
                    JsonObject d = new JsonObject();
                    d.add("docSubject", notice.get("title"));
                    d.add("docPublishTime", notice.get("createTime"));
                    d.add("docContent", notice.get("content"));
                    d.add("docCreator", notice.get("creator"));
                    d.addProperty("docHits", "0");
                    answer.add(d);
                }
            } else {
                List<JsonObject> rows = new ArrayList<>();
                for (JsonObject notice : c.store().table("notices")) {
                    JsonObject row = new JsonObject();
                    row.add("fdId", notice.get("fdId"));
                    row.add("title", notice.get("title"));
                    row.add("createTime", notice.get("createTime"));
                    rows.add(row);
                }
                rows.sort((a, b) -> text(b, "createTime").compareTo(text(a, "createTime")));
                answer = page(rows, number(c.query("pageNo"), 1), number(c.query("rowSize"), 10));
            }
            c.json(answer);
        });

        s.route("GET", HOST, "/mas-api/restful/fileTrans", c -> {
            JsonObject result = new JsonObject();
            JsonObject attachment = c.store().session(c.query("accessToken")) == null ? null : pdf(c, c.query("fileId"));
            if (attachment == null) {
                result.addProperty("result", 0);
            } else {
                result.addProperty("result", 1);
                JsonArray pages = new JsonArray();
                JsonObject page = new JsonObject();
                page.addProperty("url", "https://" + HOST + "/mas-api/restful/mip4download/pdf/" + c.query("fileId") + "/1.pdf");
                pages.add(page);
                result.add("pages", pages);
            }
            c.json(result);
        });

        s.route("GET", HOST, "/mas-api/restful/mip4download/*", c -> {
            String id = c.path().substring(c.path().lastIndexOf('/') + 1);
            JsonObject attachment = attachment(c, id);
            if (attachment == null) {
                c.status(404, "no such file");
                return;
            }
            c.bytes("application/octet-stream", text(attachment, "content").getBytes(StandardCharsets.UTF_8));
        });

        s.route("GET", HOST, "/mas-api/restful/mip4download/pdf/*", c -> {
            String[] path = c.path().split("/");
            JsonObject attachment = "1.pdf".equals(path[path.length - 1]) ? pdf(c, path[path.length - 2]) : null;
            if (attachment == null) {
                c.status(404, "no such page");
                return;
            }
            c.bytes("application/pdf", text(attachment, "content").getBytes(StandardCharsets.UTF_8));
        });
    }

    /** An article's PDF attachment by its stored id ("<fdDocId>.pdf"), the one kind converted to pages. */
    private static JsonObject pdf(Call c, String fileId) {
        return fileId != null && fileId.endsWith(".pdf") ? attachment(c, fileId) : null;
    }

    /** An article's attachment by its stored id and extension ("<fdDocId>.<ext>"). */
    private static JsonObject attachment(Call c, String fileId) {
        if (fileId == null) {
            return null;
        }
        for (JsonObject content : c.store().table("newsContents")) {
            if (!content.has("attachments")) {
                continue;
            }
            for (JsonElement e : content.getAsJsonArray("attachments")) {
                JsonObject a = e.getAsJsonObject();
                String path = text(a, "fdAttachmentPath");
                if (fileId.equals(text(a, "fdDocId") + path.substring(path.lastIndexOf('.')))) {
                    return a;
                }
            }
        }
        return null;
    }
}
