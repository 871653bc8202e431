/*
 * Exercises the seller's side of bidding under Robolectric: the paged list of open tenders, the
 * bid editor with its field checks, and the my-bids list with its states. Tenders and bids are
 * written straight into the server's tables, with titles carrying System.nanoTime() so rows of
 * other tests and runs are told apart. Screens are walked by clicking views and building each next
 * activity from the intent the previous one started. Lists load asynchronously, so every check on
 * them goes through AppHost.waitFor.
 */
package com.mn.dameinong.bid;

import static com.mn.dameinong.bid.BidSteps.login;
import static com.mn.dameinong.bid.BidSteps.pickDate;
import static com.mn.dameinong.bid.BidSteps.rows;
import static com.mn.dameinong.bid.BidSteps.rowsWith;
import static com.mn.dameinong.bid.BidSteps.text;
import static com.mn.dameinong.bid.BidSteps.type;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.mn.dameinong.Accounts;
import com.mn.dameinong.AppHost;
import com.mn.dameinong.R;
import com.mn.dameinong.ServicesTestHelp;
import com.mn.dameinong.bid.adapter.MyBidListViewAdapter;
import com.mn.dameinong.merchant.bean.MyBidBean;
import com.mn.dameinong.merchant.MerchantMainActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BidMainActivityTest
{
    @Test
    public void sellerPagesOpenTendersBidsOnOneAndSeesItInProgress() throws Exception
    {
        // Tenders get titles prefix+0 to prefix+20, 21 in all, one past the 20 rows the first page
        // shows.
        String title = "尿素" + System.nanoTime() + "-";
        for ( int i = 0; i <= 20; i++ )
        {
            addOpenTender( title + i );
        }
        login( BidSteps.SELLER );
        MerchantMainActivity home = Robolectric.buildActivity( MerchantMainActivity.class ).setup().get();
        home.findViewById( R.id.ll_wytb ).performClick(); // 我要投标
        // The seller home's tile must start BidMainActivity; its intent is then used to build the
        // list screen.
        Intent open = shadowOf( home ).getNextStartedActivity();
        assertEquals( BidMainActivity.class.getName(), open.getComponent().getClassName() );
        ActivityController< BidMainActivity > shown = Robolectric.buildActivity( BidMainActivity.class, open ).setup();
        BidMainActivity main = shown.get();
        ListView tenders = (ListView) main.findViewById( R.id.xlistview );
        // prefix+20, added last, is on the first page; prefix+0, added first, is expected only
        // after loading more.
        AppHost.waitFor( () -> rows( tenders ).size() == 20 );
        main.findViewById( R.id.xlistview_footer_content ).performClick(); // 加载更多
        AppHost.waitFor( () -> rowsWith( tenders, R.id.tv_item_name, title + 0 ).size() == 1 );

        // Bids on prefix+20; the editor is built from the intent the row's button started and must
        // show that tender's title.
        rowsWith( tenders, R.id.tv_item_name, title + 20 ).get( 0 ).findViewById( R.id.btn_bid ).performClick();
        BidEditorActivity editor = Robolectric.buildActivity( BidEditorActivity.class,
                shadowOf( main ).getNextStartedActivity() ).setup().get();
        assertEquals( title + 20, text( editor.getWindow().getDecorView(), R.id.tv_item_name ) );
        type( editor, R.id.et_bid_number, "10吨" );
        type( editor, R.id.et_specifications, "50kg/袋" );
        // Supply date three days from today, picked in the date dialog.
        pickDate( editor, R.id.tv_supply_time, 3 );
        type( editor, R.id.et_quote, "2350" );
        type( editor, R.id.et_explain, "送货到村" );
        editor.findViewById( R.id.btn_submit ).performClick();
        // The editor finishes once the bid is accepted, so the toast is read only after that.
        AppHost.waitFor( editor::isFinishing );
        assertEquals( "投标成功", ShadowToast.getTextOfLatestToast() );
        shown.pause().resume(); // 回到列表：重新加载第一页，整页时加载更多再次可用
        AppHost.waitFor( () -> rows( tenders ).size() == 20 );
        main.findViewById( R.id.xlistview_footer_content ).performClick();
        AppHost.waitFor( () -> rowsWith( tenders, R.id.tv_item_name, title + 0 ).size() == 1 );

        // Switching to my bids puts a new ListView under the same id, so the test waits until the
        // id resolves to a different view before reading rows.
        main.findViewById( R.id.menu_mybid ).performClick();
        AppHost.waitFor( () -> main.findViewById( R.id.xlistview ) != tenders );
        ListView mine = (ListView) main.findViewById( R.id.xlistview );
        AppHost.waitFor( () -> rowsWith( mine, R.id.tv_item_name, title + 20 ).size() == 1 );
        assertEquals( "进行中", text( rowsWith( mine, R.id.tv_item_name, title + 20 ).get( 0 ), R.id.tv_is_bid ) );
    }

    @Test
    public void myBidsPullDownTurnsLoadMoreBackOnAfterAFullPage() throws Exception
    {
        // A new role-"2" user has no bids yet, so the list first ends with the footer's no-more
        // hint.
        String seller = Accounts.newUser( "2" );
        login( seller );
        BidMainActivity main = Robolectric.buildActivity( BidMainActivity.class,
                new Intent().putExtra( "extra", "mybid" ) ).setup().get();
        ListView mine = (ListView) main.findViewById( R.id.xlistview );
        AppHost.waitFor( () -> main.getString( R.string.xlistview_footer_hint_nomore ).equals(
                text( main.getWindow().getDecorView(), R.id.xlistview_footer_hint_textview ) ) ); // 还没有投标
        // One open tender, then 21 bids by this seller written straight to the tender table, one
        // past a full page of 20.
        String tenderId = addOpenTender( "钾肥" + System.nanoTime() ).get( "id" ).getAsString();
        for ( int i = 0; i <= 20; i++ )
        {
            JsonObject bid = new JsonObject();
            bid.addProperty( "invite_tender_id", tenderId );
            bid.addProperty( "mobile_users_id", seller );
            AppHost.server().add( "tender", bid );
        }
        // Pulling down reloads the first page; getting 20 rows back turns load-more on again, and
        // one click brings the 21st.
        ServicesTestHelp.pull( mine, true );
        AppHost.waitFor( () -> rows( mine ).size() == 20 );
        main.findViewById( R.id.xlistview_footer_content ).performClick();
        AppHost.waitFor( () -> rows( mine ).size() == 21 );

        // 列表中的空项不沿用上一行的投标
        List< MyBidBean > bids = new Gson().fromJson( "[{'tender_status':'1','invite_tender':{'title':'尿素'}},null]",
                new TypeToken< List< MyBidBean > >() {}.getType() );
        // Binding row 1 passes row 0's view as convertView, the case where a null item could keep
        // the previous row's values; the test passes as long as this binding does not throw.
        MyBidListViewAdapter adapter = new MyBidListViewAdapter( main, bids );
        adapter.getView( 1, adapter.getView( 0, null, mine ), mine );
    }

    @Test
    public void bidEditorRefusesEachEmptyField() throws Exception
    {
        // Built with no intent; each step fills one more field and expects the toast for the next
        // field in the editor's check order.
        BidEditorActivity editor = Robolectric.buildActivity( BidEditorActivity.class ).setup().get();
        assertEquals( "投标数量不能为空", submit( editor ) );
        type( editor, R.id.et_bid_number, "10吨" );
        assertEquals( "规格不能为空", submit( editor ) );
        type( editor, R.id.et_specifications, "50kg/袋" );
        assertEquals( "供货时间不能为空", submit( editor ) );
        pickDate( editor, R.id.tv_supply_time, 3 );
        assertEquals( "销售报价不能为空", submit( editor ) );
        type( editor, R.id.et_quote, "2350" );
        assertEquals( "相关说明不能为空", submit( editor ) );
    }

    /**
     * ShadowToast keeps the last toast, so if a click shows none, the previous text comes back.
     */
    private static String submit( BidEditorActivity editor )
    {
        editor.findViewById( R.id.btn_submit ).performClick();
        return ShadowToast.getTextOfLatestToast();
    }

    /** A buyer's tender open until tomorrow, as the server holds it. */
    private static JsonObject addOpenTender( String title )
    {
        // The table list is the server's own, so adding to it puts the tender on the server.
        List< JsonObject > tenders = AppHost.server().table( "invite_tender" );
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add( Calendar.DAY_OF_MONTH, 1 );
        String day = new SimpleDateFormat( "yyyy-MM-dd" ).format( tomorrow.getTime() );
        JsonObject row = new JsonObject();
        long id = 0;
        // The new id is one above the largest id in the table, e.g. ids 3 and 7 give 8; an empty
        // table gives 1.
        for ( JsonObject other : tenders )
        {
            id = Math.max( id, other.get( "id" ).getAsLong() );
        }
        row.addProperty( "id", String.valueOf( id + 1 ) );
        row.addProperty( "title", title );
        row.addProperty( "num", "20吨" );
        row.addProperty( "norms", "40kg/袋" );
        row.addProperty( "crop", "玉米" );
        row.addProperty( "area", "300亩" );
        // Times use the server's form with a millisecond field; quoting ends at the last second of
        // tomorrow, so the tender is still open today.
        row.addProperty( "supply_time", day + " 00:00:00:000" );
        row.addProperty( "quote_ent_time", day + " 23:59:59:000" );
        row.addProperty( "create_time", "2016-03-01 08:00:00:000" );
        // Owned by user id 2, the id MainActivityTest pairs with the buyer's phone; status 0 is
        // the open state, which picking a winner changes to 2 in MyBidActivityTest.
        row.addProperty( "mobile_users_id", "2" );
        row.addProperty( "invite_tender_status", "0" );
        tenders.add( row );
        return row;
    }
}
