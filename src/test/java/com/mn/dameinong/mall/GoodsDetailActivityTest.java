/*
 * Drives the goods detail screen against the server that AppHost.server() exposes, for a member
 * buyer and one goods row that setUp adds in the buyer's own area. The first test loads the
 * detail, follows and unfollows the goods, and puts it in the cart. After each step it checks both
 * the screen and the server's attention and shop_cart tables. The second test opens an id the
 * server lacks. Each check after a click waits with AppHost.waitFor until the screen shows the
 * server's answer.
 */
package com.mn.dameinong.mall;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.mn.dameinong.AppHost;
import com.mn.dameinong.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GoodsDetailActivityTest
{
    private String mBuyer;
    private String mGoods;
    private GoodsDetailActivity mDetail;

    @Before
    public void setUp() throws Exception
    {
        // Member flag "1", so the detail shows the member price 145.00 of the copied row, not the
        // 150.00 a non-member sees.
        mBuyer = MallBuyer.logIn( "1" );
        mGoods = MallBuyer.product( mBuyer, "2", "丰" + mBuyer, "硫酸钾型复合肥" );
    }

    @Test
    public void aMemberSeesTheGoodsFollowsUnfollowsAndAddsThemToTheCart() throws Exception
    {
        mDetail = Robolectric.buildActivity( GoodsDetailActivity.class, new Intent().putExtra( "goods_id", mGoods ) ).setup().get();
        // The brand name is empty until the detail answer arrives, so once it is non-empty the
        // screen counts as loaded.
        AppHost.waitFor( () -> text( R.id.tv_brand_name_id ).length() > 0 );
        assertEquals( "硫酸钾型复合肥", text( R.id.tv_product_type_id ) );
        assertEquals( "黑土地化肥厂", text( R.id.tv_enterprise_name_id ) );
        assertEquals( "￥145.00", text( R.id.tv_price_id ) );
        assertEquals( "￥160.00", text( R.id.tv_real_price_id ) );
        assertEquals( 1, ( (ViewPager) mDetail.findViewById( R.id.viewPager ) ).getAdapter().getCount() );
        // A new buyer's cart is empty, so the badge starts hidden.
        assertEquals( View.INVISIBLE, mDetail.findViewById( R.id.textview_cart_num ).getVisibility() );

        assertEquals( "关注", text( R.id.tv_point ) );
        mDetail.findViewById( R.id.ll_point ).performClick();
        AppHost.waitFor( () -> text( R.id.tv_point ).equals( "已关注" ) );
        // One row after following and zero after unfollowing, so unfollowing removes the attention
        // row rather than leaving it behind.
        assertEquals( 1, followers() );
        mDetail.findViewById( R.id.ll_point ).performClick();
        AppHost.waitFor( () -> text( R.id.tv_point ).equals( "关注" ) );
        assertEquals( 0, followers() );

        mDetail.findViewById( R.id.tv_put_cart ).performClick();
        AppHost.waitFor( () -> text( R.id.textview_cart_num ).equals( "1" ) );
        assertEquals( View.VISIBLE, mDetail.findViewById( R.id.textview_cart_num ).getVisibility() );
        // Exactly one cart row for this buyer and goods, with quantity "1"; a second row or a
        // different quantity fails the test.
        assertEquals( 1, AppHost.server().table( "shop_cart" ).stream().filter( row -> mBuyer.equals( row.get( "mobile_users_id_purchaser" ).getAsString() )
                && mGoods.equals( row.get( "products_id" ).getAsString() ) && "1".equals( row.get( "products_num" ).getAsString() ) ).count() );
        mDetail.findViewById( R.id.tv_cart ).performClick();
        assertEquals( ShoppingActivity.class.getName(), shadowOf( mDetail ).getNextStartedActivity().getComponent().getClassName() );
    }

    @Test
    public void goodsTheServerDoesNotHaveAreRefused() throws Exception
    {
        mDetail = Robolectric.buildActivity( GoodsDetailActivity.class, new Intent().putExtra( "goods_id", "999999" ) ).setup().get();
        AppHost.waitFor( () -> "获取商品详情失败".equals( ShadowToast.getTextOfLatestToast() ) );
        // Nothing from the failed answer is shown, so the brand name stays empty.
        assertEquals( "", text( R.id.tv_brand_name_id ) );
    }

    private String text( int id )
    {
        return ( (TextView) mDetail.findViewById( id ) ).getText().toString();
    }

    private long followers()
    {
        // Counts only this buyer's rows for this goods, so rows left by other tests in the shared
        // tables don't affect the count.
        return AppHost.server().table( "attention" ).stream().filter( row -> mBuyer.equals( row.get( "mobile_users_id_purchaser" ).getAsString() )
                && mGoods.equals( row.get( "products_id" ).getAsString() ) ).count();
    }
}
