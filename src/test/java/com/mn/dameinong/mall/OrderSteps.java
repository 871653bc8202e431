package com.mn.dameinong.mall;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.mn.dameinong.Accounts;
import com.mn.dameinong.AppHost;
import com.mn.dameinong.R;
import com.mn.dameinong.ServicesTestHelp;

import java.util.List;
import java.util.stream.Collectors;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * Test helper for the cart, checkout, address and order tests: rows only the other screens make
 * (cart rows from the mall, addresses, orders a seller moved on), the mall's start buttons, rows of lists.
 */
final class OrderSteps
{
    private OrderSteps()
    {
    }

    /** A new buyer (not a member) logged in, after the base-data sync the mall's categories need; returns the buyer's id. */
    static String newBuyer() throws Exception
    {
        // The sync runs before the user is made and logged in, so the mall has its categories when
        // any of its screens is built.
        MallBuyer.sync();
        String buyer = Accounts.newUser( "1" );
        Accounts.logIn( buyer, Accounts.PASSWORD );
        return buyer;
    }

    /** Adds a row to the stand-in as its own calls do (next id, times); returns it. */
    static JsonObject add( String table, String... keyValues )
    {
        JsonObject row = new JsonObject();
        // Arguments come in key, value pairs: ("status", "1") becomes {"status":"1"}. An odd count
        // throws ArrayIndexOutOfBoundsException on the last key. Every value is stored as a
        // string.
        for ( int i = 0; i < keyValues.length; i += 2 )
        {
            row.addProperty( keyValues[ i ], keyValues[ i + 1 ] );
        }
        return AppHost.server().add( table, row );
    }

    /** A cart row of a seeded product (seller 1), as the mall's shopCart/add makes it. */
    static JsonObject cart( String buyer, String product, String name, int num )
    {
        // The number is stored as text, so cart(..., 2) holds "2", the form value() reads back and
        // the cart tests compare against.
        return add( "shop_cart", "mobile_users_id_purchaser", buyer, "products_id", product, "products_num", String.valueOf( num ),
            "mobile_users_id", "1", "name", name, "status", "1" );
    }

    /** An address of the buyer in 山东省 济南市 (district 370102 历下区 or 370103 市中区). */
    static JsonObject address( String buyer, String consignee, String district, String detail, boolean isDefault )
    {
        return add( "address", "mobile_user_id", buyer, "consignee", consignee, "mobile", "13911112222", "province", "370000",
            "city", "370100", "district", district, "detail_address", detail, "isdefault_address", isDefault ? "1" : "0", "status", "1" );
    }

    /** The mall opened on its personal tab; its row with this id tapped: the Intent of the screen it started. */
    static Intent fromPersonal( int row )
    {
        MallMainActivity mall = Robolectric.buildActivity( MallMainActivity.class,
            new Intent().putExtra( "activityPage", "personal" ) ).setup().get();
        mall.findViewById( row ).performClick();
        // This is null when the tap started nothing.
        return shadowOf( mall ).getNextStartedActivity();
    }

    /** The mall's cart button: the cart, once it shows this many rows. */
    static ShoppingActivity openCart( int rows ) throws Exception
    {
        MallMainActivity mall = Robolectric.buildActivity( MallMainActivity.class ).setup().get();
        mall.findViewById( R.id.btn_shopping ).performClick();
        ShoppingActivity cart = ServicesTestHelp.started( mall, ShoppingActivity.class );
        ViewGroup list = (ViewGroup) cart.findViewById( R.id.listview_goods );
        // The rows show only after setup. Returning before the count matches would let callers tap
        // into a list that is still empty.
        AppHost.waitFor( () -> list.getChildCount() == rows );
        return cart;
    }

    /** The cart with all its rows selected sent to checkout: the Intent of the checkout it starts. */
    static Intent checkOut( int rows ) throws Exception
    {
        ShoppingActivity cart = openCart( rows );
        cart.findViewById( R.id.imageview_all_check ).performClick();
        cart.findViewById( R.id.textview_chose ).performClick();
        return shadowOf( cart ).getNextStartedActivity();
    }

    /** The row of the list whose view with this id shows the text. */
    static View row( ViewGroup list, int id, String text )
    {
        for ( int i = 0; i < list.getChildCount(); i++ )
        {
            // This assumes the view with this id is a TextView. The first matching row wins, and
            // null comes back when none matches, so callers fail on their next call.
            TextView shown = (TextView) list.getChildAt( i ).findViewById( id );
            if ( shown != null && text.equals( shown.getText().toString() ) )
            {
                return list.getChildAt( i );
            }
        }
        return null;
    }

    static String text( View view, int id )
    {
        return ( (TextView) view.findViewById( id ) ).getText().toString();
    }

    static String text( Activity screen, int id )
    {
        // Searching from the decor view reaches every view in the screen's window.
        return text( screen.getWindow().getDecorView(), id );
    }

    /** The rows of the stand-in's table whose key has the value. */
    static List< JsonObject > rows( String table, String key, String value )
    {
        // The table is read while holding the monitor of AppHost.server(), as every read of its
        // rows in these tests does. The list is built inside the block.
        synchronized ( AppHost.server() )
        {
            // Values are compared as strings through value(). Rows without the key never match,
            // and a null value throws NullPointerException.
            return AppHost.server().table( table ).stream().filter( row -> value.equals( value( row, key ) ) ).collect( Collectors.toList() );
        }
    }

    /** The message of the alert dialog shown last, or null. */
    static String alert()
    {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // A dismissed dialog counts as none. A dialog with no message gives the string "null", not
        // null.
        return dialog == null || !dialog.isShowing() ? null : String.valueOf( shadowOf( dialog ).getMessage() );
    }

    /** How many alert dialogs show now. */
    static long alertsShowing()
    {
        // This counts only AlertDialog instances. Custom Dialog subclasses that don't extend it
        // are left out even when showing.
        return ShadowDialog.getShownDialogs().stream().filter( d -> d instanceof AlertDialog && d.isShowing() ).count();
    }

    /** The value of the key in the stand-in's row. */
    static String value( JsonObject row, String key )
    {
        synchronized ( AppHost.server() )
        {
            // A missing key and a JSON null both give null. A number comes back as its text.
            return row.has( key ) && !row.get( key ).isJsonNull() ? row.get( key ).getAsString() : null;
        }
    }
}
