// Stand-in for the app's backend (stubs/server): the personal pages' calls. Changing the user's
// head picture, info and crops (user/update), the goods the user follows (attention/search: the
// rows of table "attention" joined with their product) and feedback (stored in table "feedback").
package com.mn.dameinong.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import static com.mn.dameinong.server.BackendServer.Refusal;
import static com.mn.dameinong.server.BackendServer.now;
import static com.mn.dameinong.server.BackendServer.ok;
import static com.mn.dameinong.server.BackendServer.str;

final class PersonalCalls {
    /** The keys of a user that user/update changes when the json holds them. */
    private static final String[] UPDATED = {"head_url", "nickname", "sex", "birthday", "marriage", "area_id", "plants"};

    private final BackendServer mServer;

    private PersonalCalls(BackendServer server) {
        mServer = server;
    }

    static void install(BackendServer server) {
        PersonalCalls calls = new PersonalCalls(server);
        server.call("user/update", calls::update);
        server.call("attention/search", calls::attentionSearch);
        server.call("feedback/add", calls::feedbackAdd);
    }

    /** user/update: the session's user (json id must be it) takes the keys sent; plants stay an array. */
    private Object update(Request req) throws Refusal {
        String id = req.json("id");
        if (id != null && !id.equals(str(req.user, "id"))) {
            throw new Refusal("400", "只能修改自己的资料");
        }
        for (String key : UPDATED) {
            if (req.json.has(key)) {
                req.user.add(key, req.json.get(key).deepCopy());
            }
        }
        req.user.addProperty("update_time", now());
        return ok("修改成功");
    }

    /** attention/search: one page (json page from 1, size) of the products json user_id follows, newest first. */
    private Object attentionSearch(Request req) {
        String buyer = req.json("user_id") != null ? req.json("user_id") : str(req.user, "id");
        List<JsonObject> rows = new ArrayList<JsonObject>();
        for (JsonObject attention : mServer.table("attention")) {
            JsonObject product = mServer.find("product", "id", str(attention, "products_id"));
            if (buyer.equals(str(attention, "mobile_users_id_purchaser")) && product != null) {
                JsonObject row = product.deepCopy();
                row.addProperty("products_id", str(product, "id"));
                rows.add(0, row);
            }
        }
        int size = req.json("size") == null ? 20 : Integer.parseInt(req.json("size"));
        int from = (req.json("page") == null ? 0 : Integer.parseInt(req.json("page")) - 1) * size;
        JsonArray data = new JsonArray();
        for (int i = Math.max(from, 0); i < Math.min(from + size, rows.size()); i++) {
            data.add(rows.get(i));
        }
        return ok(data);
    }

    /** feedback/add: keeps json content from json user_id (else the session's user). */
    private Object feedbackAdd(Request req) throws Refusal {
        String content = req.json("content");
        if (content == null || content.trim().isEmpty()) {
            throw new Refusal("400", "反馈内容不能为空");
        }
        JsonObject row = new JsonObject();
        row.addProperty("mobile_users_id", req.json("user_id") != null ? req.json("user_id") : str(req.user, "id"));
        row.addProperty("content", content.trim());
        mServer.insert("feedback", row);
        return ok("反馈成功");
    }
}
