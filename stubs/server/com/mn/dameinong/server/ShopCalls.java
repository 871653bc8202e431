// Stand-in for the app's backend (stubs/server): the seller's shop calls. The seller's products
// (table "product", seller id key moblie_users_id as the table spells it; a deleted product gets
// status "0" and leaves the mall), their counts per kind, the shop's details (table "shop_info",
// else the seller's account) and the customers: the buyers of the seller's orders (table
// "orders": mobile_users_id the seller, mobile_users_id_purchaser the buyer).
// product/search and product/detail serve both sides: json user_type "2" asks for the seller's
// own products, any other for the goods on sale in the mall.
package com.mn.dameinong.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import static com.mn.dameinong.server.BackendServer.Refusal;
import static com.mn.dameinong.server.BackendServer.now;
import static com.mn.dameinong.server.BackendServer.ok;
import static com.mn.dameinong.server.BackendServer.page;
import static com.mn.dameinong.server.BackendServer.str;

final class ShopCalls {
    /** The kinds of product_name_id 1-6, as the seller's screens name them. */
    private static final List<String> KINDS = Arrays.asList("种子", "复合肥", "磷酸二铵", "钾肥", "氮肥", "农药");
    /** Keys of a product that the app may not set. */
    private static final List<String> FIXED = Arrays.asList("id", "user_id", "user_type", "moblie_users_id", "status",
            "create_time", "update_time");

    private final BackendServer mServer;

    private ShopCalls(BackendServer server) {
        mServer = server;
    }

    static void install(BackendServer server) {
        ShopCalls calls = new ShopCalls(server);
        server.call("product/search", calls::search);
        server.call("product/detail", calls::detail);
        server.call("product/categoryData", calls::categoryData);
        server.call("product/add", calls::add);
        server.call("product/update", calls::update);
        server.call("product/delete", calls::delete);
        server.call("shopInfo/search", calls::shop);
        server.call("shopInfo/update", calls::updateShop);
        server.call("customersRelationship/search", calls::customers);
        server.call("customersRelationship/detail", calls::customer);
    }

    private static String id(Request req) {
        return str(req.user, "id");
    }

    /** The seller's products still on sale. */
    private List<JsonObject> own(String seller) {
        List<JsonObject> rows = new ArrayList<JsonObject>();
        for (JsonObject row : mServer.table("product")) {
            if (seller.equals(str(row, "moblie_users_id")) && "1".equals(str(row, "status"))) {
                rows.add(row);
            }
        }
        return rows;
    }

    /**
     * product/search: the seller's own products (user_type "2") or the goods on sale of json area_id
     * if sent (brand goods, product_name_id 0, left out), whose kind, name, type, brand or maker has
     * the keyword; newest first, or by sales (order_by "2") or price ("3"), direction "1" high to
     * low, "0" low to high; one page.
     */
    private Object search(Request req) {
        String keyword = req.json("keyword") == null ? "" : req.json("keyword").trim();
        boolean seller = "2".equals(req.json("user_type"));
        String area = req.json("area_id");
        List<JsonObject> rows = new ArrayList<JsonObject>();
        for (JsonObject row : seller ? own(id(req)) : mServer.table("product")) {
            if (!seller && (!"1".equals(str(row, "status")) || "0".equals(str(row, "product_name_id"))
                    || area != null && !area.equals(str(row, "area_id")))) {
                continue;
            }
            StringBuilder text = new StringBuilder(kind(str(row, "product_name_id")));
            for (String key : new String[] {"product_name", "product_type", "brand_name", "enterprise_name"}) {
                text.append(' ').append(str(row, key) == null ? "" : str(row, key));
            }
            if (text.toString().contains(keyword)) {
                rows.add(0, row);
            }
        }
        String sortKey = "2".equals(req.json("order_by")) ? "sold_out" : "3".equals(req.json("order_by")) ? "price" : null;
        if (sortKey != null) {
            Comparator<JsonObject> order = Comparator.comparingDouble(row -> number(str(row, sortKey)));
            rows.sort("0".equals(req.json("direction")) ? order : order.reversed());
        }
        return ok(page(req, rows, 20));
    }

    private static String kind(String productNameId) {
        int n = productNameId == null || !productNameId.matches("\\d+") ? 0 : Integer.parseInt(productNameId);
        return n >= 1 && n <= KINDS.size() ? KINDS.get(n - 1) : "";
    }

