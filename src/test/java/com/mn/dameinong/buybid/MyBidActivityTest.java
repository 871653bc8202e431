/*
 * Follows a tender from the buyer's side under Robolectric: the buyer posts it on NewBidActivity,
 * bids are made through TemporaryAllHttpMethod.bid, the buyer picks a winner on BidDetailActivity,
 * and the seller's my-bids list shows won and lost. BidSteps.login switches the user between
 * steps, while one MyBidActivity controller is kept and resumed to reload the history. A second
 * test walks the form's field and date checks in the order the screen applies them.
 */
package com.mn.dameinong.buybid;

import static com.mn.dameinong.bid.BidSteps.BUYER;
import static com.mn.dameinong.bid.BidSteps.SELLER;
import static com.mn.dameinong.bid.BidSteps.indexOf;
import static com.mn.dameinong.bid.BidSteps.login;
import static com.mn.dameinong.bid.BidSteps.pickDate;
import static com.mn.dameinong.bid.BidSteps.rows;
import static com.mn.dameinong.bid.BidSteps.rowsWith;
import static com.mn.dameinong.bid.BidSteps.text;
import static com.mn.dameinong.bid.BidSteps.type;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.mn.dameinong.AppHost;
import com.mn.dameinong.R;
import com.mn.dameinong.bid.BidMainActivity;
import com.mn.dameinong.net.OnHttpCallBack;
import com.mn.dameinong.net.TemporaryAllHttpMethod;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MyBidActivityTest
{
    /**
     * Form fields in the order the form checks them; fill's values and the second test's toasts
     * are indexed the same way.
     */
    private static final int[] FIELDS = { R.id.edittext_goods_name, R.id.edittext_goods_num, R.id.edittext_format,
            R.id.edittext_crop, R.id.edittext_area, R.id.edittext_brand_name, R.id.edittext_product_type,
            R.id.edittext_npk_matching };

    @Test
    public void buyerPostsATenderAndPicksTheWinningBid() throws Exception
    {
        // The unique title lets tender() and the list lookups find this tender among all others.
        String title = "复合肥" + System.nanoTime();
        login( BUYER );
        ActivityController< MyBidActivity > history = Robolectric.buildActivity( MyBidActivity.class ).setup();
        history.get().findViewById( R.id.textview_top_right ).performClick(); // 新增
        NewBidActivity form = Robolectric.buildActivity( NewBidActivity.class,
                shadowOf( history.get() ).getNextStartedActivity() ).setup().get();
        fill( form, title, FIELDS.length );
        pickDate( form, R.id.textview_support_time, 0 );
        pickDate( form, R.id.textview_end_time, 0 ); // 截止到今天
        form.findViewById( R.id.textview_top_right ).performClick();
        AppHost.waitFor( form::isFinishing );
        assertEquals( "招标成功", ShadowToast.getTextOfLatestToast() );
        // After the form finishes, the resumed history must list the tender as 待投标.
        showsState( history, title, "待投标" );

        login( SELLER );
        // The id is read from the server row found by title.
        String tenderId = tender( title ).get( "id" ).getAsString();
        // Two bids on the same tender, the second one lower.
        bid( tenderId, "2100" );
        bid( tenderId, "2050" );

        login( BUYER );
        showsState( history, title, "已投标" );
        ListView tenders = (ListView) history.get().findViewById( R.id.xListView1 );
        // The item position is one past the row index, since BidSteps.rows leaves out the list's
        // header row at position 0.
        tenders.performItemClick( null, indexOf( tenders, R.id.textview_content, title ) + 1, 0 );
        BidDetailActivity detail = Robolectric.buildActivity( BidDetailActivity.class,
                shadowOf( history.get() ).getNextStartedActivity() ).setup().get();
        ListView bids = (ListView) detail.findViewById( R.id.xListView1 );
        AppHost.waitFor( () -> rows( bids ).size() == 2 );
        // The buyer picks the 2050 bid by its quote text and taps that row's submit image.
        rowsWith( bids, R.id.tv_quote_id, "销售报价:2050" ).get( 0 ).findViewById( R.id.imageview_submit ).performClick();
        AppHost.waitFor( detail::isFinishing );
        // The pick sets the server's tender status to 2.
        assertEquals( "2", tender( title ).get( "invite_tender_status" ).getAsString() );

        login( SELLER );
        BidMainActivity main = Robolectric.buildActivity( BidMainActivity.class,
                new Intent().putExtra( "extra", "mybid" ) ).setup().get();
        ListView mine = (ListView) main.findViewById( R.id.xlistview );
        // One row per bid with this title; with newer first, the 2050 bid comes first and is the
        // winner, giving won then lost.
        AppHost.waitFor( () -> rowsWith( mine, R.id.tv_item_name, title ).size() == 2 );
        List< String > states = new ArrayList< String >();
        for ( View row : rowsWith( mine, R.id.tv_item_name, title ) )
        {
            states.add( text( row, R.id.tv_is_bid ) );
        }
        assertEquals( Arrays.asList( "已中标", "未中标" ), states ); // 新的投标在前
    }

    @Test
    public void newTenderRefusesEachEmptyFieldAndEachDateRule() throws Exception
    {
        // Each pass fills the first i fields, so field i is the first empty one and toasts[i] is
        // expected; at i 0 nothing is filled and the goods name is refused.
        NewBidActivity form = Robolectric.buildActivity( NewBidActivity.class ).setup().get();
        String[] toasts = { "物品名称不能为空", "需求数量不能为空", "规格不能为空", "种植作物不能为空", "种植面积不能为空",
                "产品品牌不能为空", "产品种类不能为空", "NPK配比不能为空" };
        for ( int i = 0; i < FIELDS.length; i++ )
        {
            fill( form, "尿素", i );
            assertEquals( toasts[i], submit( form ) );
        }
        fill( form, "尿素", FIELDS.length );
        assertEquals( "供货时间不能为空", submit( form ) );
        // Supply in two days and end tomorrow puts the end before the supply.
        pickDate( form, R.id.textview_support_time, 2 );
        assertEquals( "截止时间不能为空", submit( form ) );
        pickDate( form, R.id.textview_end_time, 1 );
        assertEquals( "截止时间不能早于供货时间", submit( form ) );
        // Supply two days ago and end yesterday puts the end after the supply but before today.
        pickDate( form, R.id.textview_support_time, -2 );
        pickDate( form, R.id.textview_end_time, -1 );
        assertEquals( "截止时间不能早于今天", submit( form ) );
        // The supply picker is opened again only to be cancelled.
        form.findViewById( R.id.textview_support_time ).performClick();
        ShadowDialog.getLatestDialog().cancel(); // 取消选择：仍按已选的供货时间检查
        assertEquals( "截止时间不能早于今天", submit( form ) );
    }

    /** Fills the first n fields of the form (the goods name gets the title). */
    private static void fill( NewBidActivity form, String title, int n )
    {
        // Values line up with FIELDS; the title takes the goods-name slot.
        String[] values = { title, "20吨", "40kg/袋", "玉米", "300亩", "史丹利", "复合肥", "15-15-15" };
        for ( int i = 0; i < n; i++ )
        {
            type( form, FIELDS[i], values[i] );
        }
    }

    private static String submit( NewBidActivity form )
    {
        form.findViewById( R.id.textview_top_right ).performClick();
        return ShadowToast.getTextOfLatestToast();
    }

    /** Coming back to the buyer's tender history, which then shows the tender in this state. */
    private static void showsState( ActivityController< MyBidActivity > history, String title, String state )
            throws Exception
    {
        // Pause then resume reloads the history; the wait ends when exactly one row has the title
        // and its type text matches the state.
        history.pause().resume();
        ListView list = (ListView) history.get().findViewById( R.id.xListView1 );
        AppHost.waitFor( () -> rowsWith( list, R.id.textview_content, title ).size() == 1
                && state.equals( text( rowsWith( list, R.id.textview_content, title ).get( 0 ), R.id.textview_type ) ) );
    }

    private static JsonObject tender( String title )
    {
        // Returns the first row whose title matches, or null if none does.
        for ( JsonObject row : AppHost.server().table( "invite_tender" ) )
        {
            if ( title.equals( row.get( "title" ).getAsString() ) )
            {
                return row;
            }
        }
        return null;
    }

    /** The logged-in seller bids on the tender through the app's call. */
    private static void bid( String tenderId, String quote ) throws Exception
    {
        HashMap< String, String > map = new HashMap< String, String >();
        map.put( "num", "20吨" );
        map.put( "norms", "40kg/袋" );
        map.put( "supply_time", "2030-01-01 23:59:59:000" );
        map.put( "quote", quote );
        map.put( "content", "报价" + quote );
        map.put( "mobile_user_id", "1" );
        map.put( "invite_tender_id", tenderId );
        // Either callback fills the array, so the wait ends on success or failure alike; the reply
        // itself is not checked.
        final String[] answer = new String[1];
        TemporaryAllHttpMethod.bid( map, new OnHttpCallBack()
        {
            @Override
            public void onSuccess( String response )
            {
                answer[0] = response;
            }

            @Override
            public void onFail( String fail )
            {
                answer[0] = fail;
            }
        } );
        AppHost.waitFor( () -> answer[0] != null );
    }
}
