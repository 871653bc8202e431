// Stand-in for the app's backend (stubs/server): the buyer's mall calls. The mall home's zones,
// goods by category, by product name id and by brand (ShopCalls answers the searches and the detail), following a
// product (table "attention") and adding to the cart (table "shop_cart"). Both tables are keyed
// by the buyer's user id (mobile_users_id_purchaser) and the product id (products_id); cart rows
// hold the number in products_num. Prices are sent as stored (price, member_price, real_price):
// the screens choose price or member_price by the buyer's is_member.
package com.mn.dameinong.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import static com.mn.dameinong.server.BackendServer.Refusal;
import static com.mn.dameinong.server.BackendServer.now;
import static com.mn.dameinong.server.BackendServer.ok;
import static com.mn.dameinong.server.BackendServer.page;
import static com.mn.dameinong.server.BackendServer.str;

final class MallCalls {
    /** The mall home's zones by product_name_id: 2-5 fertilizer, 1 seed, 6 pesticide, 0 brand goods. */
    private static final String[][] ZONES = {{"2", "3", "4", "5"}, {"1"}, {"6"}, {"0"}};
    /** Each zone of the mall home has six places. */
    private static final int ZONE_SIZE = 6;

    private final BackendServer mServer;

    private MallCalls(BackendServer server) {
        mServer = server;
    }

    static void install(BackendServer server) {
        MallCalls calls = new MallCalls(server);
        server.call("product/mallMain", calls::mallMain);
        server.call("product/category", calls::category);
        server.call("product/findByProductNameId", calls::findByProductNameId);
        server.call("product/findByBrandName", calls::findByBrandName);
        server.call("attention/add", calls::attentionAdd);
        server.call("attention/delete", calls::attentionDelete);
        server.call("shopCart/add", calls::shopCartAdd);
    }

    /**
     * The products on sale (status other than 0), newest first, of the json area_id when one is sent; brand
     * goods (product_name_id 0) only when asked for, as they stand for a brand in the mall home.
     */
    private List<JsonObject> onSale(Request req, boolean brandGoods) {
        List<JsonObject> rows = new ArrayList<JsonObject>();
        String area = req.json("area_id");
        for (JsonObject row : mServer.table("product")) {
            if (!"0".equals(str(row, "status")) && (area == null || area.equals(str(row, "area_id")))
                    && (brandGoods || !"0".equals(str(row, "product_name_id")))) {
                rows.add(0, row);
            }
        }
        return rows;
    }

    /** product/mallMain: the newest six of each zone of the buyer's area. */
    private Object mallMain(Request req) {
        JsonArray data = new JsonArray();
        for (String[] zone : ZONES) {
            int n = 0;
            for (JsonObject row : onSale(req, true)) {
                if (n < ZONE_SIZE && Arrays.asList(zone).contains(str(row, "product_name_id"))) {
                    data.add(row);
                    n++;
                }
            }
        }
        return ok(data);
    }

    /** product/category: goods whose first, second or third level is json category_id. */
    private Object category(Request req) {
        String id = req.json("category_id");
        List<JsonObject> rows = new ArrayList<JsonObject>();
        for (JsonObject row : onSale(req, false)) {
            if (id != null && (id.equals(str(row, "level_one")) || id.equals(str(row, "level_two"))
                    || id.equals(str(row, "level_three")))) {
                rows.add(row);
            }
        }
        return ok(page(req, rows, 20));
    }

    /** product/findByProductNameId: json product_name_id is a list like "'2','3'". */
    private Object findByProductNameId(Request req) {
        List<String> ids = Arrays.asList(String.valueOf(req.json("product_name_id")).replace("'", "").split(","));
        List<JsonObject> rows = new ArrayList<JsonObject>();
        for (JsonObject row : onSale(req, false)) {
            if (ids.contains(str(row, "product_name_id"))) {
                rows.add(row);
            }
        }
        return ok(page(req, rows, 20));
    }

    private Object findByBrandName(Request req) {
        List<JsonObject> rows = new ArrayList<JsonObject>();
        for (JsonObject row : onSale(req, false)) {
            if (str(row, "brand_name") != null && str(row, "brand_name").equals(req.json("brand_name"))) {
                rows.add(row);
            }
        }
        return ok(page(req, rows, 20));
    }

    private JsonObject product(String id) throws Refusal {
        JsonObject row = mServer.find("product", "id", id);
        if (row == null) {
            throw new Refusal("400", "商品不存在");
        }
        return row;
    }

    /** attention/add: the user follows json products_id (once). */
    private Object attentionAdd(Request req) throws Refusal {
        JsonObject product = product(req.json("products_id"));
        String buyer = str(req.user, "id");
        if (mServer.count("attention", "mobile_users_id_purchaser", buyer, "products_id", str(product, "id")) == 0) {
            JsonObject row = new JsonObject();
            row.addProperty("mobile_users_id_purchaser", buyer);
            row.addProperty("products_id", str(product, "id"));
            row.addProperty("mobile_users_id", str(product, "moblie_users_id"));
            row.addProperty("name", str(product, "product_name"));
            row.addProperty("status", "1");
            mServer.insert("attention", row);
        }
        return ok("关注成功");
    }

    private Object attentionDelete(Request req) {
        String buyer = str(req.user, "id");
        for (Iterator<JsonObject> rows = mServer.table("attention").iterator(); rows.hasNext(); ) {
            JsonObject row = rows.next();
            if (buyer.equals(str(row, "mobile_users_id_purchaser")) && String.valueOf(req.json("products_id")).equals(str(row, "products_id"))) {
                rows.remove();
            }
        }
        return ok("取消关注成功");
    }

    /**
     * shopCart/add: adds json products_num of products_id to the user's cart row of that product; with
     * json promotion_code, to the row of the product at that promotion (type "2", promotion_price).
     */
    private Object shopCartAdd(Request req) throws Refusal {
        JsonObject product = product(req.json("products_id"));
        String buyer = str(req.user, "id");
        int num = Integer.parseInt(req.json("products_num"));
        String promotion = req.json("promotion_code");
        for (JsonObject row : mServer.table("shop_cart")) {
            if (buyer.equals(str(row, "mobile_users_id_purchaser")) && str(product, "id").equals(str(row, "products_id"))
                    && String.valueOf(promotion).equals(String.valueOf(str(row, "promotion_code")))) {
                row.addProperty("products_num", String.valueOf(Integer.parseInt(str(row, "products_num")) + num));
                row.addProperty("update_time", now());
                return ok("加入购物车成功");
            }
        }
        JsonObject row = new JsonObject();
        row.addProperty("mobile_users_id_purchaser", buyer);
        row.addProperty("products_id", str(product, "id"));
        row.addProperty("products_num", String.valueOf(num));
        row.addProperty("mobile_users_id", str(product, "moblie_users_id"));
        row.addProperty("name", str(product, "product_name"));
        row.addProperty("status", "1");
        if (promotion != null) {
            row.addProperty("promotion_price", ManageCalls.promotionPrice(mServer, promotion, str(product, "id")));
            row.addProperty("promotion_code", promotion);
            row.addProperty("type", "2");
        }
        mServer.insert("shop_cart", row);
        return ok("加入购物车成功");
    }
}
