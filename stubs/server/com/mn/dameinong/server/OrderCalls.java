// Stand-in for the app's backend (stubs/server): the buyer's cart, delivery addresses and orders.
// Tables:
// - "shop_cart" (rows made by MallCalls' shopCart/add): mobile_users_id_purchaser (the buyer),
//   products_id, products_num, mobile_users_id (the seller), name, status.
// - "address": mobile_user_id, consignee, mobile, province, city, district (area ids),
//   detail_address, isdefault_address ("1" for the user's one default address, else "0").
// - "orders": one row per seller of the goods of a submit. mobile_users_id is the seller,
//   mobile_users_name the seller's name, mobile_users_id_purchaser the buyer; order_code;
//   order_status "0" pending, "1" handled, "2" done; pay_type "1" cash on delivery, "0" online;
//   online_pay_status "0" unpaid, "1" paid; online_pay_order_status the online order's states the
//   app shows (0 pending, 1/11 shipping, 2/21 cancel asked, 3/31/32/33 cancelled, 4 done);
//   tn, the UnionPay payment token of an online submit (its orders share it); cancel_reason,
//   return_disagree; the address copied (address_id, consignee, mobile, province, city, district,
//   detail_address); payable_amount; product_names. The order's goods are nested in "items", no
//   table of their own: each item is the product's row as ordered plus products_id, product_num
//   and shop_cart_id.
// UnionPay's answer is checked by order/verify: its data "pay_result=success&tn=..." marks the
// buyer's unpaid orders of that tn paid. The stand-in has no UnionPay certificate, so the sign is
// only required, not checked.
package com.mn.dameinong.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import static com.mn.dameinong.server.BackendServer.Refusal;
import static com.mn.dameinong.server.BackendServer.now;
import static com.mn.dameinong.server.BackendServer.ok;
import static com.mn.dameinong.server.BackendServer.page;
import static com.mn.dameinong.server.BackendServer.str;

final class OrderCalls {
    private static final String[] ADDRESS_KEYS = {"consignee", "mobile", "province", "city", "district", "detail_address"};
    private static final String[] ADDRESS_MESSAGES = {"请输入收货人姓名", "请输入联系方式", "请选择所在地区", "请选择所在地区",
            "请选择所在地区", "请输入详细地址"};

    private final BackendServer mServer;
    private final Random mRandom = new Random();

    private OrderCalls(BackendServer server) {
        mServer = server;
    }

    static void install(BackendServer server) {
        OrderCalls calls = new OrderCalls(server);
        server.call("shopCart/search", calls::cart);
        server.call("shopCart/update", calls::updateCart);
        server.call("shopCart/delete", calls::deleteFromCart);
        server.call("address/search", calls::addresses);
        server.call("address/add", calls::addAddress);
        server.call("address/update", calls::updateAddress);
        server.call("order/submit", calls::submit);
        server.call("order/findOrderById", calls::findOrderById);
        server.call("order/verify", calls::verify);
    }

    /** The row of json key "id" in the table, refused unless the session's user owns it by the key. */
    private JsonObject own(Request req, String table, String userKey) throws Refusal {
        JsonObject row = mServer.find(table, "id", req.json("id"));
        if (row == null || !str(req.user, "id").equals(str(row, userKey))) {
            throw new Refusal("400", "数据不存在");
        }
        return row;
    }

    // ---- the cart

    /**
     * shopCart/search: the user's cart rows, each with its product's fields; id, products_id and products_num are the row's.
     * A promotion's row (type "2") answers its promotion_price as price and member_price, the price the cart shows.
     */
    private Object cart(Request req) {
        List<JsonObject> items = new ArrayList<JsonObject>();
        for (JsonObject row : mServer.rows("shop_cart", "mobile_users_id_purchaser", str(req.user, "id"))) {
            JsonObject product = mServer.find("product", "id", str(row, "products_id"));
            JsonObject item = product == null ? new JsonObject() : product.deepCopy();
            for (Map.Entry<String, JsonElement> column : row.entrySet()) {
                item.add(column.getKey(), column.getValue());
            }
            if (str(row, "promotion_price") != null) {
                item.addProperty("price", str(row, "promotion_price"));
                item.addProperty("member_price", str(row, "promotion_price"));
            }
            items.add(item);
        }
        return ok(page(req, items, 20));
    }

