/*
 * Checks the mall home page: the goods zones, brand strip and slideshow it builds from the buyer's
 * area, the screens its controls open, and that it hides every section when the area has no goods.
 * setUp first runs the base-data sync so the local category table is filled before the mall
 * starts. opened() takes the next started intent and asserts its screen, so each click needs its
 * own opened() call, in the same order, or later checks read the wrong intent.
 */
package com.mn.dameinong.mall;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.mn.dameinong.AppHost;
import com.mn.dameinong.R;
import com.mn.dameinong.grainprice.GrainPriceActivity;
import com.mn.dameinong.knowledge.KnowledgeListActivity;
import com.mn.dameinong.mmweather.Weather;
import com.mn.dameinong.technician.ChatDetailListActivity;
import com.mn.dameinong.widget.view.HorizontalListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Dialog;
import android.content.Intent;

@RunWith(RobolectricTestRunner.class)
public class HomeFragmentNewTest
{
    private MallMainActivity mMall;

    @Before
    public void setUp() throws Exception
    {
        // MallBuyer.sync returns only once category_config has rows, so the mall never starts on
        // an empty table.
        MallBuyer.sync();
    }

    @Test
    public void mallHomeShowsTheZonesBrandsAndSlideshowAndOpensWhatItsControlsName() throws Exception
    {
        String buyer = MallBuyer.logIn( "0" );
        String brand = "丰" + buyer;
        // Five goods of one brand with product_name_id values 3, 2, 1, 6 and 0, added in that
        // order; each gets a higher id, so the last one added is the newest.
        MallBuyer.product( buyer, "3", brand, "磷酸二铵" );
        MallBuyer.product( buyer, "2", brand, "硫酸钾型复合肥" );
        String seed = MallBuyer.product( buyer, "1", brand, "早熟玉米" );
        MallBuyer.product( buyer, "6", brand, "苗后除草剂" );
        MallBuyer.product( buyer, "0", brand, "硫酸钾型复合肥" );
        mMall = Robolectric.buildActivity( MallMainActivity.class ).setup().get();
        AppHost.waitFor( () -> text( R.id.hf_name1 ).length() > 0 );
        // 最新的在前; 非会员看到price
        assertEquals( brand + " 硫酸钾型复合肥", text( R.id.hf_name1 ) );
        // A non-member sees the offer price 150.00 and the real price 160.00 copied from the
        // seeded row.
        assertEquals( "优惠价￥150.00", text( R.id.hf_price1 ) );
        assertEquals( "￥160.00", text( R.id.hf_realprice1 ) );
        assertEquals( brand + " 磷酸二铵", text( R.id.hf_name2 ) );
        assertEquals( View.GONE, mMall.findViewById( R.id.hf_linearLayout2 ).getVisibility() );
        // The seed zone's name ends in 玉米种子, not in the goods' own type 早熟玉米.
        assertEquals( brand + " 玉米种子", text( R.id.zz_name1 ) );
        assertEquals( brand + " 苗后除草剂", text( R.id.ny_name1 ) );
        assertEquals( 2, ( (ViewPager) mMall.findViewById( R.id.viewPager ) ).getAdapter().getCount() );

        HorizontalListView brands = (HorizontalListView) mMall.findViewById( R.id.horizontallistview1 );
        // One entry although five goods carry the brand, so each brand is listed once.
        assertEquals( 1, brands.getAdapter().getCount() );
        brands.getAdapter().getView( 0, null, brands ).performClick();
        // Tapping a brand opens the search with that brand in brand_name.
        assertEquals( brand, opened( GoodsSearchActivity.class ).getStringExtra( "brand_name" ) );
        mMall.findViewById( R.id.hf_more ).performClick();
        // The more link passes a quoted, comma-separated list of product_name_id values as the
        // zone filter.
        assertEquals( "'2','3','4','5'", opened( GoodsSearchActivity.class ).getStringExtra( "product_name_id" ) );
        mMall.findViewById( R.id.zz_img1 ).performClick();
        assertEquals( seed, opened( GoodsDetailActivity.class ).getStringExtra( "goods_id" ) );
        mMall.findViewById( R.id.home_new_f1 ).performClick();
        opened( GrainPriceActivity.class );
        mMall.findViewById( R.id.home_new_f2 ).performClick();
        opened( ChatDetailListActivity.class );
        mMall.findViewById( R.id.home_new_f3 ).performClick();
        opened( Weather.class );
        mMall.findViewById( R.id.home_new_f4 ).performClick();
        opened( KnowledgeListActivity.class );
        mMall.findViewById( R.id.package_ll ).performClick();
        assertEquals( "绿禾套餐产品近期上线，敬请期待！", ShadowToast.getTextOfLatestToast() );
    }

    @Test
    public void aBuyerWhoseAreaHasNoGoodsSeesNoZones() throws Exception
    {
        MallBuyer.logIn( "0" );
        mMall = Robolectric.buildActivity( MallMainActivity.class ).setup().get();
        // Waits for one section to be hidden, which marks the empty answer as handled, then
        // expects the other three hidden as well.
        AppHost.waitFor( () -> mMall.findViewById( R.id.include_mall_home_ny ).getVisibility() == View.GONE );
        assertEquals( View.GONE, mMall.findViewById( R.id.include_mall_home_hf ).getVisibility() );
        assertEquals( View.GONE, mMall.findViewById( R.id.include_mall_home_zz ).getVisibility() );
        assertEquals( View.GONE, mMall.findViewById( R.id.include_mall_home_brand ).getVisibility() );
    }

    @Test
    public void leavingTheMallBeforeItsHomeAnswersIsNoCrash() throws Exception
    {
        String buyer = MallBuyer.logIn( "0" );
        MallBuyer.product( buyer, "0", "丰" + buyer, "硫酸钾型复合肥" );
        synchronized ( AppHost.server() ) // the stand-in answers once the mall is gone
        {
            // Built, set up and destroyed while the lock is held, so the home's request can be
            // answered only after destroy.
            Robolectric.buildActivity( MallMainActivity.class ).setup().destroy();
        }
        // Passes once every dialog that was shown has been dismissed; an exception thrown while
        // handling the late answer fails the test instead.
        AppHost.waitFor( () -> ShadowDialog.getShownDialogs().stream().noneMatch( Dialog::isShowing ) );
    }

    private String text( int id )
    {
        return ( (TextView) mMall.findViewById( id ) ).getText().toString();
    }

    private Intent opened( Class< ? > screen )
    {
        // getNextStartedActivity removes the intent it returns, so successive calls see successive
        // starts.
        Intent intent = shadowOf( mMall ).getNextStartedActivity();
        assertEquals( screen.getName(), intent.getComponent().getClassName() );
        return intent;
    }
}
