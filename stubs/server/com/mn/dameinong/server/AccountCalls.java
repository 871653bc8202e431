// Stand-in for the app's backend (stubs/server): the start-up and account calls. Login,
// registration with SMS codes, password reset, logout, the user's details, the base-data sync,
// the two homes' counts and the version check.
package com.mn.dameinong.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.HashSet;
import java.util.Random;
import java.util.Set;

import static com.mn.dameinong.server.BackendServer.Refusal;
import static com.mn.dameinong.server.BackendServer.log;
import static com.mn.dameinong.server.BackendServer.now;
import static com.mn.dameinong.server.BackendServer.ok;
import static com.mn.dameinong.server.BackendServer.str;

final class AccountCalls {
    /** The tables the app keeps locally and syncs (UpdateSqlManager.TABLE_NAME). */
    private static final String[] SYNCED = {"category_config", "configdata", "area", "banner_manger"};

    private final BackendServer mServer;
    /** Phones whose SMS code was checked; each check allows one registration or password reset. */
    private final Set<String> mVerified = new HashSet<String>();
    private final Random mRandom = new Random();

    private AccountCalls(BackendServer server) {
        mServer = server;
    }

    static void install(BackendServer server) {
        AccountCalls calls = new AccountCalls(server);
        server.open("login.html", calls::login);
        server.open("regist.html", calls::register);
        server.open("sendSmsCode.html", calls::sendSmsCode);
        server.open("checkSmsCode.html", calls::checkSmsCode);
        server.open("resetPassword.html", calls::resetPassword);
        server.open("logout.html", calls::logout);
        server.open("initial/search", calls::sync);
        server.call("user/detail", calls::detail);
        server.call("initialView/queryShowNum", calls::showNum);
        server.call("appVersion/versionUpgrade", calls::versionUpgrade);
    }

    private JsonObject registered(String phone) {
        return mServer.find("mobile_users", "username", phone);
    }

    /** A new session; the keys are those login and registration answer. */
    private JsonObject session(JsonObject user) {
        JsonObject data = new JsonObject();
        data.addProperty("tagName", "area_" + str(user, "area_id"));
        data.addProperty("userType", str(user, "user_type"));
        data.addProperty("token", mServer.openSession(user));
        data.addProperty("mobileUserId", str(user, "id"));
        data.addProperty("isMember", str(user, "is_member"));
        return data;
    }

    private Object login(Request req) throws Refusal {
        JsonObject user = registered(req.field("username"));
        if (user == null) {
            throw new Refusal("400", "该手机号未注册");
        }
        if (!str(user, "password").equals(req.fields.get("password"))) {
            throw new Refusal("400", "密码错误");
        }
        return ok(session(user));
    }

    /** sendSmsCode.html: type 1 for registering (the phone must be new), 2 for a forgotten password. */
    private Object sendSmsCode(Request req) throws Refusal {
        String phone = req.field("username");
        boolean known = registered(phone) != null;
        if ("1".equals(req.field("type")) && known) {
            throw new Refusal("400", "该手机号已注册");
        }
        if ("2".equals(req.field("type")) && !known) {
            throw new Refusal("400", "该手机号未注册");
        }
        String code = String.format("%06d", mRandom.nextInt(1000000));
        mServer.mSmsCodes.put(phone, code);
        // No SMS is sent, as the real backend would send one: the code is only logged and kept,
        // and tests read it through lastSmsCode.
        log("短信 " + phone + ": 您的验证码是" + code);
        return ok("验证码已发送");
    }

    private Object checkSmsCode(Request req) throws Refusal {
        String phone = req.field("username");
        String code = mServer.mSmsCodes.get(phone);
        if (code == null || !code.equals(req.field("smsCode"))) {
            throw new Refusal("400", "验证码错误");
        }
        mVerified.add(phone);
        return ok("验证码验证成功");
    }

    private Object register(Request req) throws Refusal {
        String phone = req.field("username");
        if (registered(phone) != null) {
            throw new Refusal("400", "该手机号已注册");
        }
        if (!mVerified.remove(phone)) {
            throw new Refusal("400", "请先验证手机号");
        }
        JsonObject user = new JsonObject();
        user.addProperty("username", phone);
        user.addProperty("password", req.fields.get("password"));
        user.addProperty("user_type", req.field("userType"));
        user.addProperty("area_id", req.field("areaId"));
        for (String key : new String[] {"nickname", "head_url", "flow_properties", "plants"}) {
            user.addProperty(key, "");
        }
        user.addProperty("is_member", "0");
        user.addProperty("status", "1");
        return ok(session(mServer.insert("mobile_users", user)));
    }

