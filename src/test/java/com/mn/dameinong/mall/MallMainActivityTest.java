/*
 * Opens the mall from the buyer's and the seller's home screens and checks which tab page each
 * intent shows. It also checks that the tabs switch pages, that the cart badge reads the stored
 * count, and that a recreated mall keeps its three pages and its current tab. A page counts as
 * shown when its child of R.id.container is VISIBLE.
 */
package com.mn.dameinong.mall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mn.dameinong.AppApplication;
import com.mn.dameinong.R;
import com.mn.dameinong.activity.MainActivity;
import com.mn.dameinong.merchant.MerchantMainActivity;
import com.mn.dameinong.utils.PreferencesUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MallMainActivityTest
{
    /**
     * Indexes of the pages among R.id.container's children.
     */
    private static final int HOME = 0, CLASSIFY = 1, PERSONAL = 2;

    @Before
    public void setUp() throws Exception
    {
        MallBuyer.sync();
        MallBuyer.logIn( "0" );
    }

    @Test
    public void buyerAndSellerHomesOpenTheMallWhoseTabsSwitchAndWhoseCartButtonOpensTheCart() throws Exception
    {
        MainActivity home = Robolectric.buildActivity( MainActivity.class ).setup().get();
        home.findViewById( R.id.topRightBtn ).performClick();
        // Read before the next click because each getNextStartedActivity call removes the intent
        // it returns; reading later would yield the mall intent instead.
        Intent toPersonal = shadowOf( home ).getNextStartedActivity();
        home.findViewById( R.id.ll_nzsc ).performClick();
        Intent toMall = shadowOf( home ).getNextStartedActivity();
        assertEquals( MallMainActivity.class.getName(), toMall.getComponent().getClassName() );
        assertEquals( "mallMain", toMall.getStringExtra( "activityPage" ) );

        // Stored before the mall is built, so the badge reads 2 at startup.
        PreferencesUtil.putInt( AppApplication.getApp(), "shopcartnum", 2 );
        MallMainActivity personal = Robolectric.buildActivity( MallMainActivity.class, toPersonal ).setup().get();
        assertTrue( shown( personal, PERSONAL ) && !shown( personal, HOME ) );
        TextView badge = (TextView) personal.findViewById( R.id.textview_cart_num );
        assertEquals( View.VISIBLE, badge.getVisibility() );
        assertEquals( "2", badge.getText().toString() );

        MerchantMainActivity seller = Robolectric.buildActivity( MerchantMainActivity.class ).setup().get();
        seller.findViewById( R.id.ll_dmnsc ).performClick();
        ActivityController< MallMainActivity > controller = Robolectric.buildActivity( MallMainActivity.class, shadowOf( seller ).getNextStartedActivity() ).setup();
        MallMainActivity mall = controller.get();
        assertTrue( shown( mall, HOME ) );
        mall.findViewById( R.id.menu_classify ).performClick();
        // Runs the pending main-looper work so the page switch is finished before visibility is
        // read.
        shadowOf( android.os.Looper.getMainLooper() ).idle();
        assertTrue( shown( mall, CLASSIFY ) && !shown( mall, HOME ) );
        mall.findViewById( R.id.menu_personal ).performClick();
        shadowOf( android.os.Looper.getMainLooper() ).idle();
        assertTrue( shown( mall, PERSONAL ) && !shown( mall, CLASSIFY ) );
        // recreate() rebuilds the activity as after a configuration change; exactly three
        // container children proves the pages weren't added a second time.
        mall = controller.recreate().get(); // 旋转屏幕: 三页各一份, 仍在我的
        assertEquals( 3, ( (ViewGroup) mall.findViewById( R.id.container ) ).getChildCount() );
        assertTrue( shown( mall, PERSONAL ) && !shown( mall, HOME ) );
        mall.findViewById( R.id.btn_shopping ).performClick();
        assertEquals( ShoppingActivity.class.getName(), shadowOf( mall ).getNextStartedActivity().getComponent().getClassName() );
    }

    /** Whether the tab's page (the container holds home, categories, personal in this order) shows. */
    private static boolean shown( MallMainActivity mall, int page )
    {
        return ( (ViewGroup) mall.findViewById( R.id.container ) ).getChildAt( page ).getVisibility() == View.VISIBLE;
    }
}