    /** shopCart/update: the number of the user's cart row json id, at least 1. */
    private Object updateCart(Request req) throws Refusal {
        JsonObject row = own(req, "shop_cart", "mobile_users_id_purchaser");
        int num;
        try {
            num = Integer.parseInt(req.json("products_num"));
        } catch (NumberFormatException e) {
            num = 0;
        }
        if (num < 1) {
            throw new Refusal("400", "商品数量不能小于1");
        }
        row.addProperty("products_num", String.valueOf(num));
        row.addProperty("update_time", now());
        return ok("修改成功");
    }

    /** shopCart/delete: json {"ids":[{"id":...}]}, the user's cart rows to remove. */
    private Object deleteFromCart(Request req) {
        JsonArray ids = req.json.has("ids") ? req.json.getAsJsonArray("ids") : new JsonArray();
        for (JsonElement id : ids) {
            JsonObject row = mServer.find("shop_cart", "id", str(id.getAsJsonObject(), "id"));
            if (row != null && str(req.user, "id").equals(str(row, "mobile_users_id_purchaser"))) {
                mServer.table("shop_cart").remove(row);
            }
        }
        return ok("删除成功");
    }

    // ---- addresses

    private Object addresses(Request req) {
        return ok(page(req, mServer.rows("address", "mobile_user_id", str(req.user, "id")), 20));
    }

    /** Refuses an address key sent empty (or an area id "0"). */
    private static void checkAddress(Request req, boolean all) throws Refusal {
        for (int i = 0; i < ADDRESS_KEYS.length; i++) {
            String value = req.json(ADDRESS_KEYS[i]);
            if ((all || req.json.has(ADDRESS_KEYS[i])) && (value == null || value.trim().isEmpty()
                    || (i >= 2 && i <= 4 && "0".equals(value)))) {
                throw new Refusal("400", ADDRESS_MESSAGES[i]);
            }
        }
    }

    /** Makes the row the user's one default address. */
    private void makeDefault(JsonObject address) {
        for (JsonObject row : mServer.table("address")) {
            if (str(address, "mobile_user_id").equals(str(row, "mobile_user_id"))) {
                row.addProperty("isdefault_address", row == address ? "1" : "0");
            }
        }
    }

    /** address/add: a new address of the user; the default when sent so or when the user has none. */
    private Object addAddress(Request req) throws Refusal {
        checkAddress(req, true);
        JsonObject row = new JsonObject();
        row.addProperty("mobile_user_id", str(req.user, "id"));
        for (String key : ADDRESS_KEYS) {
            row.addProperty(key, req.json(key).trim());
        }
        row.addProperty("isdefault_address", "0");
        row.addProperty("status", "1");
        mServer.insert("address", row);
        if ("1".equals(req.json("isdefault_address"))
                || mServer.count("address", "mobile_user_id", str(req.user, "id"), "isdefault_address", "1") == 0) {
            makeDefault(row);
        }
        return ok("添加成功");
    }

    /**
     * address/update: the keys sent of the user's address json id; isdefault_address "1" makes it the
     * default, other values leave the default as it is.
     */
    private Object updateAddress(Request req) throws Refusal {
        JsonObject row = own(req, "address", "mobile_user_id");
        checkAddress(req, false);
        for (String key : ADDRESS_KEYS) {
            if (req.json(key) != null) {
                row.addProperty(key, req.json(key).trim());
            }
        }
        row.addProperty("update_time", now());
        if ("1".equals(req.json("isdefault_address"))) {
            makeDefault(row);
        }
        return ok("修改成功");
    }

    // ---- orders

