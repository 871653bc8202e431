package com.mn.dameinong.merchant;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.mn.dameinong.ServicesTestHelp;
import com.mn.dameinong.Accounts;
import com.mn.dameinong.AppHost;
import com.mn.dameinong.R;
import com.mn.dameinong.server.BackendServer;
import com.mn.dameinong.widget.xlistview.XListView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Steps of the shop and customer tests, done on the screens as a user would. */
public final class ShopSteps
{
    /**
     * Holds static steps only.
     */
    private ShopSteps()
    {
    }

    /** Adds a row with the next id to a table of the stand-in. */
    public static JsonObject addRow( String table, String... keyValues )
    {
        BackendServer server = AppHost.server();
        // Holding the server's lock makes reading the highest id and adding the row one step, so
        // two rows cannot get the same id.
        synchronized ( server )
        {
            // The new id is the highest numeric id plus 1: ids 3 and 7 give 8, and an empty table
            // gives 1.
            long id = 0;
            for ( JsonObject row : server.table( table ) )
            {
                id = Math.max( id, Long.parseLong( row.get( "id" ).getAsString() ) );
            }
            JsonObject row = new JsonObject();
            row.addProperty( "id", String.valueOf( id + 1 ) );
            row.addProperty( "status", "1" );
            // keyValues alternate key and value. An odd count throws
            // ArrayIndexOutOfBoundsException, and a "status" or "id" given here replaces the
            // default.
            for ( int i = 0; i < keyValues.length; i += 2 )
            {
                row.addProperty( keyValues[i], keyValues[i + 1] );
            }
            server.table( table ).add( row );
            return row;
        }
    }

    /** A new seller (or buyer, type "1") account with a phone of its own; password abc123456. */
    public static JsonObject newUser( String type, String name )
    {
        // Each user gets a new phone so usernames never clash between tests.
        String phone = Accounts.newPhone();
        // Only buyers (type "1") get a nickname. Sellers keep it empty and show merchant_name.
        return addRow( "mobile_users", "username", phone, "password", "abc123456", "user_type", type,
                "area_id", "370102", "nickname", type.equals( "1" ) ? name : "", "merchant_name", name,
                "merchant_principal", "张三", "head_url", "", "flow_properties", "", "plants", "", "is_member", "0" );
    }

    /**
     * Adds a product of the seller. kind goes to product_name_id, price fills both price and
     * member_price, and sold goes to sold_out. Every product is named 复合肥, so only the brand tells
     * them apart.
     */
    public static JsonObject product( JsonObject seller, String brand, String kind, String price, String sold )
    {
        return addRow( "product", "moblie_users_id", seller.get( "id" ).getAsString(), "area_id", "370102",
                "product_name_id", kind, "product_name", "复合肥", "product_type", "复合肥", "brand_name", brand,
                "enterprise_name", "测试化肥厂", "price", price, "member_price", price, "sold_out", sold, "stock", "100",
                "crop", "玉米" );
    }

    /** Logs in on LoginActivity and waits until it has stored the new session. */
    public static void login( JsonObject user ) throws Exception
    {
        Accounts.logIn( user.get( "username" ).getAsString(), Accounts.PASSWORD );
    }

    /** Taps the view and builds the screen it starts. */
    public static < T extends Activity > T open( Activity from, View tapped, Class< T > screen )
    {
        tapped.performClick();
        return ServicesTestHelp.started( from, screen );
    }

    public static void type( Activity activity, int id, String text )
    {
        ( (EditText) activity.findViewById( id ) ).setText( text );
    }

    public static String text( View view, int id )
    {
        return ( (TextView) view.findViewById( id ) ).getText().toString();
    }

