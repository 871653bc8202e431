package com.mn.dameinong.mall;

import android.database.Cursor;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.mn.dameinong.AppApplication;
import com.mn.dameinong.AppHost;
import com.mn.dameinong.db.DbOperator;
import com.mn.dameinong.db.UpdateSqlManager;
import com.mn.dameinong.mall.adapter.GoodsAdapter;
import com.mn.dameinong.utils.PreferencesUtil;


import java.lang.reflect.Field;

/** Test helper for the mall tests: a new buyer, logged in through LoginActivity; the base-data sync. */
final class MallBuyer
{
    private MallBuyer()
    {
    }

    /**
     * Registers a new buyer (is_member "0" or "1") in the stand-in, in an area of its own ("99" and the
     * buyer's id) that holds only the goods the test adds; logs in and returns the buyer's id.
     */
    static String logIn( String isMember ) throws Exception
    {
        // The phone number doubles as the user id.
        String phone = com.mn.dameinong.Accounts.newPhone();
        String id = phone;
        JsonObject user = new JsonObject();
        for ( String[] pair : new String[][] { { "id", id }, { "username", phone }, { "password", "abc123456" },
                { "user_type", "1" }, { "area_id", "99" + id }, { "nickname", "买家" + id }, { "head_url", "" },
                { "flow_properties", "" }, { "plants", "" }, { "is_member", isMember }, { "status", "1" } } )
        {
            user.addProperty( pair[ 0 ], pair[ 1 ] );
        }
        // Every table access in these helpers holds the server's lock.
        synchronized ( AppHost.server() )
        {
            AppHost.server().table( "mobile_users" ).add( user );
        }
        com.mn.dameinong.Accounts.logIn( phone, "abc123456" );
        // Login completes asynchronously; the stored area_id shows that the buyer's profile has
        // arrived.
        AppHost.waitFor( () -> ( "99" + id ).equals( PreferencesUtil.getString( AppApplication.getApp(), "area_id" ) ) );
        return id;
    }

    /**
     * Adds goods on sale in the buyer's area to the stand-in: seeded product 1 (复合肥 of category 111,
     * price 150.00, member price 145.00, real price 160.00) with these values; returns their id.
     */
    static String product( String buyer, String productNameId, String brand, String type )
    {
        synchronized ( AppHost.server() )
        {
            // A deep copy of row 0 keeps all the seeded product's other fields and leaves the seed
            // row unchanged.
            JsonObject row = AppHost.server().table( "product" ).get( 0 ).deepCopy();
            // nextId runs under the same, reentrant lock as the add, so two adds cannot take the
            // same id.
            row.addProperty( "id", String.valueOf( nextId( "product" ) ) );
            row.addProperty( "area_id", "99" + buyer );
            row.addProperty( "product_name_id", productNameId );
            row.addProperty( "brand_name", brand );
            row.addProperty( "product_type", type );
            AppHost.server().table( "product" ).add( row );
            return row.get( "id" ).getAsString();
        }
    }

    private static long nextId( String table )
    {
        synchronized ( AppHost.server() )
        {
            // Max plus one, or 1 for an empty table; ids 1 and 5 give 6.
            return 1 + AppHost.server().table( table ).stream().mapToLong( row -> row.get( "id" ).getAsLong() ).max().orElse( 0 );
        }
    }

    /** Runs the base-data sync the splash screen starts, until the local category table is filled. */
    static void sync() throws Exception
    {
        AppHost.server();
        // The manager keeps the first Application it was given; each test has a new one (and a new database).
        Field instance = UpdateSqlManager.class.getDeclaredField( "mUpdate" );
        instance.setAccessible( true );
        // Clears the kept instance so that getInstence binds to this test's Application.
        instance.set( null, null );
        UpdateSqlManager.getInstence( AppApplication.getApp() ).updateSql();
        AppHost.waitFor( () -> {
            Cursor rows = DbOperator.getInstance( AppApplication.getApp() ).query( "select * from category_config" );
            boolean filled = rows.getCount() > 0;
            // The cursor is closed before the wait repeats.
            rows.close();
            return filled;
        } );
    }

    /** The goods adapter of a goods list (an XListView, whose header and footer wrap it). */
    static GoodsAdapter goods( ListView list )
    {
        // A list without the header and footer wrapper fails this cast.
        return (GoodsAdapter) ( (HeaderViewListAdapter) list.getAdapter() ).getWrappedAdapter();
    }
}
