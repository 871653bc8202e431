/*
 * Drives the seller's order management screens against the AppHost backend. Orders are written
 * straight into the server with SellerOrders.add, and then the tests open the screen, read the
 * three status counters, page the pending, handled and completed lists, and search. The screens
 * load asynchronously, so every check waits with AppHost.waitFor. The tab helper returns whichever
 * fragment currently fills the container, and pageAfterAFailure drives that fragment as the list
 * listener. For that reason tab must be read only after a tab switch has taken effect.
 */
package com.mn.dameinong.ordermanage;

import static com.mn.dameinong.ServicesTestHelp.started;
import static com.mn.dameinong.bid.BidSteps.rows;
import static com.mn.dameinong.bid.BidSteps.text;
import static com.mn.dameinong.merchant.ShopSteps.pageAfterAFailure;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.mn.dameinong.Accounts;
import com.mn.dameinong.AppHost;
import com.mn.dameinong.R;
import com.mn.dameinong.merchant.MerchantMainActivity;
import com.mn.dameinong.widget.xlistview.XListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OrderManageMainActivityTest
{
    @Test
    public void sellerSeesCountsPagesTheTabsSearchesAndOpensAnOrder() throws Exception
    {
        String seller = Accounts.newUser( "2" );
        String buyer = Accounts.newUser( "1" );
        // Twenty-one pending orders is one more than the first page of 20, so loading the next
        // page must bring exactly one more row (20 + 1 = 21).
        for ( int i = 0; i < 21; i++ )
        {
            SellerOrders.add( seller, buyer, "1", "0", "0", "张" + i );
        }
        // One order in each of the other two states, so the handled and completed counters both
        // read 1 and the completed tab holds a single row that can be checked by consignee.
        SellerOrders.add( seller, buyer, "1", "1", "0", "李四" );
        // The returned row is kept so its server id can be compared with the id the details screen
        // is opened with.
        JsonObject done = SellerOrders.add( seller, buyer, "1", "2", "0", "王五" );
        // Accounts.logIn returns the Intent the merchant home is built with, so the home starts as
        // this seller.
        MerchantMainActivity home = Robolectric.buildActivity( MerchantMainActivity.class,
            Accounts.logIn( seller, Accounts.PASSWORD ) ).setup().get();
        home.findViewById( R.id.ll_ddgl ).performClick(); // 订单管理
        OrderManageMainActivity main = started( home, OrderManageMainActivity.class );
        // Waiting for the pending counter to read 21 means the counts have arrived before the
        // other two counters are read.
        AppHost.waitFor( () -> "21".equals( shown( main, R.id.tv_pending_number ) ) );
        assertEquals( "1", shown( main, R.id.tv_alreadyresolved_number ) );
        assertEquals( "1", shown( main, R.id.tv_complete_number ) );
        ListView pending = (ListView) main.findViewById( R.id.xlistview );
        AppHost.waitFor( () -> rows( pending ).size() == 20 );
        // At this point tab(main) is the pending fragment, and 21 is the row count expected once
        // the second page is in.
        pageAfterAFailure( tab( main ), pending, 21 ); // 加载更多

        // Switching tabs swaps the fragment, so the pending ListView reference is no longer the
        // list on screen. The wait therefore looks for a different list view that holds the one
        // completed order.
        main.findViewById( R.id.ll_complete ).performClick();
        AppHost.waitFor( () -> main.findViewById( R.id.xlistview ) != pending
            && rows( (ListView) main.findViewById( R.id.xlistview ) ).size() == 1 );
        assertEquals( "收货人：王五", text( rows( (ListView) main.findViewById( R.id.xlistview ) ).get( 0 ), R.id.tv_consignee ) );

        main.findViewById( R.id.rl_search ).performClick();
        OrderSearchActivity search = started( main, OrderSearchActivity.class );
        ListView found = (ListView) search.findViewById( R.id.xlistview );
        ( (EditText) search.findViewById( R.id.et_search ) ).setText( "张" );
        search.findViewById( R.id.tv_search ).performClick();
        AppHost.waitFor( () -> rows( found ).size() == 20 );
        pageAfterAFailure( search, found, 21 );
        ( (EditText) search.findViewById( R.id.et_search ) ).setText( "王五" );
        search.findViewById( R.id.tv_search ).performClick();
        AppHost.waitFor( () -> rows( found ).size() == 1 );
        found.performItemClick( rows( found ).get( 0 ), 1, 0 ); // 第一行在刷新头部之后
        // The tap must start OrderDetailsActivity with the order's server id as the "id" extra.
        Intent detail = shadowOf( search ).getNextStartedActivity();
        assertEquals( OrderDetailsActivity.class.getName(), detail.getComponent().getClassName() );
        assertEquals( done.get( "id" ).getAsString(), detail.getStringExtra( "id" ) );
    }

    @Test
    public void searchRefusesAnEmptyKeywordAndSaysWhenNothingIsFound() throws Exception
    {
        Accounts.logIn( Accounts.newUser( "2" ), Accounts.PASSWORD );
        OrderSearchActivity search = Robolectric.buildActivity( OrderSearchActivity.class ).setup().get();
        search.findViewById( R.id.tv_search ).performClick();
        assertEquals( "请输入搜索内容", ShadowToast.getTextOfLatestToast() );
        ( (EditText) search.findViewById( R.id.et_search ) ).setText( "没有这个订单" );
        search.findViewById( R.id.tv_search ).performClick();
        AppHost.waitFor( () -> "没有搜索到内容".equals( ShadowToast.getTextOfLatestToast() ) );
    }

    @Test
    public void theHandledAndCompletedTabsPageAfterAFailedLoadMore() throws Exception
    {
        String seller = Accounts.newUser( "2" );
        String buyer = Accounts.newUser( "1" );
        // Twenty-one orders in each of the handled and completed states, so both tabs have a
        // second page holding one row.
        for ( int i = 0; i < 21; i++ )
        {
            SellerOrders.add( seller, buyer, "1", "1", "0", "李" + i );
            SellerOrders.add( seller, buyer, "1", "2", "0", "王" + i );
        }
        Accounts.logIn( seller, Accounts.PASSWORD );
        // Here the screen is built directly after login instead of being reached through the
        // merchant home.
        OrderManageMainActivity main = Robolectric.buildActivity( OrderManageMainActivity.class ).setup().get();
        for ( int tab : new int[] { R.id.ll_alreadyresolved, R.id.ll_complete } )
        {
            main.findViewById( tab ).performClick();
            // Idling the main looper runs the tab switch's fragment work before the list view is
            // looked up, so the list found belongs to the new tab.
            shadowOf( main.getMainLooper() ).idle();
            ListView orders = (ListView) main.findViewById( R.id.xlistview );
            AppHost.waitFor( () -> rows( orders ).size() == 20 );
            pageAfterAFailure( tab( main ), orders, 21 );
        }
    }

    /** The tab shown now. */
    private static XListView.IXListViewListener tab( OrderManageMainActivity main )
    {
        // Throws ClassCastException if the fragment in the container does not implement the list
        // listener.
        return (XListView.IXListViewListener) main.getSupportFragmentManager().findFragmentById( R.id.container );
    }

    private static String shown( Activity activity, int id )
    {
        // Searches the whole window's decor view, so the counters are found wherever they sit in
        // the layout.
        return text( activity.getWindow().getDecorView(), id );
    }
}
