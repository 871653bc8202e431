/*
 * Drives a seller's shop screens end to end against the backend's tables: products are seeded with
 * chosen kinds, prices and sales, the seller logs in, and the test reads the lists row by row
 * through the ShopSteps helpers. The first test walks the hot-products list, the category tab and
 * its per-category screens, paging with a failed load, pull-to-refresh, the sort toggles, and
 * finally tapping a product. The second covers product search. Each step waits on AppHost.waitFor,
 * because list contents, toasts and dialogs change only after the server's answers arrive.
 */
package com.mn.dameinong.merchant;

import static com.mn.dameinong.merchant.ShopSteps.column;
import static com.mn.dameinong.merchant.ShopSteps.login;
import static com.mn.dameinong.merchant.ShopSteps.newUser;
import static com.mn.dameinong.merchant.ShopSteps.open;
import static com.mn.dameinong.merchant.ShopSteps.pageAfterAFailure;
import static com.mn.dameinong.merchant.ShopSteps.product;
import static com.mn.dameinong.merchant.ShopSteps.rows;
import static com.mn.dameinong.merchant.ShopSteps.tapRow;
import static com.mn.dameinong.merchant.ShopSteps.text;
import static com.mn.dameinong.merchant.ShopSteps.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.mn.dameinong.AppHost;
import com.mn.dameinong.R;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MyShopsActivityTest
{
    @Test
    public void sellerSeesShopSortsPagesBrowsesCategoriesAndOpensAProduct() throws Exception
    {
        JsonObject seller = newUser( "2", "丰年农资" );
        for ( int i = 0; i < 20; i++ )
        {
            // Twenty kind "2" products priced 100 to 119; since 7 and 20 share no factor, (i*7)%20
            // gives each sales count from 0 to 19 exactly once, so no fertiliser sells more than
            // 19 or costs less than 100.
            product( seller, "肥" + i, "2", String.valueOf( 100 + i ), String.valueOf( ( i * 7 ) % 20 ) );
        }
        // 药A costs 5 and has sold 30, so it is the cheapest and the best seller; the test keeps
        // its row to check the id passed at the end.
        JsonObject cheapest = product( seller, "药A", "6", "5", "30" );
        // 药B is added last, so it has the highest id; its price of 500 is the highest, and its
        // sales of 0 tie for the lowest.
        product( seller, "药B", "6", "500", "0" );
        login( seller );
        MerchantMainActivity home = Robolectric.buildActivity( MerchantMainActivity.class ).setup().get();
        MyShopsActivity shop = open( home, home.findViewById( R.id.ll_wdsp ), MyShopsActivity.class );
        ListView list = (ListView) shop.findViewById( R.id.lv_myshops );
        // Waits until both the first page of 20 rows and the header's shop name have arrived.
        AppHost.waitFor( () -> rows( list ).size() == 20 && "丰年农资".equals( text( shop.getWindow().getDecorView(), R.id.tv_shop_name ) ) );
        // 药B comes first because it was the last product added.
        assertEquals( "药B", column( list, R.id.tv_name ).get( 0 ) ); // 最新的在前

        reload( shop.findViewById( R.id.tv_goods_classification ) ); // 分类页也重新加载商品
        ListView kinds = (ListView) shop.findViewById( R.id.lv_classification );
        // Runs the pending main-thread work so that the category list has its header in place
        // before the header is checked.
        shadowOf( shop.getMainLooper() ).idle();
        View head = (View) shop.findViewById( R.id.ll_sort ).getParent(); // 表头只在显示的分类列表里
        // The sort header must sit inside the category list, be attached to the window, and not be
        // a child of the product list.
        assertTrue( head.getParent() == kinds && head.isAttachedToWindow() && list.indexOfChild( head ) < 0 );
        // Twenty products of kind "2" and two of kind "6", in that order.
        assertEquals( Arrays.asList( "(20)", "(2)" ), column( kinds, R.id.tv_classification_number ) );
        // Row 1 is the kind "6" category; its screen is built from the intent the shop started.
        tapRow( kinds, 1 );
        CommodityTypeActivity pesticides = Robolectric.buildActivity( CommodityTypeActivity.class,
                shadowOf( shop ).getNextStartedActivity() ).setup().get();
        assertEquals( "农药分类", text( pesticides.getWindow().getDecorView(), R.id.topTitle ) );
        ListView typeList = (ListView) pesticides.findViewById( R.id.xListView );
        AppHost.waitFor( () -> rows( typeList ).size() == 2 );
        tapRow( kinds, 0 );
        CommodityTypeActivity fertilisers = Robolectric.buildActivity( CommodityTypeActivity.class,
                shadowOf( shop ).getNextStartedActivity() ).setup().get();
        ListView fertiliserList = (ListView) fertilisers.findViewById( R.id.xListView );
        AppHost.waitFor( () -> rows( fertiliserList ).size() == 20 );
        // 22 is every seeded product so far, because each one is stored with the product name 复合肥.
        pageAfterAFailure( fertilisers, fertiliserList, 22 ); // 测试商品的品名都是复合肥

        // Returning to the hot-products tab shows the product list again with its first page of
        // 20.
        reload( shop.findViewById( R.id.tv_hot_products ) );
        assertTrue( list.getVisibility() == View.VISIBLE && rows( list ).size() == 20 );
        // 新肥 brings the total to 23 products; being the newest, it must head the list after the
        // refresh, while the page stays at 20 rows.
        product( seller, "新肥", "2", "50", "1" );
        shop.onRefresh(); // 下拉刷新: XListView 松手时调用的
        AppHost.waitFor( () -> "新肥".equals( column( list, R.id.tv_name ).get( 0 ) ) ); // 下拉刷新, 最新的在前
        assertEquals( 20, rows( list ).size() );
        // Twenty rows on the first page plus the remaining 3 make 23.
        pageAfterAFailure( shop, list, 23 ); // 加载更多
        // Each sort is tapped twice: the first tap puts the highest value first and the second the
        // lowest. Sales: 药A (30) first, then 药B (0). Price: 药B (500) first, then 药A (5).
        String[][] sorts = { { "药A", "网购价￥5" }, { "药B", "网购价￥500" }, { "药B", "网购价￥500" }, { "药A", "网购价￥5" } };
        int[] taps = { R.id.ll_sales_volume_sort, R.id.ll_sales_volume_sort, R.id.ll_price_sort, R.id.ll_price_sort };
        for ( int i = 0; i < taps.length; i++ )
        {
            reload( shop.findViewById( taps[i] ) );
            assertEquals( 20, rows( list ).size() );
            assertEquals( sorts[i][0], column( list, R.id.tv_name ).get( 0 ) );
            assertEquals( sorts[i][1], column( list, R.id.tv_price ).get( 0 ) );
        }
        // After the ascending price sort, loading more fetches the last 3 rows, and 药A stays on
        // top.
        shop.findViewById( R.id.xlistview_footer_content ).performClick(); // 排序后仍能加载更多
        AppHost.waitFor( () -> rows( list ).size() == 23 );
        assertEquals( "药A", column( list, R.id.tv_name ).get( 0 ) );
        tapRow( list, 0 );
        Intent update = shadowOf( shop ).getNextStartedActivity();
        assertEquals( UpdateCommodityActivity.class.getName(), update.getComponent().getClassName() );
        // The update screen receives the product's id, taken from the row 药A was seeded with.
        assertEquals( cheapest.get( "id" ).getAsString(), update.getStringExtra( "id" ) );
    }

    /** Taps the view and waits until the reload it sends has landed: its 数据加载中 dialog is gone. */
    private static void reload( View tapped ) throws Exception
    {
        // The click must show its loading dialog straight away, so the latest dialog captured on
        // the next line is the one this reload owns.
        tapped.performClick();
        Dialog loading = ShadowDialog.getLatestDialog();
        AppHost.waitFor( () -> !loading.isShowing() );
    }

    @Test
    public void searchRefusesEmptyTextSaysNothingFoundAndFindsByBrand() throws Exception
    {
        // 沃土 is the only brand that matches its own search; together with the twenty 肥 products
        // there are 21, all named 复合肥.
        JsonObject seller = newUser( "2", "搜索农资" );
        JsonObject mine = product( seller, "沃土", "2", "120", "3" );
        for ( int i = 0; i < 20; i++ )
        {
            product( seller, "肥" + i, "2", "100", "0" );
        }
        login( seller );
        // The shop screen is built directly, without going through the merchant home screen.
        MyShopsActivity shop = Robolectric.buildActivity( MyShopsActivity.class ).setup().get();
        ProductSearchActivity search = open( shop, shop.findViewById( R.id.ll_search ), ProductSearchActivity.class );
        ListView list = (ListView) search.findViewById( R.id.xListView );
        search.findViewById( R.id.iv_search ).performClick();
        // With the search box still empty, tapping search only raises this toast.
        assertEquals( "请输入搜索内容", ShadowToast.getTextOfLatestToast() );
        type( search, R.id.edittext_search, "没有这种肥" );
        search.findViewById( R.id.iv_search ).performClick();
        // The not-found toast comes after the server answers, so the test waits for it.
        AppHost.waitFor( () -> "没有搜索到内容".equals( ShadowToast.getTextOfLatestToast() ) );
        type( search, R.id.edittext_search, "沃土" );
        search.findViewById( R.id.iv_search ).performClick();
        // A brand search for 沃土 finds exactly its one product.
        AppHost.waitFor( () -> rows( list ).size() == 1 );
        tapRow( list, 0 );
        assertEquals( mine.get( "id" ).getAsString(), shadowOf( search ).getNextStartedActivity().getStringExtra( "id" ) );
        type( search, R.id.edittext_search, "复合肥" );
        search.findViewById( R.id.iv_search ).performClick();
        AppHost.waitFor( () -> rows( list ).size() == 20 );
        // A search for 复合肥 matches all 21 products by name: 20 on the first page, then 21 after
        // paging.
        pageAfterAFailure( search, list, 21 );
    }
}
