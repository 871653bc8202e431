// Stand-in for the app's backend (stubs/server): the buyer services. Loan applications (finance
// service), grain offers (grain trade), grain prices by area and day, and - outside the app's
// backend - the weather service that mmweather.HeWeatherProvider asks by GET (HeWeather v5 answer
// shape), answering from the forecast table of data.json.
package com.mn.dameinong.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import static com.mn.dameinong.server.BackendServer.Refusal;
import static com.mn.dameinong.server.BackendServer.now;
import static com.mn.dameinong.server.BackendServer.ok;
import static com.mn.dameinong.server.BackendServer.str;

final class FinanceCalls {
    /** The keys an application holds besides its id, owner, status and times. */
    private static final String[] LOAN_KEYS = {"area_id", "username", "user_mobile", "user_address", "loan_amount",
            "loan_propose", "use_of_date", "id_front_img", "id_back_img"};

    private final BackendServer mServer;

    private FinanceCalls(BackendServer server) {
        mServer = server;
    }

    static void install(BackendServer server) {
        FinanceCalls calls = new FinanceCalls(server);
        server.call("financeService/searchByMobileUsersId", req -> calls.mine(req, "finance_service", "mobile_users_id"));
        server.call("financeService/add", calls::addLoan);
        server.call("financeService/update", calls::updateLoan);
        server.call("graintrade/searchByMobileUsersId", req -> calls.mine(req, "graintrade", "mobile_user_id"));
        server.call("graintrade/add", calls::addGrain);
        server.call("grainPrice/search", calls::grainPrice);
        server.get("/v5/weather", calls::weather);
    }

    /** The session user's rows of a table, newest first, one page (json page from 1, size). */
    private Object mine(Request req, String table, String ownerKey) {
        List<JsonObject> rows = new ArrayList<JsonObject>();
        for (JsonObject row : mServer.table(table)) {
            if (str(req.user, "id").equals(str(row, ownerKey))) {
                rows.add(row);
            }
        }
        rows.sort(Comparator.comparing((JsonObject row) -> str(row, "create_time"))
                .thenComparing(row -> Long.parseLong(str(row, "id"))).reversed());
        return ok(BackendServer.page(req, rows, 20));
    }

    /** The json keys, each required. */
    private static JsonObject required(Request req, String... keys) throws Refusal {
        JsonObject row = new JsonObject();
        for (String key : keys) {
            if (req.json(key) == null || req.json(key).trim().isEmpty()) {
                throw new Refusal("400", "缺少" + key);
            }
            row.addProperty(key, req.json(key).trim());
        }
        return row;
    }

    /** financeService/add: a new application of the session user, waiting for review (loan_status 0). */
    private Object addLoan(Request req) throws Refusal {
        JsonObject row = required(req, LOAN_KEYS);
        row.addProperty("mobile_users_id", str(req.user, "id"));
        row.addProperty("loan_status", "0");
        row.addProperty("notpass_reason", "");
        mServer.insert("finance_service", row);
        return ok("贷款申请添加成功");
    }

    /** financeService/update: the user's own application, while waiting or refused; it waits for review again. */
    private Object updateLoan(Request req) throws Refusal {
        JsonObject row = mServer.find("finance_service", "id", req.json("id"));
        if (row == null || !str(req.user, "id").equals(str(row, "mobile_users_id"))) {
            throw new Refusal("400", "贷款申请不存在");
        }
        if (!"0".equals(str(row, "loan_status")) && !"3".equals(str(row, "loan_status"))) {
            throw new Refusal("400", "该贷款申请已审核，不能修改");
        }
        JsonObject changes = required(req, LOAN_KEYS);
        for (String key : LOAN_KEYS) {
            row.add(key, changes.get(key));
        }
        row.addProperty("loan_status", "0");
        row.addProperty("update_time", now());
        return ok("修改成功");
    }