    /**
     * order/submit: orders from the user's cart rows named in json items (shop_cart_id), one per
     * seller, to the address sent; the rows leave the cart. The amount is the products' price (for
     * members member_price, for a promotion's row its promotion_price) times the cart's number. Answers the payment token tn of an online order.
     */
    private Object submit(Request req) throws Refusal {
        for (String key : ADDRESS_KEYS) {
            if (req.json(key) == null || req.json(key).trim().isEmpty()) {
                throw new Refusal("404", "地址不能为空");
            }
        }
        JsonArray items = req.json.has("items") ? req.json.getAsJsonArray("items") : new JsonArray();
        if (items.size() == 0) {
            throw new Refusal("404", "请选择要购买的商品");
        }
        String buyer = str(req.user, "id");
        boolean online = "0".equals(req.json("pay_type"));
        String tn = online ? new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + String.format("%07d", mRandom.nextInt(10000000)) : null;
        Map<String, JsonObject> orders = new LinkedHashMap<String, JsonObject>();
        Map<String, BigDecimal> amounts = new HashMap<String, BigDecimal>();
        List<JsonObject> cartRows = new ArrayList<JsonObject>();
        for (JsonElement element : items) {
            JsonObject cartRow = mServer.find("shop_cart", "id", str(element.getAsJsonObject(), "shop_cart_id"));
            if (cartRow == null || !buyer.equals(str(cartRow, "mobile_users_id_purchaser")) || cartRows.contains(cartRow)) {
                throw new Refusal("404", "购物车中没有该商品,请刷新购物车");
            }
            JsonObject product = mServer.find("product", "id", str(cartRow, "products_id"));
            if (product == null || "0".equals(str(product, "status"))) {
                throw new Refusal("404", str(cartRow, "name") + "已下架");
            }
            cartRows.add(cartRow);
            String seller = str(product, "moblie_users_id");
            JsonObject order = orders.get(seller);
            if (order == null) {
                order = newOrder(req, buyer, seller, tn);
                orders.put(seller, order);
                amounts.put(seller, BigDecimal.ZERO);
            }
            JsonObject item = product.deepCopy();
            item.addProperty("products_id", str(product, "id"));
            item.addProperty("product_num", str(cartRow, "products_num"));
            item.addProperty("shop_cart_id", str(cartRow, "id"));
            order.getAsJsonArray("items").add(item);
            String names = str(order, "product_names");
            order.addProperty("product_names", (names.isEmpty() ? "" : names + ",") + str(product, "product_name"));
            String price = "0".equals(str(req.user, "is_member")) ? str(product, "price") : str(product, "member_price");
            if (str(cartRow, "promotion_price") != null) {
                price = str(cartRow, "promotion_price");
            }
            if (price != null) {
                amounts.put(seller, amounts.get(seller).add(new BigDecimal(price).multiply(new BigDecimal(str(cartRow, "products_num")))));
            }
        }
        mServer.table("shop_cart").removeAll(cartRows);
        for (Map.Entry<String, JsonObject> order : orders.entrySet()) {
            order.getValue().addProperty("payable_amount", amounts.get(order.getKey()).toString());
            mServer.insert("orders", order.getValue());
            order.getValue().addProperty("order_code", new SimpleDateFormat("yyyyMMdd").format(new Date())
                    + String.format("%06d", Long.parseLong(str(order.getValue(), "id"))));
        }
        return ok(online ? tn : "下单成功");
    }

    private JsonObject newOrder(Request req, String buyer, String seller, String tn) {
        JsonObject order = new JsonObject();
        order.addProperty("mobile_users_id", seller);
        JsonObject sellerRow = mServer.find("mobile_users", "id", seller);
        String name = sellerRow == null ? "" : str(sellerRow, "merchant_name");
        order.addProperty("mobile_users_name", name != null ? name : str(sellerRow, "nickname"));
        order.addProperty("mobile_users_id_purchaser", buyer);
        order.addProperty("order_status", "0");
        order.addProperty("pay_type", tn != null ? "0" : "1");
        order.addProperty("online_pay_status", "0");
        order.addProperty("online_pay_order_status", "0");
        order.addProperty("delivery_type", req.json("delivery_type") == null ? "1" : req.json("delivery_type"));
        order.addProperty("tn", tn);
        order.addProperty("address_id", req.json("address_id"));
        for (String key : ADDRESS_KEYS) {
            order.addProperty(key, req.json(key));
        }
        order.addProperty("product_names", "");
        order.add("items", new JsonArray());
        order.addProperty("status", "1");
        return order;
    }

    /** The order of json id, refused unless the session's user is its buyer or its seller. */
    private JsonObject order(Request req) throws Refusal {
        JsonObject order = mServer.find("orders", "id", req.json("id"));
        String user = str(req.user, "id");
        if (order == null || !(user.equals(str(order, "mobile_users_id_purchaser")) || user.equals(str(order, "mobile_users_id")))) {
            throw new Refusal("400", "订单不存在");
        }
        return order;
    }

    private Object findOrderById(Request req) throws Refusal {
        return ok(order(req));
    }

    /** order/verify: UnionPay's answer (json sign, data); "success" when it paid unpaid orders of the user. */
    private Object verify(Request req) {
        Map<String, String> data = new HashMap<String, String>();
        for (String pair : String.valueOf(req.json("data")).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                data.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        boolean paid = false;
        if (req.json("sign") != null && "success".equals(data.get("pay_result"))) {
            for (JsonObject order : mServer.rows("orders", "mobile_users_id_purchaser", str(req.user, "id"))) {
                if (data.get("tn") != null && data.get("tn").equals(str(order, "tn")) && "0".equals(str(order, "online_pay_status"))) {
                    order.addProperty("online_pay_status", "1");
                    order.addProperty("update_time", now());
                    paid = true;
                }
            }
        }
        return ok(paid ? "success" : "fail");
    }
}