    private Object resetPassword(Request req) throws Refusal {
        String phone = req.field("username");
        JsonObject user = registered(phone);
        if (user == null) {
            throw new Refusal("400", "该手机号未注册");
        }
        if (!mVerified.remove(phone)) {
            throw new Refusal("400", "请先验证手机号");
        }
        user.addProperty("password", req.fields.get("password"));
        user.addProperty("update_time", now());
        return ok("密码重置成功");
    }

    private Object logout(Request req) {
        mServer.endSession(req.field("token"));
        return ok("退出成功");
    }

    /** user/detail: the user of json "id" (else the session's), without the password. */
    private Object detail(Request req) throws Refusal {
        String id = req.json("id");
        JsonObject user = id == null ? req.user : mServer.find("mobile_users", "id", id);
        if (user == null) {
            throw new Refusal("400", "用户不存在");
        }
        JsonObject data = user.deepCopy();
        data.remove("password");
        return ok(data);
    }

    /**
     * initial/search: for each synced table the app names, the rows changed since the time it sent
     * (rows created since then as "insert", older ones as "update"), and the time to send next.
     * Rows of the last second are sent again, so none made in the same second as a sync is missed.
     */
    private Object sync(Request req) {
        JsonArray tables = new JsonArray();
        for (String name : SYNCED) {
            String since = req.json(name);
            if (since == null) {
                continue;
            }
            JsonArray rows = new JsonArray();
            for (JsonObject row : mServer.table(name)) {
                if (str(row, "update_time").compareTo(since) >= 0) {
                    JsonObject change = row.deepCopy();
                    change.addProperty("action_type", str(row, "create_time").compareTo(since) >= 0 ? "insert" : "update");
                    rows.add(change);
                }
            }
            JsonObject table = new JsonObject();
            table.addProperty("table", name);
            table.add("data", rows);
            tables.add(table);
        }
        JsonObject answer = ok(tables);
        answer.addProperty("current_time", now());
        return answer;
    }

    /**
     * initialView/queryShowNum: the buyer's badges (json mobile_users_id_purchaser) and the seller's
     * pending orders (json mobile_user_id), counted from the rows the other areas' calls keep:
     * technician replies not yet read, the user's tenders that got bids, promotions not yet read,
     * and orders of the seller still pending.
     */
    private Object showNum(Request req) {
        String id = req.json("mobile_users_id_purchaser");
        if (id == null) {
            id = req.json("mobile_user_id") != null ? req.json("mobile_user_id") : str(req.user, "id");
        }
        JsonObject data = new JsonObject();
        data.addProperty("unreadReplyNum", mServer.count("faqs_chat", "q_mobile_users_id", id, "role_type", "2", "read_status", "1"));
        data.addProperty("inviteTenderNum", mServer.count("invite_tender", "mobile_users_id", id, "invite_tender_status", "1"));
        data.addProperty("promotionUserNum", mServer.count("promotion_user", "mobile_users_id", id, "read_status", "1"));
        data.addProperty("statusData0", String.valueOf(mServer.count("orders", "mobile_users_id", id, "order_status", "0")));
        return ok(data);
    }

    /**
     * appVersion/versionUpgrade: the newest app_version row above the app's version, forced when any
     * newer one is; data null when the app is up to date (the callers' json2Bean then gives null).
     */
    private Object versionUpgrade(Request req) {
        String version = req.json("version");
        JsonObject latest = null;
        boolean enforce = false;
        for (JsonObject row : mServer.table("app_version")) {
            if (compareVersions(str(row, "version"), version) > 0) {
                enforce |= "1".equals(str(row, "is_enforce"));
                if (latest == null || compareVersions(str(row, "version"), str(latest, "version")) > 0) {
                    latest = row;
                }
            }
        }
        if (latest == null) {
            return ok(null);
        }
        JsonObject data = new JsonObject();
        data.addProperty("version", str(latest, "version"));
        data.addProperty("is_enforce", enforce ? "1" : "0");
        data.addProperty("update_info", str(latest, "update_info"));
        data.addProperty("link", str(latest, "link"));
        return ok(data);
    }

    /** Compares dotted versions part by part as numbers ("1.10" > "1.9"); a missing version is "0". */
    private static int compareVersions(String a, String b) {
        String[] left = (a == null ? "0" : a).split("\\.");
        String[] right = (b == null ? "0" : b).split("\\.");
        for (int i = 0; i < Math.max(left.length, right.length); i++) {
            int l = i < left.length ? Integer.parseInt(left[i].trim()) : 0;
            int r = i < right.length ? Integer.parseInt(right[i].trim()) : 0;
            if (l != r) {
                return l < r ? -1 : 1;
            }
        }
        return 0;
    }
}
