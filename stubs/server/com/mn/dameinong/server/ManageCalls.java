// Stand-in for the app's backend (stubs/server): the seller's order management and the promotions.
// Tables:
// - "orders" (rows made by the buyer's order/submit, see OrderCalls): mobile_users_id the seller,
//   mobile_users_id_purchaser the buyer, order_code, order_status "0" pending, "1" handled, "2" done;
//   pay_type "1" cash on delivery, else online with online_pay_status and online_pay_order_status;
//   cancel_reason, return_disagree, consignee, mobile, detail_address, payable_amount, product_names,
//   and the goods nested in "items" (product rows plus products_id and product_num).
// - "promotion": a seller's promotion: promotion_code, mobile_users_id, area_id, promotion_name,
//   promotion_desc, promotion_start_time, promotion_end_time, img_url1, and its products nested in
//   "items" ({products_id, code, promotion_price}); the product's other fields come from "product".
// - "promotion_user": one row per buyer of the promotion's area: promotion_code, mobile_users_id,
//   read_status "1" not read yet, "0" read (AccountCalls counts the "1" rows for the buyer's badge).
// order/search and order/updateOrderStatus serve both the seller and the buyer, told apart by the
// session user's user_type.
package com.mn.dameinong.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import static com.mn.dameinong.server.BackendServer.Refusal;
import static com.mn.dameinong.server.BackendServer.now;
import static com.mn.dameinong.server.BackendServer.ok;
import static com.mn.dameinong.server.BackendServer.page;
import static com.mn.dameinong.server.BackendServer.str;

final class ManageCalls {
    /** The keys order/updateOrderStatus changes. */
    private static final String[] STATUS_KEYS = {"order_status", "online_pay_order_status", "cancel_reason", "return_disagree"};
    /** The keys of a promotion the seller writes. */
    private static final String[] PROMOTION_KEYS = {"promotion_name", "promotion_desc", "promotion_start_time", "promotion_end_time"};
    /** The keys order/search matches a keyword in. */
    private static final String[] KEYWORD_KEYS = {"order_code", "product_names", "consignee", "mobile"};

    private final BackendServer mServer;

    private ManageCalls(BackendServer server) {
        mServer = server;
    }

    static void install(BackendServer server) {
        ManageCalls calls = new ManageCalls(server);
        server.call("order/statusData", calls::statusData);
        server.call("order/search", calls::searchOrders);
        server.call("order/detail", calls::orderDetail);
        server.call("order/accept", req -> calls.changeOrder(req, "0", "1"));
        server.call("order/finish", req -> calls.changeOrder(req, "1", "2"));
        server.call("order/updateOrderStatus", calls::updateOrderStatus);
        server.call("product/findByCodes", calls::findByCodes);
        server.call("promotion/add", calls::addPromotion);
        server.call("promotion/search", calls::searchPromotions);
        server.call("promotion/detail", calls::promotionDetail);
        server.call("promotion/update", calls::updatePromotion);
        server.call("promotion/deleteProduct", calls::deletePromotionProduct);
        server.call("promotion/delete", calls::deletePromotion);
        server.call("promotionUser/updateToRead", calls::updateToRead);
    }

    private static boolean isSeller(Request req) {
        return "2".equals(str(req.user, "user_type"));
    }

    // ---- orders

    /** The order whose key is json key (id or order_code), refused unless the session's user is its seller (or, for a buyer, its buyer). */
    private JsonObject order(Request req, String key) throws Refusal {
        JsonObject order = mServer.find("orders", key, req.json(key));
        if (order == null || !str(req.user, "id").equals(str(order, isSeller(req) ? "mobile_users_id" : "mobile_users_id_purchaser"))) {
            throw new Refusal("400", "订单不存在");
        }
        return order;
    }

    /** order/statusData: the seller's numbers of orders by order_status, keys "0", "1", "2". */
    private Object statusData(Request req) {
        JsonObject data = new JsonObject();
        for (String status : new String[] {"0", "1", "2"}) {
            data.addProperty(status, String.valueOf(mServer.count("orders", "mobile_users_id", str(req.user, "id"), "order_status", status)));
        }
        return ok(data);
    }

