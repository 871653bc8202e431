package com.mn.dameinong.ordermanage;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.mn.dameinong.AppHost;
import com.mn.dameinong.net.AllHttpMethod;
import com.mn.dameinong.net.OnHttpCallBack;
import com.mn.dameinong.server.BackendServer;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Test helper for the order management and promotion tests: new users, orders as the buyer's submit
 * leaves them, and the buyer's my orders.
 */
public final class SellerOrders
{
    private SellerOrders()
    {
    }

    /**
     * A buyer's order of seeded product 1 (复合肥) from the seller, as order/submit stores it; payType
     * "1" cash on delivery, "0" online (then paid, in the online state given).
     */
    static JsonObject add( String seller, String buyer, String payType, String orderStatus, String onlineStatus, String consignee )
    {
        BackendServer server = AppHost.server();
        JsonObject order = new JsonObject();
        // Every test reaches the tables under the server's lock, so a request never sees this
        // order half-built.
        synchronized ( server )
        {
            // A copy, so the order's item does not share its JSON with the seeded product row.
            JsonObject item = server.table( "product" ).get( 0 ).deepCopy();
            item.addProperty( "products_id", "1" );
            item.addProperty( "product_num", "2" );
            JsonArray items = new JsonArray();
            items.add( item );
            // Key and value pairs, so the array must stay of even length. online_pay_status is "1"
            // only for online pay.
            String[] keyValues = { "mobile_users_id", seller, "mobile_users_id_purchaser", buyer, "pay_type", payType,
                "order_status", orderStatus, "online_pay_status", "0".equals( payType ) ? "1" : "0",
                "online_pay_order_status", onlineStatus, "consignee", consignee, "mobile", "13912345678",
                "detail_address", "历下区解放路1号", "payable_amount", "300.00", "product_names", "复合肥", "status", "1" };
            for ( int i = 0; i < keyValues.length; i += 2 )
            {
                order.addProperty( keyValues[i], keyValues[i + 1] );
            }
            order.add( "items", items );
            server.add( "orders", order );
            // The id exists only after server.add, so the code is set afterwards. For example, id
            // "7" gives "20160301007".
            order.addProperty( "order_code", "2016030100" + order.get( "id" ).getAsString() );
        }
        return order;
    }

    /** The buyer's order of this id as my orders (order/search of the logged-in buyer) shows it. */
    static JSONObject myOrder( String id ) throws Exception
    {
        AtomicReference< String > answer = new AtomicReference< String >();
        HashMap< String, String > map = new HashMap< String, String >();
        map.put( "user_type", "1" );
        map.put( "page", "1" );
        // A size of 1000 puts all the buyer's orders on one page.
        map.put( "size", "1000" );
        AllHttpMethod.getMyOrder( map, new OnHttpCallBack()
        {
            @Override
            public void onSuccess( String response )
            {
                answer.set( response );
            }

            @Override
            public void onFail( String fail )
            {
                // The failure text is kept too, so the wait ends. Parsing it below then fails the
                // test.
                answer.set( fail );
            }
        } );
        AppHost.waitFor( () -> answer.get() != null );
        JSONArray orders = new JSONObject( answer.get() ).getJSONArray( "data" );
        for ( int i = 0; i < orders.length(); i++ )
        {
            if ( id.equals( orders.getJSONObject( i ).getString( "id" ) ) )
            {
                return orders.getJSONObject( i );
            }
        }
        // The order is not in the buyer's list.
        throw new AssertionError( "not in my orders: " + id );
    }
}
