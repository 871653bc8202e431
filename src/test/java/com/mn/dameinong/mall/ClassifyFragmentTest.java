/*
 * Checks the mall's category browsing. A third-level category reached from the classify tab lists
 * its goods and adds one to the cart, and a second-level category with no goods gives an empty
 * list. setUp syncs MallBuyer, logs a buyer in and creates one product, whose id the first test
 * expects as the only listed item. The category container holds two panels: child 0 is a grid of
 * second levels, and child 1 is a list of second levels, each with a grid of its third levels.
 * Which panel is visible depends on the chosen first level. Tapping a category starts
 * ClassifyActivity with a ClassifyBean, and the test builds the goods screen from that Intent.
 */
package com.mn.dameinong.mall;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.mn.dameinong.AppApplication;
import com.mn.dameinong.AppHost;
import com.mn.dameinong.R;
import com.mn.dameinong.mall.model.ClassifyBean;
import com.mn.dameinong.mall.model.GoodsBean;
import com.mn.dameinong.utils.PreferencesUtil;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ClassifyFragmentTest
{
    /**
     * Id of the buyer that setUp logged in.
     */
    private String mBuyer;
    /**
     * Id of the product created in setUp, whose name ends with the buyer id.
     */
    private String mGoods;

    @Before
    public void setUp() throws Exception
    {
        MallBuyer.sync();
        mBuyer = MallBuyer.logIn( "0" );
        mGoods = MallBuyer.product( mBuyer, "2", "丰" + mBuyer, "硫酸钾型复合肥" );
    }

    @Test
    public void aThirdLevelCategoryListsItsGoodsAndAddsOneToTheCart() throws Exception
    {
        MallMainActivity mall = Robolectric.buildActivity( MallMainActivity.class ).setup().get();
        mall.findViewById( R.id.menu_classify ).performClick();
        // Idling the main looper runs the posted work, so the classify panels are filled before
        // their children are read.
        shadowOf( Looper.getMainLooper() ).idle();
        ViewGroup panels = (ViewGroup) mall.findViewById( R.id.classify_container );
        // 化肥 (first, selected) has a third level: its second levels are rows, each with a grid of its third levels
        ListView rows = (ListView) panels.getChildAt( 1 ).findViewById( R.id.xListView1 );
        assertEquals( View.VISIBLE, panels.getChildAt( 1 ).getVisibility() );
        // Adapter position 1 is expected to be the 复合肥 row. Its name and its grid of third levels
        // are checked next.
        View compound = rows.getAdapter().getView( 1, null, rows );
        assertEquals( "复合肥", ( (TextView) compound.findViewById( R.id.textview_name ) ).getText().toString() );
        GridView thirds = (GridView) compound.findViewById( R.id.gridview );
        assertEquals( "硫酸钾型复合肥", name( thirds, 0 ) );
        thirds.performItemClick( null, 0, 0 );
        Intent intent = shadowOf( mall ).getNextStartedActivity();
        // The started Intent carries the tapped third level as the Parcelable "bean", expected to
        // have id "111".
        assertEquals( "111", ( (ClassifyBean) intent.getParcelableExtra( "bean" ) ).getId() );

        ClassifyActivity goods = Robolectric.buildActivity( ClassifyActivity.class, intent ).setup().get();
        ListView list = (ListView) goods.findViewById( R.id.xListView1 );
        AppHost.waitFor( () -> count( list ) > 0 );
        // Exactly one product is listed: the one setUp created.
        assertEquals( 1, count( list ) );
        assertEquals( mGoods, MallBuyer.goods( list ).getList().get( 0 ).getId() );
        // Positions in list.getAdapter() are one ahead of the goods adapter. While count is 1,
        // position 1 is the only goods row, and the item click below uses the same position.
        list.getAdapter().getView( 1, null, list ).findViewById( R.id.button_buy ).performClick();
        AppHost.waitFor( () -> "加入购物车成功".equals( ShadowToast.getTextOfLatestToast() ) );
        // Exactly one cart row must match this buyer, this product and quantity "1".
        assertEquals( 1, AppHost.server().table( "shop_cart" ).stream().filter( row -> mBuyer.equals( row.get( "mobile_users_id_purchaser" ).getAsString() )
                && mGoods.equals( row.get( "products_id" ).getAsString() ) && "1".equals( row.get( "products_num" ).getAsString() ) ).count() );
        // The cart count kept in preferences under "shopcartnum" must be 1 as well.
        assertEquals( 1, PreferencesUtil.getInt( AppApplication.getApp(), "shopcartnum", 0 ) );
        list.performItemClick( null, 1, 0 );
        assertEquals( mGoods, shadowOf( goods ).getNextStartedActivity().getStringExtra( "goods_id" ) );
    }

    @Test
    public void aSecondLevelCategoryWithoutGoodsShowsAnEmptyList() throws Exception
    {
        MallMainActivity mall = Robolectric.buildActivity( MallMainActivity.class ).setup().get();
        mall.findViewById( R.id.menu_classify ).performClick();
        ListView firsts = (ListView) mall.findViewById( R.id.xListView1 );
        // First-level position 4 is expected to have no third level, so panel 0, the grid, becomes
        // visible.
        firsts.performItemClick( null, 4, 0 );
        shadowOf( Looper.getMainLooper() ).idle();
        // 农膜 has no third level: its second levels are one grid
        ViewGroup panels = (ViewGroup) mall.findViewById( R.id.classify_container );
        assertEquals( View.VISIBLE, panels.getChildAt( 0 ).getVisibility() );
        GridView seconds = (GridView) panels.getChildAt( 0 ).findViewById( R.id.gridview );
        assertEquals( "地膜", name( seconds, 0 ) );
        seconds.performItemClick( null, 0, 0 );

        ListView list;
        List< GoodsBean > before;
        synchronized ( AppHost.server() ) // the stand-in serves under this lock: it answers after the list before the answer is noted
        {
            // Building the screen and reading its goods list while holding the server's lock
            // captures the list object as it was before any answer arrived.
            ClassifyActivity goods = Robolectric.buildActivity( ClassifyActivity.class, shadowOf( mall ).getNextStartedActivity() ).setup().get();
            list = (ListView) goods.findViewById( R.id.xListView1 );
            before = MallBuyer.goods( list ).getList();
        }
        // This compares references, so the wait ends once the adapter's list is replaced. An empty
        // answer is still noticed, even though the count stays 0.
        AppHost.waitFor( () -> MallBuyer.goods( list ).getList() != before );
        assertEquals( 0, count( list ) );
    }

    /**
     * Builds the grid cell at this position and returns the text of its textview_name.
     */
    private static String name( GridView grid, int position )
    {
        return ( (TextView) grid.getAdapter().getView( position, null, grid ).findViewById( R.id.textview_name ) ).getText().toString();
    }

    /**
     * Counts entries in the goods adapter that MallBuyer.goods finds for this list.
     */
    private static int count( ListView list )
    {
        return MallBuyer.goods( list ).getCount();
    }
}