    /**
     * order/search: a buyer's own orders; a seller's orders of json status, or those whose code, goods,
     * consignee or phone has json keyword. Newest first, with their goods.
     */
    private Object searchOrders(Request req) {
        if (!isSeller(req)) {
            return ok(page(req, mServer.rows("orders", "mobile_users_id_purchaser", str(req.user, "id")), 20));
        }
        String status = req.json("status");
        String keyword = req.json("keyword") == null ? null : req.json("keyword").trim();
        List<JsonObject> found = new ArrayList<JsonObject>();
        for (JsonObject order : mServer.rows("orders", "mobile_users_id", str(req.user, "id"))) {
            boolean matches = keyword == null;
            for (String key : KEYWORD_KEYS) {
                matches = matches || str(order, key) != null && str(order, key).contains(keyword);
            }
            if (matches && (status == null || status.equals(str(order, "order_status")))) {
                found.add(order);
            }
        }
        return ok(page(req, found, 20));
    }

    private Object orderDetail(Request req) throws Refusal {
        return ok(order(req, "id"));
    }

    /** order/accept and order/finish: the seller's cash-on-delivery order moves from one order_status to the next. */
    private Object changeOrder(Request req, String from, String to) throws Refusal {
        JsonObject order = order(req, "id");
        if (!from.equals(str(order, "order_status"))) {
            throw new Refusal("400", "订单状态已改变");
        }
        order.addProperty("order_status", to);
        order.addProperty("update_time", now());
        return ok("操作成功");
    }

    /**
     * order/updateOrderStatus: sets the states (and the reasons) sent on the order of json order_code
     * (both the seller's and the buyer's screens send it), the seller's or the buyer's.
     */
    private Object updateOrderStatus(Request req) throws Refusal {
        JsonObject order = order(req, "order_code");
        for (String key : STATUS_KEYS) {
            if (req.json(key) != null) {
                order.addProperty(key, req.json(key));
            }
        }
        order.addProperty("update_time", now());
        return ok("修改成功");
    }

    // ---- promotions

    /**
     * product/findByCodes: the seller's products on sale, except those whose code is in json codes
     * ("'c1','c2'", the products the promotion has already), to pick for a promotion.
     */
    private Object findByCodes(Request req) {
        String codes = req.json("codes") == null ? "" : req.json("codes");
        List<JsonObject> found = new ArrayList<JsonObject>();
        for (JsonObject product : mServer.rows("product", "moblie_users_id", str(req.user, "id"))) {
            if (!codes.contains("'" + str(product, "code") + "'")) {
                found.add(product);
            }
        }
        return ok(page(req, found, 20));
    }

    private JsonObject promotion(String code) throws Refusal {
        JsonObject promotion = mServer.find("promotion", "promotion_code", code);
        if (promotion == null) {
            throw new Refusal("400", "促销活动不存在");
        }
        return promotion;
    }

    /** The promotion of json promotion_code, refused unless the session's user made it. */
    private JsonObject ownPromotion(Request req) throws Refusal {
        JsonObject promotion = promotion(req.json("promotion_code"));
        if (!str(req.user, "id").equals(str(promotion, "mobile_users_id"))) {
            throw new Refusal("400", "促销活动不存在");
        }
        return promotion;
    }

    /** The header keys and the products (json items: products_id, promotion_price) sent, into the promotion. */
    private void write(Request req, JsonObject promotion) throws Refusal {
        for (String key : PROMOTION_KEYS) {
            promotion.addProperty(key, req.json(key));
        }
        JsonArray items = new JsonArray();
        for (JsonElement element : req.json.has("items") ? req.json.getAsJsonArray("items") : new JsonArray()) {
            JsonObject product = mServer.find("product", "id", str(element.getAsJsonObject(), "products_id"));
            if (product == null || !str(req.user, "id").equals(str(product, "moblie_users_id"))) {
                throw new Refusal("400", "商品不存在");
            }
            JsonObject item = new JsonObject();
            item.addProperty("products_id", str(product, "id"));
            item.addProperty("code", str(product, "code"));
            item.addProperty("promotion_price", str(element.getAsJsonObject(), "promotion_price"));
            items.add(item);
        }
        promotion.add("items", items);
        promotion.addProperty("update_time", now());
    }

    /** promotion/add: the seller's new promotion of their area; each buyer of the area has it unread. */
    private Object addPromotion(Request req) throws Refusal {
        JsonObject promotion = new JsonObject();
        promotion.addProperty("mobile_users_id", str(req.user, "id"));
        promotion.addProperty("area_id", str(req.user, "area_id"));
        promotion.addProperty("img_url1", req.json("img_url1"));
        write(req, promotion);
        promotion.addProperty("status", "1");
        mServer.insert("promotion", promotion);
        String code = "CX" + String.format("%08d", Long.parseLong(str(promotion, "id")));
        promotion.addProperty("promotion_code", code);
        for (JsonObject buyer : mServer.rows("mobile_users", "area_id", str(promotion, "area_id"))) {
            if ("1".equals(str(buyer, "user_type"))) {
                JsonObject unread = new JsonObject();
                unread.addProperty("promotion_code", code);
                unread.addProperty("mobile_users_id", str(buyer, "id"));
                unread.addProperty("read_status", "1");
                mServer.insert("promotion_user", unread);
            }
        }
        return ok("添加成功");
    }

