/*
 * Checks the followed goods list. A buyer follows seeded product 2 from its detail screen, and the
 * follows screen must then list it with brand, name and price and open its detail when tapped. The
 * follow tap is made only after the detail has loaded, and the follow is confirmed by the label
 * before the list is opened.
 */
package com.mn.dameinong.personal.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.mn.dameinong.Accounts;
import com.mn.dameinong.AppHost;
import com.mn.dameinong.R;
import com.mn.dameinong.mall.GoodsDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyPointGoodsActivityTest
{
    @Test
    public void goodsFollowedOnTheirDetailAreListedAndOpenTheirDetail() throws Exception
    {
        AppHost.server();
        Accounts.logIn( Accounts.newUser( "1" ), Accounts.PASSWORD );
        // seeded product 2: 黑土地 磷酸二铵, price 170.00
        GoodsDetailActivity detail = Robolectric.buildActivity( GoodsDetailActivity.class,
                new Intent().putExtra( GoodsDetailActivity.GOODS_ID, "2" ) ).setup().get();
        TextView point = (TextView) detail.findViewById( R.id.tv_point );
        // A non-empty brand text means the goods detail has arrived from the server.
        AppHost.waitFor( () -> ( (TextView) detail.findViewById( R.id.tv_brand_name_id ) ).length() > 0 );
        detail.findViewById( R.id.ll_point ).performClick();
        // 已关注 on the follow label confirms the follow was accepted before the list screen asks for
        // it.
        AppHost.waitFor( () -> "已关注".equals( point.getText().toString() ) );

        MyPointGoodsActivity follows = Robolectric.buildActivity( MyPointGoodsActivity.class ).setup().get();
        ListView list = (ListView) follows.findViewById( R.id.listview );
        AppHost.waitFor( () -> list.getAdapter().getCount() == 1 );
        // The row is bound fresh with no recycled view, just as the list first draws it.
        View row = list.getAdapter().getView( 0, null, list );
        assertEquals( "黑土地", ( (TextView) row.findViewById( R.id.tv_brand_name ) ).getText().toString() );
        assertEquals( "磷酸二铵", ( (TextView) row.findViewById( R.id.tv_product_name ) ).getText().toString() );
        // The price shows with a ￥ prefix and two decimals.
        assertEquals( "￥170.00", ( (TextView) row.findViewById( R.id.tv_price ) ).getText().toString() );
        list.performItemClick( row, 0, 0 );
        Intent opened = shadowOf( follows ).getNextStartedActivity();
        assertEquals( GoodsDetailActivity.class.getName(), opened.getComponent().getClassName() );
        // The detail must be opened for the same goods id, "2", that was followed.
        assertEquals( "2", opened.getStringExtra( GoodsDetailActivity.GOODS_ID ) );
    }
}
