// Stand-in for the app's backend (stubs/server): buyers' tenders (table invite_tender, status "0"
// waiting for bids, "1" has bids, "2" done) and sellers' bids on them (table tender, tender_status
// absent while the tender runs, then "1" won or "0" lost).
package com.mn.dameinong.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import static com.mn.dameinong.server.BackendServer.Refusal;
import static com.mn.dameinong.server.BackendServer.ok;
import static com.mn.dameinong.server.BackendServer.str;

final class BidCalls {
    private static final String[] TENDER_KEYS = {"title", "num", "norms", "crop", "area", "brand_name", "product_type",
            "npk_matching", "supply_time", "quote_ent_time", "content"};
    private static final String[] BID_KEYS = {"num", "norms", "supply_time", "quote", "content"};

    private final BackendServer mServer;

    private BidCalls(BackendServer server) {
        mServer = server;
    }

    static void install(BackendServer server) {
        BidCalls calls = new BidCalls(server);
        server.call("inviteTender/add", calls::addTender);
        server.call("inviteTender/search", calls::searchTenders);
        server.call("tender/add", calls::addBid);
        server.call("tender/search", calls::searchBids);
        server.call("tender/win", calls::win);
    }

    /** inviteTender/add: a buyer's new tender, waiting for bids. */
    private Object addTender(Request req) {
        JsonObject row = copy(req.json, TENDER_KEYS);
        row.addProperty("mobile_users_id", str(req.user, "id"));
        row.addProperty("invite_tender_status", "0");
        stamp(mServer.insert("invite_tender", row));
        return ok("招标成功");
    }

    /** inviteTender/search: user_type "1" the buyer's own tenders, else the tenders still open for bids. */
    private Object searchTenders(Request req) {
        List<JsonObject> rows = new ArrayList<JsonObject>();
        for (JsonObject row : mServer.table("invite_tender")) {
            if ("1".equals(req.json("user_type")) ? str(row, "mobile_users_id").equals(str(req.user, "id")) : isOpen(row)) {
                rows.add(row);
            }
        }
        return ok(page(rows, req));
    }

    /** tender/add: a seller's bid on an open tender, which then has bids. */
    private Object addBid(Request req) throws Refusal {
        JsonObject tender = mServer.find("invite_tender", "id", req.json("invite_tender_id"));
        if (tender == null || !isOpen(tender)) {
            throw new Refusal("400", "该招标已结束");
        }
        JsonObject bid = copy(req.json, BID_KEYS);
        bid.addProperty("invite_tender_id", str(tender, "id"));
        bid.addProperty("mobile_users_id", str(req.user, "id"));
        stamp(mServer.insert("tender", bid));
        tender.addProperty("invite_tender_status", "1");
        return ok("投标成功");
    }

    /**
     * tender/search: user_type "1" the bids on the buyer's tender invite_tender_id; else the seller's own
     * bids, each with its tender under "invite_tender".
     */
    private Object searchBids(Request req) throws Refusal {
        boolean buyer = "1".equals(req.json("user_type"));
        if (buyer) {
            ownTender(req.json("invite_tender_id"), req);
        }
        List<JsonObject> rows = new ArrayList<JsonObject>();
        for (JsonObject bid : mServer.table("tender")) {
            if (buyer ? str(bid, "invite_tender_id").equals(req.json("invite_tender_id"))
                    : str(bid, "mobile_users_id").equals(str(req.user, "id"))) {
                JsonObject row = bid.deepCopy();
                if (!buyer) {
                    row.add("invite_tender", mServer.find("invite_tender", "id", str(bid, "invite_tender_id")));
                }
                rows.add(row);
            }
        }
        return ok(page(rows, req));
    }

    /** tender/win: the buyer picks bid "id"; it is won, the tender's other bids lost, and the tender done. */
    private Object win(Request req) throws Refusal {
        JsonObject winner = mServer.find("tender", "id", req.json("id"));
        if (winner == null) {
            throw new Refusal("400", "投标不存在");
        }
        JsonObject tender = ownTender(str(winner, "invite_tender_id"), req);
        if ("2".equals(str(tender, "invite_tender_status"))) {
            throw new Refusal("400", "该招标已结束");
        }
        for (JsonObject bid : mServer.table("tender")) {
            if (str(bid, "invite_tender_id").equals(str(tender, "id"))) {
                bid.addProperty("tender_status", bid == winner ? "1" : "0");
            }
        }
        tender.addProperty("invite_tender_status", "2");
        return ok("招标确认成功");
    }

    private JsonObject ownTender(String id, Request req) throws Refusal {
        JsonObject tender = mServer.find("invite_tender", "id", id);
        if (tender == null || !str(tender, "mobile_users_id").equals(str(req.user, "id"))) {
            throw new Refusal("400", "招标不存在");
        }
        return tender;
    }

    /** Not done and its quote deadline ("yyyy-MM-dd 23:59:59:000") not passed. */
    private static boolean isOpen(JsonObject tender) {
        return !"2".equals(str(tender, "invite_tender_status"))
                && String.valueOf(str(tender, "quote_ent_time")).compareTo(time()) >= 0;
    }

    /** Newest first, page "page" (from 1) of "size" rows. */
    private static JsonArray page(List<JsonObject> rows, Request req) {
        rows.sort((a, b) -> Long.compare(Long.parseLong(str(b, "id")), Long.parseLong(str(a, "id"))));
        return BackendServer.page(req, rows, 20);
    }

    private static JsonObject copy(JsonObject json, String[] keys) {
        JsonObject row = new JsonObject();
        for (String key : keys) {
            row.addProperty(key, str(json, key));
        }
        return row;
    }

    /** Times of these rows in the app's server format, which the lists show as "刚刚", "5分钟前"... */
    private static void stamp(JsonObject row) {
        row.addProperty("create_time", time());
    }

    private static String time() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS").format(new Date());
    }
}