    /**
     * promotion/search: a seller's own promotions; for a buyer those of json area_id not ended yet,
     * with read_status "1" until the buyer has opened it. Newest first.
     */
    private Object searchPromotions(Request req) {
        if (isSeller(req)) {
            return ok(page(req, mServer.rows("promotion", "mobile_users_id", str(req.user, "id")), 20));
        }
        List<JsonObject> found = new ArrayList<JsonObject>();
        for (JsonObject promotion : mServer.rows("promotion", "area_id", req.json("area_id"))) {
            if (String.valueOf(str(promotion, "promotion_end_time")).compareTo(now()) >= 0) {
                JsonObject row = promotion.deepCopy();
                row.remove("items");
                row.addProperty("read_status", mServer.count("promotion_user", "promotion_code", str(promotion, "promotion_code"),
                        "mobile_users_id", str(req.user, "id"), "read_status", "0") > 0 ? "0" : "1");
                found.add(row);
            }
        }
        return ok(page(req, found, 20));
    }

    /** promotion/detail: the promotion with its products, each the product's row plus products_id, code and promotion_price. */
    private Object promotionDetail(Request req) throws Refusal {
        JsonObject data = promotion(req.json("promotion_code")).deepCopy();
        JsonArray items = new JsonArray();
        for (JsonElement element : data.getAsJsonArray("items")) {
            JsonObject product = mServer.find("product", "id", str(element.getAsJsonObject(), "products_id"));
            if (product != null) {
                JsonObject item = product.deepCopy();
                item.addProperty("products_id", str(product, "id"));
                item.addProperty("promotion_price", str(element.getAsJsonObject(), "promotion_price"));
                items.add(item);
            }
        }
        data.add("items", items);
        return ok(data);
    }

    /** promotion/update: the seller's new header and products of the promotion. */
    private Object updatePromotion(Request req) throws Refusal {
        write(req, ownPromotion(req));
        return ok("修改成功");
    }

    /** promotion/deleteProduct: the product of json code leaves the seller's promotion. */
    private Object deletePromotionProduct(Request req) throws Refusal {
        for (Iterator<JsonElement> items = ownPromotion(req).getAsJsonArray("items").iterator(); items.hasNext(); ) {
            if (String.valueOf(req.json("code")).equals(str(items.next().getAsJsonObject(), "code"))) {
                items.remove();
            }
        }
        return ok("删除成功");
    }

    /** promotion/delete: the seller's promotion and its buyers' read marks go. */
    private Object deletePromotion(Request req) throws Refusal {
        JsonObject promotion = ownPromotion(req);
        mServer.table("promotion").remove(promotion);
        mServer.table("promotion_user").removeAll(mServer.rows("promotion_user", "promotion_code", str(promotion, "promotion_code")));
        return ok("删除成功");
    }

    /** promotionUser/updateToRead: the buyer has read the promotion of json promotion_code. */
    private Object updateToRead(Request req) throws Refusal {
        String code = str(promotion(req.json("promotion_code")), "promotion_code");
        List<JsonObject> marks = mServer.rows("promotion_user", "promotion_code", code);
        marks.removeIf(mark -> !str(req.user, "id").equals(str(mark, "mobile_users_id")));
        if (marks.isEmpty()) {
            JsonObject mark = new JsonObject();
            mark.addProperty("promotion_code", code);
            mark.addProperty("mobile_users_id", str(req.user, "id"));
            marks.add(mServer.insert("promotion_user", mark));
        }
        for (JsonObject mark : marks) {
            mark.addProperty("read_status", "0");
            mark.addProperty("update_time", now());
        }
        return ok("修改成功");
    }

    /** The promotion price of the product in the promotion (shopCart/add of a promotion's product); refused when it has ended or lacks it. */
    static String promotionPrice(BackendServer server, String promotionCode, String productId) throws Refusal {
        JsonObject promotion = server.find("promotion", "promotion_code", promotionCode);
        if (promotion != null && String.valueOf(str(promotion, "promotion_end_time")).compareTo(now()) >= 0) {
            for (JsonElement item : promotion.getAsJsonArray("items")) {
                if (productId.equals(str(item.getAsJsonObject(), "products_id"))) {
                    return str(item.getAsJsonObject(), "promotion_price");
                }
            }
        }
        throw new Refusal("400", "该促销活动已结束");
    }
}