    /** The rows the list shows now, each bound as the user sees it (headers and footers left out). */
    public static List< View > rows( ListView list )
    {
        // A list with headers or footers wraps its adapter, and the wrapped one is used so they
        // are not counted as rows.
        ListAdapter adapter = list.getAdapter() instanceof HeaderViewListAdapter
                ? ( (HeaderViewListAdapter) list.getAdapter() ).getWrappedAdapter() : list.getAdapter();
        List< View > rows = new ArrayList< View >();
        for ( int i = 0; i < adapter.getCount(); i++ )
        {
            // Each row is bound into a new view rather than read off the screen, so rows that are
            // not laid out still count.
            rows.add( adapter.getView( i, null, list ) );
        }
        return rows;
    }

    /** The texts of one TextView id over the rows. */
    public static List< String > column( ListView list, int id )
    {
        List< String > texts = new ArrayList< String >();
        for ( View row : rows( list ) )
        {
            texts.add( text( row, id ) );
        }
        return texts;
    }

    /**
     * Pages an XListView whose first page of 20 shows: load more fails on the network and is asked again,
     * then a refresh and load more once more; each load more brings the list to all rows.
     */
    public static void pageAfterAFailure( XListView.IXListViewListener lists, ListView list, int all ) throws Exception
    {
        View more = list.findViewById( R.id.xlistview_footer_content );
        // Counts what the ListView itself holds, less its headers and footers. This is the number
        // that grows when a page lands.
        Callable< Integer > rows = () -> list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
        // The toasts are cleared so an earlier 数据异常 toast cannot pass the wait below.
        ShadowToast.reset();
        AppHost.offline( true );
        // The finally brings the network back even if the wait fails, so later steps are not left
        // offline.
        try
        {
            more.performClick();
            AppHost.waitFor( () -> ShadowToast.showedToast( "数据异常,请稍后再试" ) );
        }
        finally
        {
            AppHost.offline( false );
        }
        more.performClick(); // 失败的那一页再要一次
        AppHost.waitFor( () -> rows.call() == all );
        lists.onRefresh(); // 下拉刷新: 满 20 条, 加载更多又能用
        AppHost.waitFor( () -> rows.call() == 20 );
        more.performClick();
        AppHost.waitFor( () -> rows.call() == all );
    }

    /** Taps data row n of the list (after its headers). */
    public static void tapRow( ListView list, int n )
    {
        // Item click positions count the headers, so data row n sits at the header count plus n.
        int position = list.getHeaderViewsCount() + n;
        list.performItemClick( list.getAdapter().getView( position, null, list ), position, position );
    }

    /** Picks the item with this text in the single-choice dialog now showing. */
    public static void choose( String item )
    {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView items = (ListView) dialog.findViewById( R.id.lvData );
        for ( int i = 0; i < items.getAdapter().getCount(); i++ )
        {
            if ( item.equals( items.getAdapter().getItem( i ) ) )
            {
                // The item is clicked by its position, so the row needs no view. If nothing
                // matches, an AssertionError is thrown.
                items.performItemClick( null, i, i );
                return;
            }
        }
        throw new AssertionError( "no item " + item );
    }

    /** Taps the picture view, chooses the gallery in the popup and answers with a small picture file. */
    public static void pickPicture( Activity activity, View picture ) throws Exception
    {
        picture.performClick();
        PopupWindow popup = shadowOf( RuntimeEnvironment.getApplication() ).getLatestPopupWindow();
        popup.getContentView().findViewById( R.id.btn_choose_photo ).performClick();
        // A 4x4 JPEG in a temp file is enough for the screen to decode as a picture.
        File file = File.createTempFile( "picture", ".jpg" );
        FileOutputStream out = new FileOutputStream( file );
        Bitmap.createBitmap( 4, 4, Bitmap.Config.ARGB_8888 ).compress( Bitmap.CompressFormat.JPEG, 90, out );
        out.close();
        // The answer is sent with the request's own intent so it reaches the activity as the
        // result of that request.
        Intent request = shadowOf( activity ).getNextStartedActivityForResult().intent;
        shadowOf( activity ).receiveResult( request, Activity.RESULT_OK, new Intent().setData( Uri.fromFile( file ) ) );
    }
}
