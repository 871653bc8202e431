/*
 * Tests adding a product to a seller's shop and the form's checks. The first test goes from the
 * merchant home through MyShopsActivity to AddCommodityActivity. It fills the fertilizer form,
 * picks a photo and saves, then follows the product into the shop list, the server's product table
 * and a buyer's mall search. The brand carries System.nanoTime(), so the lookups in the list, the
 * table and the search find only this run's product. The second test saves the seed form again and
 * again, one empty required field at a time.
 */
package com.mn.dameinong.merchant;

import static com.mn.dameinong.merchant.ShopSteps.choose;
import static com.mn.dameinong.merchant.ShopSteps.column;
import static com.mn.dameinong.merchant.ShopSteps.login;
import static com.mn.dameinong.merchant.ShopSteps.newUser;
import static com.mn.dameinong.merchant.ShopSteps.open;
import static com.mn.dameinong.merchant.ShopSteps.pickPicture;
import static com.mn.dameinong.merchant.ShopSteps.rows;
import static com.mn.dameinong.merchant.ShopSteps.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import com.google.gson.JsonObject;
import com.mn.dameinong.AppHost;
import com.mn.dameinong.R;
import com.mn.dameinong.mall.GoodsSearchActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AddCommodityActivityTest
{
    @Test
    public void sellerAddsAFertilizerWithAPhotoThatHisShopAndTheBuyersMallShow() throws Exception
    {
        String brand = "金沃" + System.nanoTime();
        JsonObject seller = newUser( "2", "金沃农资" );
        login( seller );
        MerchantMainActivity home = Robolectric.buildActivity( MerchantMainActivity.class ).setup().get();
        home.findViewById( R.id.ll_wdsp ).performClick();
        // MyShopsActivity is built from the Intent the home tile started, and its controller is
        // kept so the shop can be paused and resumed once the add screen finishes.
        ActivityController< MyShopsActivity > controller = Robolectric.buildActivity( MyShopsActivity.class,
                shadowOf( home ).getNextStartedActivity() ).setup();
        MyShopsActivity shop = controller.get();
        AddCommodityActivity add = open( shop, shop.findViewById( R.id.topRightBtn ), AddCommodityActivity.class );
        add.findViewById( R.id.tv_product_name ).performClick();
        choose( "复合肥" );
        add.findViewById( R.id.tv_fertilizer_product_type ).performClick();
        choose( "硫基复合肥" );
        type( add, R.id.et_brand_name, brand );
        type( add, R.id.et_enterprise_name, "金沃化肥厂" );
        type( add, R.id.et_price, "128" );
        type( add, R.id.et_member_price, "120" );
        type( add, R.id.et_stock, "50" );
        // The three N-P-K fields of 15 are stored joined as 15-15-15 in npk_matching, as checked
        // below.
        type( add, R.id.et_fertilizer_npk1, "15" );
        type( add, R.id.et_fertilizer_npk2, "15" );
        type( add, R.id.et_fertilizer_npk3, "15" );
        type( add, R.id.et_fertilizer_content, "45%" );
        type( add, R.id.et_fertilizer_specifications, "40kg/袋" );
        type( add, R.id.et_fertilizer_spplicable, "玉米" );
        pickPicture( add, add.findViewById( R.id.iv_photo_url1 ) );
        add.findViewById( R.id.topRightBtn ).performClick();
        // The add screen finishing marks a completed save; the toast is read only after that.
        AppHost.waitFor( add::isFinishing );
        assertEquals( "添加成功", ShadowToast.getTextOfLatestToast() );

        // Pausing and resuming the shop repeats what returning from the add screen does, and the
        // list must then hold the new product.
        controller.pause().resume(); // 回到我的商铺
        ListView list = (ListView) shop.findViewById( R.id.lv_myshops );
        AppHost.waitFor( () -> rows( list ).size() == 1 );
        assertEquals( brand, column( list, R.id.tv_name ).get( 0 ) );
        assertEquals( "网购价￥128", column( list, R.id.tv_price ).get( 0 ) );
        // The loop keeps the last product row with this brand; with a brand unique to this run
        // there is just one.
        JsonObject saved = null;
        for ( JsonObject row : AppHost.server().table( "product" ) )
        {
            saved = brand.equals( row.get( "brand_name" ).getAsString() ) ? row : saved;
        }
        assertEquals( "15-15-15", saved.get( "npk_matching" ).getAsString() );
        // The picked photo must be stored as a server path under /upload/picture/.
        assertTrue( saved.get( "photo_url1" ).getAsString().startsWith( "/upload/picture/" ) );

        // A new buyer logs in after the seller, and the mall search for the brand must list
        // exactly this product.
        login( newUser( "1", "买家老刘" ) );
        GoodsSearchActivity mall = Robolectric.buildActivity( GoodsSearchActivity.class ).setup().get();
        type( mall, R.id.edittext_search, brand );
        mall.findViewById( R.id.tv_search_id ).performClick();
        ListView goods = (ListView) mall.findViewById( R.id.xListView1 );
        AppHost.waitFor( () -> rows( goods ).size() == 1 );
        assertEquals( brand, column( goods, R.id.tv_brand_name ).get( 0 ) );
    }

    @Test
    public void saveRefusesNoKindThenEachEmptyRequiredFieldInFormOrder() throws Exception
    {
        login( newUser( "2", "空表农资" ) );
        // The add screen is built directly, without the shop, because only its checks are tested.
        AddCommodityActivity add = Robolectric.buildActivity( AddCommodityActivity.class ).setup().get();
        add.findViewById( R.id.topRightBtn ).performClick();
        // With no kind chosen, save stops at the category toast before any field is checked.
        assertEquals( "请选择产品类别", ShadowToast.getTextOfLatestToast() );
        add.findViewById( R.id.tv_product_name ).performClick();
        choose( "种子" );
        int[] fields = { R.id.et_brand_name, R.id.et_enterprise_name, R.id.et_price, R.id.et_member_price, R.id.et_stock,
                R.id.product_type, R.id.et_crop };
        String[] toasts = { "品牌名称不能为空", "企业名称不能为空", "网购价不能为空", "会员价不能为空", "库存不能为空", "品种不能为空", "适用作物不能为空" };
        // Each round saves the form as it stands and expects the toast for the first empty field,
        // then fills that field with "1" so the next round reaches the following one; fields and
        // toasts must stay in the same order as the form's checks.
        for ( int i = 0; i < fields.length; i++ )
        {
            add.findViewById( R.id.topRightBtn ).performClick();
            assertEquals( toasts[i], ShadowToast.getTextOfLatestToast() );
            type( add, fields[i], "1" );
        }
    }
}
