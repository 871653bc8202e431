/*
 * Builds MyShopsActivity1 directly for a seller with 21 products and checks both of its tabs. The
 * hot-products tab must first show 20 rows with the newest product at the top. pageAfterAFailure
 * then drives the list through the fragment in R.id.container, which serves as the XListView
 * listener, with 21 as the total. The classification tab must list the one category of the
 * seller's products. The list views exist only once their tab's fragment is shown, so each wait
 * first checks them for null.
 */
package com.mn.dameinong.merchant;

import static com.mn.dameinong.merchant.ShopSteps.column;
import static com.mn.dameinong.merchant.ShopSteps.login;
import static com.mn.dameinong.merchant.ShopSteps.newUser;
import static com.mn.dameinong.merchant.ShopSteps.pageAfterAFailure;
import static com.mn.dameinong.merchant.ShopSteps.product;
import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import com.google.gson.JsonObject;
import com.mn.dameinong.AppHost;
import com.mn.dameinong.R;
import com.mn.dameinong.widget.xlistview.XListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** MyShopsActivity1 has no entry point; it builds and its two tabs show their fragments. */
@RunWith(RobolectricTestRunner.class)
public class MyShopsActivity1Test
{
    @Test
    public void tabsShowTheProductsAndTheCategories() throws Exception
    {
        JsonObject seller = newUser( "2", "备用商铺" );
        // Twenty products at 100 come first and one at 128 last, so the last one is the newest.
        for ( int i = 0; i < 20; i++ )
        {
            product( seller, "肥" + i, "2", "100", "0" );
        }
        product( seller, "金沃", "2", "128", "1" );
        login( seller );
        MyShopsActivity1 shop = Robolectric.buildActivity( MyShopsActivity1.class ).setup().get();
        shop.findViewById( R.id.tv_hot_products ).performClick();
        AppHost.waitFor( () -> shop.findViewById( R.id.lv_hotproducts ) != null
                && column( (ListView) shop.findViewById( R.id.lv_hotproducts ), R.id.tv_name ).size() == 20 );
        ListView hot = (ListView) shop.findViewById( R.id.lv_hotproducts );
        assertEquals( "金沃", column( hot, R.id.tv_name ).get( 0 ) ); // 最新的在前
        // The fragment in R.id.container is cast to the XListView listener for paging; 21 is the
        // count of all the seller's products.
        pageAfterAFailure( (XListView.IXListViewListener) shop.getSupportFragmentManager().findFragmentById( R.id.container ), hot, 21 );
        shop.findViewById( R.id.tv_goods_classification ).performClick();
        AppHost.waitFor( () -> shop.findViewById( R.id.lv_classification ) != null
                && column( (ListView) shop.findViewById( R.id.lv_classification ), R.id.tv_classification_name ).size() == 1 );
        // All of the seller's products share one category, which shows as a single row.
        assertEquals( "复合肥", column( (ListView) shop.findViewById( R.id.lv_classification ), R.id.tv_classification_name ).get( 0 ) );
    }
}
