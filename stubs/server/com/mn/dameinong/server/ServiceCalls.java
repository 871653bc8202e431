// Stand-in for the app's backend (stubs/server): the buyer's farm services. Knowledge articles and
// FAQ entries (seeded), machinery requests, the user's default address, and the technician chat:
// the user's messages come from the app, the technician's replies are rows a test adds to the
// table "faqs_chat" (q_mobile_users_id, role_type "2", content_type, contents, read_status "1").
package com.mn.dameinong.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import static com.mn.dameinong.server.BackendServer.Refusal;
import static com.mn.dameinong.server.BackendServer.ok;
import static com.mn.dameinong.server.BackendServer.str;

final class ServiceCalls {
    private static final String[] MACHINERY_KEYS = {"type", "acreage", "grow_crop", "require_date", "mobile_user_id",
            "user_mobile", "user_province", "user_city", "user_district", "user_province_id", "user_city_id",
            "user_district_id", "area_id", "machinery_name", "machinery_mobile", "user_address"};

    private final BackendServer mServer;

    private ServiceCalls(BackendServer server) {
        mServer = server;
    }

    static void install(BackendServer server) {
        ServiceCalls calls = new ServiceCalls(server);
        server.call("agricultureKnowledge/search", req -> calls.search(req, "agriculture_knowledge", false));
        server.call("agricultureKnowledge/searchByKeyWord", req -> calls.search(req, "agriculture_knowledge", true));
        server.call("faqsCollection/search", req -> calls.search(req, "faqs_collection", false));
        server.call("faqsCollection/searchByKeyWord", req -> calls.search(req, "faqs_collection", true));
        server.call("agricultureMachinery/search", calls::machinery);
        server.call("agricultureMachinery/add", calls::addMachinery);
        server.call("address/defaultAddress", calls::defaultAddress);
        server.call("faqs/queryChatDetail", calls::chat);
        server.call("faqs/sendChat", calls::sendChat);
    }

    /** The user of json key (else the session's user) */
    private static String userId(Request req, String key) {
        return req.json(key) != null ? req.json(key) : str(req.user, "id");
    }

    /** Newest first (create_time, then id), the page of json page/size. */
    private static JsonArray page(List<JsonObject> rows, Request req) {
        rows.sort((a, b) -> {
            int byTime = str(b, "create_time").compareTo(str(a, "create_time"));
            return byTime != 0 ? byTime : Long.compare(Long.parseLong(str(b, "id")), Long.parseLong(str(a, "id")));
        });
        return BackendServer.page(req, rows, 50);
    }

    /** Articles or FAQ entries in force; by keyword, those whose title or content holds it. */
    private Object search(Request req, String table, boolean byKeyword) throws Refusal {
        String keyword = req.json("keyword");
        if (byKeyword && (keyword == null || keyword.trim().isEmpty())) {
            throw new Refusal("400", "请输入搜索内容");
        }
        List<JsonObject> rows = new ArrayList<JsonObject>();
        for (JsonObject row : mServer.table(table)) {
            if ("1".equals(str(row, "status")) && (!byKeyword || (str(row, "title") + str(row, "content")).contains(keyword.trim()))) {
                rows.add(row);
            }
        }
        return ok(page(rows, req));
    }

    /** agricultureMachinery/search: the user's own requests. */
    private Object machinery(Request req) {
        String id = userId(req, "user_id");
        List<JsonObject> rows = new ArrayList<JsonObject>();
        for (JsonObject row : mServer.table("agriculture_machinery")) {
            if (id.equals(str(row, "mobile_user_id"))) {
                rows.add(row);
            }
        }
        return ok(page(rows, req));
    }

    /** agricultureMachinery/add: a new request, waiting for an operator (machinery_status "1"). */
    private Object addMachinery(Request req) throws Refusal {
        for (String key : new String[] {"type", "acreage", "grow_crop", "user_address"}) {
            if (req.json(key) == null || req.json(key).trim().isEmpty()) {
                throw new Refusal("400", "请填写完整的农机需求");
            }
        }
        JsonObject row = new JsonObject();
        for (String key : MACHINERY_KEYS) {
            row.addProperty(key, req.json(key));
        }
        row.addProperty("mobile_user_id", userId(req, "mobile_user_id"));
        row.addProperty("machinery_status", "1");
        row.addProperty("status", "1");
        mServer.insert("agriculture_machinery", row);
        return ok("发布成功");
    }

    /** address/defaultAddress: the user's default delivery address; data null when there is none. */
    private Object defaultAddress(Request req) {
        String id = userId(req, "user_id");
        for (JsonObject row : mServer.table("address")) {
            if (id.equals(str(row, "mobile_user_id")) && "1".equals(str(row, "isdefault_address"))
                    && !"0".equals(str(row, "status"))) {
                return ok(row);
            }
        }
        return ok(null);
    }

    /** faqs/queryChatDetail: the user's conversation, newest page first; the replies shown are then read. */
    private Object chat(Request req) {
        String id = userId(req, "q_mobile_users_id");
        List<JsonObject> rows = new ArrayList<JsonObject>();
        for (JsonObject row : mServer.table("faqs_chat")) {
            if (id.equals(str(row, "q_mobile_users_id"))) {
                rows.add(row);
            }
        }
        JsonArray page = page(rows, req);
        for (int i = 0; i < page.size(); i++) {
            JsonObject row = page.get(i).getAsJsonObject();
            if ("2".equals(str(row, "role_type"))) {
                row.addProperty("read_status", "0");
            }
        }
        return ok(page);
    }

    /** faqs/sendChat: the user's message, text (content_type 1) or a picture path (2). */
    private Object sendChat(Request req) throws Refusal {
        boolean picture = "2".equals(req.json("content_type"));
        String contents = req.json("contents");
        if (picture ? req.json("img_url") == null : contents == null || contents.trim().isEmpty()) {
            throw new Refusal("400", picture ? "没有图片" : "请输入要发送的内容");
        }
        JsonObject row = new JsonObject();
        row.addProperty("q_mobile_users_id", userId(req, "q_mobile_users_id"));
        row.addProperty("role_type", "1");
        row.addProperty("content_type", picture ? "2" : "1");
        row.addProperty("contents", contents);
        row.addProperty("img_url", req.json("img_url"));
        row.addProperty("read_status", "1");
        row.addProperty("status", "1");
        mServer.insert("faqs_chat", row);
        return ok("发送成功");
    }
}
