/*
 * Drives the buyer's promotions flow end to end on Robolectric against the shared test server. The
 * test seeds two promotions with their unread marks, logs the buyer in and opens the list from the
 * home screen. It then opens the detail, checks the 128.00 price, opens the goods detail and adds
 * the product to the cart. It checks the server's cart row and the cart screen's total, and
 * finally opens a new list to see the read mark gone. The helpers build the seeded rows, pick list
 * rows by exact name and read the buyer's cart row.
 */
package com.mn.dameinong.salespromotion;

import static com.mn.dameinong.ServicesTestHelp.started;
import static com.mn.dameinong.salespromotion.PromotionSteps.rows;
import static com.mn.dameinong.salespromotion.PromotionSteps.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.mn.dameinong.Accounts;
import com.mn.dameinong.AppHost;
import com.mn.dameinong.R;
import com.mn.dameinong.activity.MainActivity;
import com.mn.dameinong.mall.GoodsDetailActivity;
import com.mn.dameinong.mall.ShoppingActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UserSelesPromotionActivityTest
{
    @Test
    public void buyerSeesTheAreasPromotionsReadsOneAndPutsAProductInTheCartAtItsPrice() throws Exception
    {
        String buyer = Accounts.newUser( "1" );
        String seller = Accounts.newUser( "2" );
        JsonObject product = PromotionSteps.product( seller, "丰收牌" );
        // The nanoTime suffix keeps this run's promotion name apart from rows other tests leave in
        // the same server.
        String name = "夏季促销" + System.nanoTime();
        JsonObject unread = promotion( seller, "370102", name, product, buyer );
        // A second promotion of the same seller under area 410102 and a longer name; named()
        // compares whole texts, so "商家活动名称:" + name + "外地" never counts as the tested row.
        promotion( seller, "410102", name + "外地", product, buyer );
        MainActivity home = Robolectric.buildActivity( MainActivity.class, Accounts.logIn( buyer, Accounts.PASSWORD ) ).setup().get();
        home.findViewById( R.id.ll_cxhd ).performClick(); // 促销活动
        UserSelesPromotionActivity list = started( home, UserSelesPromotionActivity.class );
        ListView promotions = (ListView) list.findViewById( R.id.seles_promotion_list_view );
        // Waits until the list shows exactly one row with the tested name, then reads that row;
        // the tag named() set on it is its index in rows(list), used below as the clicked
        // position.
        AppHost.waitFor( () -> named( promotions, name ).size() == 1 );
        View row = named( promotions, name ).get( 0 );
        // read_status "1" in the seeded mark goes with a visible unread marker on the row.
        assertEquals( View.VISIBLE, row.findViewById( R.id.activity_read_status ).getVisibility() );

        promotions.performItemClick( row, (Integer) row.getTag( R.id.activity_name ), 0 );
        UserSelesPromotionDetailActivity detail = started( list, UserSelesPromotionDetailActivity.class );
        ListView goods = (ListView) detail.findViewById( R.id.seles_promotion_list_view );
        // unread is the object add() returned at the end of promotion(), so this wait also needs
        // its read_status to change from "1" to "0", which follows from opening the detail.
        AppHost.waitFor( () -> goods.getAdapter() != null && "0".equals( unread.get( "read_status" ).getAsString() ) );
        // The seeded item price "128.00" is shown with the 促销价￥ prefix.
        assertEquals( "促销价￥128.00", text( rows( goods ).get( 0 ), R.id.seles_price ) );
        goods.performItemClick( rows( goods ).get( 0 ), 0, 0 );
        Intent goodsDetail = shadowOf( detail ).getNextStartedActivity();
        assertEquals( GoodsDetailActivity.class.getName(), goodsDetail.getComponent().getClassName() );
        assertEquals( product.get( "id" ).getAsString(), goodsDetail.getStringExtra( "goods_id" ) );
        // Clicking the row's order_text adds the product to the cart; success is seen only through
        // the toast text.
        rows( goods ).get( 0 ).findViewById( R.id.order_text ).performClick(); // 加入购物车
        AppHost.waitFor( () -> "加入购物车成功".equals( ShadowToast.getTextOfLatestToast() ) );
        JsonObject cart = cartRow( buyer );
        assertEquals( product.get( "id" ).getAsString(), cart.get( "products_id" ).getAsString() );
        assertEquals( "128.00", cart.get( "promotion_price" ).getAsString() );
        // Opens the cart screen directly, without a logged-in intent; after select-all, the total
        // for the one cart row must be the promotion price, "￥128.00元".
        ShoppingActivity shopping = Robolectric.buildActivity( ShoppingActivity.class ).setup().get(); // 购物车按促销价算
        ViewGroup cartRows = (ViewGroup) shopping.findViewById( R.id.listview_goods );
        AppHost.waitFor( () -> cartRows.getChildCount() == 1 );
        shopping.findViewById( R.id.imageview_all_check ).performClick();
        AppHost.waitFor( () -> "￥128.00元".equals( ( (TextView) shopping.findViewById( R.id.textview_price ) ).getText().toString() ) );

        // A fresh list activity loads the marks again, so the row of the now-read promotion must
        // hide its marker.
        UserSelesPromotionActivity again = Robolectric.buildActivity( UserSelesPromotionActivity.class ).setup().get();
        ListView readList = (ListView) again.findViewById( R.id.seles_promotion_list_view );
        AppHost.waitFor( () -> named( readList, name ).size() == 1 );
        assertEquals( View.GONE, named( readList, name ).get( 0 ).findViewById( R.id.activity_read_status ).getVisibility() );
    }

    /** A running promotion of the seller with the product at 128.00, unread by the buyer; returns the buyer's read mark. */
    private static JsonObject promotion( String seller, String area, String name, JsonObject product, String buyer )
    {
        // Start and end times both fall on today's date, so the promotion covers the day the test
        // runs.
        String day = new SimpleDateFormat( "yyyy-MM-dd" ).format( new Date() );
        JsonObject item = new JsonObject();
        item.addProperty( "products_id", product.get( "id" ).getAsString() );
        item.addProperty( "code", product.get( "code" ).getAsString() );
        item.addProperty( "promotion_price", "128.00" );
        JsonArray items = new JsonArray();
        items.add( item );
        JsonObject promotion = new JsonObject();
        String code = "CXT" + System.nanoTime();
        String[] keyValues = { "promotion_code", code, "mobile_users_id", seller, "area_id", area, "promotion_name", name,
            "promotion_desc", "化肥八折", "promotion_start_time", day + " 00:00:00:00", "promotion_end_time", day + " 23:59:59:59",
            "img_url1", "/upload/promotion/summer.jpg", "status", "1" };
        // keyValues alternates key and value; stepping by 2 adds its 18 strings as 9 properties.
        for ( int i = 0; i < keyValues.length; i += 2 )
        {
            promotion.addProperty( keyValues[i], keyValues[i + 1] );
        }
        promotion.add( "items", items );
        AppHost.server().add( "promotion", promotion );
        JsonObject unread = new JsonObject();
        unread.addProperty( "promotion_code", code );
        unread.addProperty( "mobile_users_id", buyer );
        unread.addProperty( "read_status", "1" );
        // Returns the row add() gave back for the buyer's mark, which the test watches for
        // read_status to change.
        return AppHost.server().add( "promotion_user", unread );
    }

    /** The rows of the list that show the promotion's name, each tagged with its place. */
    private static List< View > named( ListView list, String name )
    {
        List< View > found = new ArrayList< View >();
        List< View > rows = rows( list );
        for ( int i = 0; i < rows.size(); i++ )
        {
            // Matches the row's full text, prefix included, by equality, so a name that only
            // starts with name is skipped.
            if ( ( "商家活动名称:" + name ).equals( text( rows.get( i ), R.id.activity_name ) ) )
            {
                // Tags the row with its index in rows(list), overwriting any earlier tag under
                // this id.
                rows.get( i ).setTag( R.id.activity_name, i ); // 行的位置
                found.add( rows.get( i ) );
            }
        }
        return found;
    }

    private static JsonObject cartRow( String buyer )
    {
        // Holds the server object's lock while walking shop_cart, so the walk does not interleave
        // with other code that locks the same object.
        synchronized ( AppHost.server() )
        {
            for ( JsonObject row : AppHost.server().table( "shop_cart" ) )
            {
                // Returns the first cart row whose purchaser is the buyer; a second row of the
                // same buyer is never looked at.
                if ( buyer.equals( row.get( "mobile_users_id_purchaser" ).getAsString() ) )
                {
                    return row;
                }
            }
        }
        // Reached when the buyer has no cart row at all, which fails the test.
        throw new AssertionError( "nothing in the cart" );
    }
}