    private static double number(String value) {
        try {
            return Double.parseDouble(value);
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private JsonObject product(String id) throws Refusal {
        JsonObject row = mServer.find("product", "id", id);
        if (row == null) {
            throw new Refusal("400", "商品不存在");
        }
        return row;
    }

    /** A product of the session's seller, still on sale. */
    private JsonObject ownProduct(Request req) throws Refusal {
        JsonObject row = product(req.json("id"));
        if (!id(req).equals(str(row, "moblie_users_id")) || !"1".equals(str(row, "status"))) {
            throw new Refusal("400", "商品不存在");
        }
        return row;
    }

    /** product/detail: the product of json id, with attention "1" when the user follows it, else "0". */
    private Object detail(Request req) throws Refusal {
        JsonObject data = product(req.json("id")).deepCopy();
        int follows = mServer.count("attention", "mobile_users_id_purchaser", id(req), "products_id", req.json("id"));
        data.addProperty("attention", follows > 0 ? "1" : "0");
        return ok(data);
    }

    /** product/categoryData: {product_name_id: count} of the seller's products; "null" for those with none. */
    private Object categoryData(Request req) {
        Map<String, Integer> counts = new TreeMap<String, Integer>();
        for (JsonObject row : own(id(req))) {
            String kind = String.valueOf(str(row, "product_name_id"));
            counts.put(kind, counts.containsKey(kind) ? counts.get(kind) + 1 : 1);
        }
        JsonObject data = new JsonObject();
        for (Map.Entry<String, Integer> entry : counts.entrySet()) {
            data.addProperty(entry.getKey(), String.valueOf(entry.getValue()));
        }
        return ok(data);
    }

    /** Copies the json keys the app may set into the product. */
    private static void fill(JsonObject product, Request req) {
        for (Map.Entry<String, JsonElement> entry : req.json.entrySet()) {
            if (!FIXED.contains(entry.getKey())) {
                product.add(entry.getKey(), entry.getValue());
            }
        }
        product.addProperty("update_time", now());
    }

    /**
     * product/add: a product of the session's seller, on sale in the seller's area (json area_id,
     * else the account's), with the shop's name and principal and a product code.
     */
    private Object add(Request req) throws Refusal {
        if (kind(req.json("product_name_id")).isEmpty()) {
            throw new Refusal("400", "请选择产品类别");
        }
        JsonObject shop = shopOf(req.user);
        JsonObject product = new JsonObject();
        product.addProperty("moblie_users_id", id(req));
        product.addProperty("area_id", str(req.user, "area_id"));
        product.addProperty("sold_out", "0");
        product.addProperty("merchant_name", str(shop, "name"));
        product.addProperty("merchant_principal", str(shop, "principal"));
        product.addProperty("status", "1");
        fill(product, req);
        if (str(product, "sold_out").isEmpty()) {
            product.addProperty("sold_out", "0");
        }
        mServer.insert("product", product);
        product.addProperty("code", String.format("P%04d", Integer.parseInt(str(product, "id"))));
        return ok("添加成功");
    }

    private Object update(Request req) throws Refusal {
        fill(ownProduct(req), req);
        return ok("修改成功");
    }

    private Object delete(Request req) throws Refusal {
        JsonObject product = ownProduct(req);
        product.addProperty("status", "0");
        product.addProperty("update_time", now());
        return ok("删除成功");
    }

    /** The shop of a seller: its shop_info row, else one made from the account. */
    private JsonObject shopOf(JsonObject user) {
        JsonObject shop = mServer.find("shop_info", "mobile_users_id", str(user, "id"));
        if (shop == null) {
            shop = new JsonObject();
            shop.addProperty("mobile_users_id", str(user, "id"));
            shop.addProperty("name", str(user, "merchant_name"));
            shop.addProperty("principal", str(user, "merchant_principal"));
            shop.addProperty("contact_info", str(user, "username"));
        }
        return shop;
    }

    /** shopInfo/search: the session seller's shop, as a list of one. */
    private Object shop(Request req) {
        JsonArray data = new JsonArray();
        data.add(shopOf(req.user));
        return ok(data);
    }

    /** shopInfo/update: the seller's shop details (img_url only when sent); the products show the new name. */
    private Object updateShop(Request req) {
        JsonObject shop = shopOf(req.user);
        for (String key : new String[] {"name", "principal", "contact_info", "location", "detailed_address", "img_url"}) {
            if (req.json(key) != null) {
                shop.addProperty(key, req.json(key));
            }
        }
        if (!shop.has("id")) {
            mServer.insert("shop_info", shop);
        }
        shop.addProperty("update_time", now());
        for (JsonObject product : own(id(req))) {
            product.addProperty("merchant_name", str(shop, "name"));
            product.addProperty("merchant_principal", str(shop, "principal"));
        }
        return ok("保存成功");
    }

    /** A buyer as the customer screens show one: name (nickname, else the phone) and phone. */
    private JsonObject customerOf(String seller, String buyerId) {
        JsonObject buyer = mServer.find("mobile_users", "id", buyerId);
        JsonObject data = new JsonObject();
        data.addProperty("mobile_user_id", seller);
        data.addProperty("mobile_user_id_purchaser", buyerId);
        String name = buyer == null ? null : str(buyer, "nickname");
        data.addProperty("mobile_user_name_purchaser", name == null || name.isEmpty() ? str(buyer, "username") : name);
        data.addProperty("mobile", buyer == null ? null : str(buyer, "username"));
        return data;
    }

    /** customersRelationship/search: the buyers who ordered from the session's seller, latest order first; one page. */
    private Object customers(Request req) {
        List<String> buyers = new ArrayList<String>();
        List<JsonObject> customers = new ArrayList<JsonObject>();
        List<JsonObject> orders = mServer.table("orders");
        for (int i = orders.size() - 1; i >= 0; i--) {
            String buyer = str(orders.get(i), "mobile_users_id_purchaser");
            if (id(req).equals(str(orders.get(i), "mobile_users_id")) && buyer != null && !buyers.contains(buyer)) {
                buyers.add(buyer);
                customers.add(customerOf(id(req), buyer));
            }
        }
        return ok(page(req, customers, 20));
    }

    /** customersRelationship/detail: the buyer of json mobile_user_id_purchaser, with the address of the latest order. */
    private Object customer(Request req) throws Refusal {
        String buyer = req.json("mobile_user_id_purchaser");
        JsonObject latest = null;
        for (JsonObject order : mServer.table("orders")) {
            if (id(req).equals(str(order, "mobile_users_id")) && buyer != null && buyer.equals(str(order, "mobile_users_id_purchaser"))) {
                latest = order;
            }
        }
        if (latest == null) {
            throw new Refusal("400", "客户不存在");
        }
        JsonObject data = customerOf(id(req), buyer);
        data.addProperty("address", str(latest, "detail_address"));
        return ok(data);
    }
}