    /** graintrade/add: a grain offer of the session user; variety and weight required. */
    private Object addGrain(Request req) throws Refusal {
        JsonObject row = required(req, "crop_variety", "weight");
        row.addProperty("mobile_user_id", str(req.user, "id"));
        row.addProperty("user_mobile", str(req.user, "username"));
        row.addProperty("user_area_id", req.json("user_area_id"));
        row.addProperty("user_nickname", req.json("user_nickname"));
        mServer.insert("graintrade", row);
        return ok("发布成功");
    }

    /** The area code, then its city's and its province's (370102 -> 370100 -> 370000). */
    private static String[] areaAndParents(String areaId) {
        long id = Long.parseLong(areaId);
        return new String[] {areaId, String.valueOf(id - id % 100), String.valueOf(id - id % 10000)};
    }

    /**
     * grainPrice/search: the price report of json report_date (yyyy-MM-dd) for json area_id, else
     * for its city, else its province; data null when there is none.
     */
    private Object grainPrice(Request req) throws Refusal {
        if (req.json("area_id") == null || req.json("area_id").isEmpty()) {
            throw new Refusal("400", "缺少地区");
        }
        for (String area : areaAndParents(req.json("area_id"))) {
            for (JsonObject row : mServer.table("grain_price")) {
                if (area.equals(str(row, "area_id")) && str(row, "report_date").equals(req.json("report_date"))) {
                    return ok(row);
                }
            }
        }
        return ok(null);
    }

    /**
     * GET /v5/weather?city=name: the forecast rows (day 0 is today) of the area of that name, else
     * of its city or province, as HeWeather5[0] {status, basic, now, daily_forecast}; status
     * "unknown city" when there are none.
     */
    private Object weather(Request req) {
        JsonObject answer = new JsonObject();
        JsonArray list = new JsonArray();
        answer.add("HeWeather5", list);
        JsonObject result = new JsonObject();
        list.add(result);
        JsonObject area = mServer.find("area", "name", req.field("city"));
        List<JsonObject> days = new ArrayList<JsonObject>();
        for (int i = 0; area != null && i < 3 && days.isEmpty(); i++) {
            for (JsonObject row : mServer.table("weather")) {
                if (areaAndParents(str(area, "id"))[i].equals(str(row, "area_id"))) {
                    days.add(row);
                }
            }
        }
        if (days.isEmpty()) {
            result.addProperty("status", "unknown city");
            return answer;
        }
        days.sort(Comparator.comparing((JsonObject row) -> Integer.parseInt(str(row, "day"))));
        result.addProperty("status", "ok");
        JsonObject basic = new JsonObject();
        basic.addProperty("id", "CN" + str(area, "id"));
        basic.addProperty("city", str(area, "name"));
        result.add("basic", basic);
        JsonObject today = days.get(0);
        JsonObject now = new JsonObject();
        now.add("cond", object("code", str(today, "weather_code"), "txt", str(today, "condition")));
        now.addProperty("tmp", str(today, "temp_now"));
        now.addProperty("hum", str(today, "humidity"));
        now.add("wind", object("dir", str(today, "wind_dir"), "sc", str(today, "wind_sc")));
        result.add("now", now);
        if (str(today, "pm25") != null) {
            JsonObject aqi = new JsonObject();
            aqi.add("city", object("pm25", str(today, "pm25"), "qlty", str(today, "qlty")));
            result.add("aqi", aqi);
        }
        JsonArray forecast = new JsonArray();
        for (JsonObject row : days) {
            JsonObject day = new JsonObject();
            day.addProperty("date", LocalDate.now().plusDays(Integer.parseInt(str(row, "day"))).toString());
            day.add("cond", object("code_d", str(row, "weather_code"), "txt_d", str(row, "condition")));
            day.add("tmp", object("min", str(row, "temp_min"), "max", str(row, "temp_max")));
            day.add("wind", object("dir", str(row, "wind_dir"), "sc", str(row, "wind_sc")));
            forecast.add(day);
        }
        result.add("daily_forecast", forecast);
        return answer;
    }

    private static JsonObject object(String... keyValues) {
        JsonObject object = new JsonObject();
        for (int i = 0; i < keyValues.length; i += 2) {
            object.addProperty(keyValues[i], keyValues[i + 1]);
        }
        return object;
    }
}
