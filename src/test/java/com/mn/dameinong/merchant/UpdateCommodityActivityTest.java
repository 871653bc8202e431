/*
 * Runs a product through the seller's update screen: a price change, then deletion. A single kind
 * "1" product is seeded and opened from the shop's product list. The new price is checked directly
 * on the seeded JsonObject, which is the row held in the server's product table, so the server's
 * change shows on it. The shop controller is kept so that a pause and resume reloads the list,
 * which must then be empty.
 */
package com.mn.dameinong.merchant;

import static com.mn.dameinong.merchant.ShopSteps.login;
import static com.mn.dameinong.merchant.ShopSteps.newUser;
import static com.mn.dameinong.merchant.ShopSteps.product;
import static com.mn.dameinong.merchant.ShopSteps.rows;
import static com.mn.dameinong.merchant.ShopSteps.tapRow;
import static com.mn.dameinong.merchant.ShopSteps.text;
import static com.mn.dameinong.merchant.ShopSteps.type;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import com.google.gson.JsonObject;
import com.mn.dameinong.AppHost;
import com.mn.dameinong.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UpdateCommodityActivityTest
{
    @Test
    public void sellerChangesAPriceThenDeletesTheProduct() throws Exception
    {
        JsonObject seller = newUser( "2", "改价农资" );
        // Kind "1" with price 60 and 2 sold; its stored product name is 复合肥, yet the screen is
        // expected to show 种子.
        JsonObject seed = product( seller, "丰玉", "1", "60", "2" );
        login( seller );
        // The controller is kept so the list can be reloaded after the delete.
        ActivityController< MyShopsActivity > controller = Robolectric.buildActivity( MyShopsActivity.class ).setup();
        MyShopsActivity shop = controller.get();
        ListView list = (ListView) shop.findViewById( R.id.lv_myshops );
        AppHost.waitFor( () -> rows( list ).size() == 1 );

        tapRow( list, 0 );
        UpdateCommodityActivity update = Robolectric.buildActivity( UpdateCommodityActivity.class,
                shadowOf( shop ).getNextStartedActivity() ).setup().get();
        // The brand field is filled only after the product loads, so the test waits for it.
        AppHost.waitFor( () -> "丰玉".equals( text( update.getWindow().getDecorView(), R.id.et_brand_name ) ) );
        assertEquals( "种子", text( update.getWindow().getDecorView(), R.id.tv_product_name ) );
        type( update, R.id.et_price, "55" );
        update.findViewById( R.id.topRightBtn ).performClick();
        // The screen closes only after the server accepts the change.
        AppHost.waitFor( update::isFinishing );
        assertEquals( "修改成功", ShadowToast.getTextOfLatestToast() );
        // The seeded object is the server's own row, so the saved price shows on it.
        assertEquals( "55", seed.get( "price" ).getAsString() );

        tapRow( list, 0 );
        UpdateCommodityActivity delete = Robolectric.buildActivity( UpdateCommodityActivity.class,
                shadowOf( shop ).getNextStartedActivity() ).setup().get();
        // Reopening must show the saved price of 55 before the delete.
        AppHost.waitFor( () -> "55".equals( text( delete.getWindow().getDecorView(), R.id.et_price ) ) );
        delete.findViewById( R.id.bottom_panel ).performClick();
        // The left button of the confirmation dialog confirms the delete.
        ShadowDialog.getLatestDialog().findViewById( R.id.button_left ).performClick(); // 确定
        AppHost.waitFor( delete::isFinishing );
        assertEquals( "删除成功", ShadowToast.getTextOfLatestToast() );
        // Resuming the shop screen reloads the list, which must now have no rows.
        controller.pause().resume();
        AppHost.waitFor( () -> rows( list ).isEmpty() );
    }
}
