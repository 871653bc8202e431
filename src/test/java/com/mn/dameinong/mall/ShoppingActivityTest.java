/*
 * Drives the cart screen for one buyer with three seeded cart rows. It checks row prices, the plus
 * button, the disabled minus at a count of one and the number dialog. It then checks totals of the
 * selected rows, delete in edit mode and checkout. Each count change is checked on the list and on
 * the shop_cart row the test kept, read through OrderSteps.value. mList is set once the cart shows
 * three rows, and goods() looks rows up in it by product name.
 */
package com.mn.dameinong.mall;

import static com.mn.dameinong.mall.OrderSteps.row;
import static com.mn.dameinong.mall.OrderSteps.text;
import static com.mn.dameinong.mall.OrderSteps.value;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.mn.dameinong.AppHost;
import com.mn.dameinong.R;
import com.mn.dameinong.mall.model.ShoppingGoods;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShoppingActivityTest
{
    private ViewGroup mList;

    @Test
    public void theCartChangesNumbersTotalsTheSelectedRowsDeletesInEditModeAndChecksOut() throws Exception
    {
        String buyer = OrderSteps.newBuyer();
        JsonObject fertilizer = OrderSteps.cart( buyer, "1", "复合肥", 1 );
        JsonObject seed = OrderSteps.cart( buyer, "3", "玉米种子", 2 );
        JsonObject herbicide = OrderSteps.cart( buyer, "5", "除草剂", 1 );
        ShoppingActivity cart = OrderSteps.openCart( 3 );
        mList = (ViewGroup) cart.findViewById( R.id.listview_goods );
        assertEquals( "￥150.00元", text( goods( "复合肥" ), R.id.tv_price ) );
        ListAdapter rows = ( (ListView) mList ).getAdapter(); // 玉米种子的行 (无氮磷钾配比) 复用给复合肥
        // The inner getView builds the seed's row; passing it back as convertView for the
        // fertilizer's position checks that the adapter shows the fertilizer's N-P-K field again
        // instead of keeping the seed's state.
        View recycled = rows.getView( mList.indexOfChild( goods( "复合肥" ) ), rows.getView( mList.indexOfChild( goods( "玉米种子" ) ), null, mList ), mList );
        assertEquals( View.VISIBLE, recycled.findViewById( R.id.tv_npk_matching ).getVisibility() );

        // tap uses checkedPerformClick, so the plus button must be visible and enabled, unlike the
        // plain performClick used elsewhere.
        tap( goods( "复合肥" ).findViewById( R.id.imageview_add ) );
        AppHost.waitFor( () -> "2".equals( text( goods( "复合肥" ), R.id.textview_num ) ) );
        // The kept row reads 2 only once the server has stored the new count.
        assertEquals( "2", value( fertilizer, "products_num" ) );
        // At one the minus button is off; its handler still refuses with the toast.
        View minus = goods( "除草剂" ).findViewById( R.id.imageview_delete );
        assertFalse( minus.isEnabled() );
        minus.performClick();
        assertEquals( "删除商品的话请选择编辑选项", ShadowToast.getTextOfLatestToast() );
        assertEquals( "1", value( herbicide, "products_num" ) );

        goods( "玉米种子" ).findViewById( R.id.textview_num ).performClick();
        // Tapping the count opens an AlertEditView with its own plus, field and OK button. Plus
        // works from the field's text: 2 becomes 3, and an empty field counts as 0, so plus gives
        // 1.
        AlertEditView number = (AlertEditView) ShadowDialog.getLatestDialog();
        number.findViewById( R.id.imageview_add ).performClick();
        assertEquals( "3", number.getContentText() );
        ( (EditText) number.findViewById( R.id.textview_num ) ).setText( "" ); // 清空后加减: 按 0 计
        number.findViewById( R.id.imageview_add ).performClick();
        assertEquals( "1", number.getContentText() );
        ( (EditText) number.findViewById( R.id.textview_num ) ).setText( "5" );
        // Only OK sends the typed 5; the list and the server row must both show it.
        number.findViewById( R.id.tv_ok ).performClick();
        AppHost.waitFor( () -> "5".equals( text( goods( "玉米种子" ), R.id.textview_num ) ) );
        assertEquals( "5", value( seed, "products_num" ) );

        goods( "复合肥" ).findViewById( R.id.checkbox_item ).performClick();
        // Only the fertilizer is checked, at 2 × 150.00, which gives 300.00.
        assertEquals( "￥300.00元", text( cart, R.id.textview_price ) );
        cart.findViewById( R.id.imageview_all_check ).performClick();
        // Select all then totals all three rows at their current counts.
        AppHost.waitFor( () -> "￥635.00元".equals( text( cart, R.id.textview_price ) ) );

        // A second tap on select all clears every box; waiting for the herbicide's box to clear
        // makes sure it took effect before edit mode starts.
        cart.findViewById( R.id.imageview_all_check ).performClick();
        AppHost.waitFor( () -> !( (CheckBox) goods( "除草剂" ).findViewById( R.id.checkbox_item ) ).isChecked() );
        // The top-right button toggles edit mode, in which the bottom button deletes the checked
        // rows instead of checking out.
        cart.findViewById( R.id.textview_top_right ).performClick();
        assertEquals( "删除", text( cart, R.id.textview_chose ) );
        goods( "除草剂" ).findViewById( R.id.checkbox_item ).performClick();
        cart.findViewById( R.id.textview_chose ).performClick();
        AppHost.waitFor( () -> mList.getChildCount() == 2 );
        // Gson compares JsonObjects by content, so this fails while any shop_cart row equal to the
        // herbicide row remains.
        assertFalse( AppHost.server().table( "shop_cart" ).contains( herbicide ) );

        // Leaving edit mode restores checkout; only the seed is checked, so ClearMoneyActivity
        // must receive one ShoppingGoods with the seed's cart id and count 5.
        cart.findViewById( R.id.textview_top_right ).performClick();
        assertEquals( "去结算", text( cart, R.id.textview_chose ) );
        goods( "玉米种子" ).findViewById( R.id.checkbox_item ).performClick();
        cart.findViewById( R.id.textview_chose ).performClick();
        Intent checkout = shadowOf( cart ).getNextStartedActivity();
        assertEquals( ClearMoneyActivity.class.getName(), checkout.getComponent().getClassName() );
        ArrayList< ShoppingGoods > chosen = checkout.getParcelableArrayListExtra( ClearMoneyActivity.ALL_GOODS );
        assertEquals( 1, chosen.size() );
        assertEquals( value( seed, "id" ), chosen.get( 0 ).getId() );
        assertEquals( 5, chosen.get( 0 ).getNum() );
    }

    /** A user's tap: only on a view that is shown and enabled. */
    private static void tap( View view )
    {
        shadowOf( view ).checkedPerformClick();
    }

    private View goods( String name )
    {
        // Rows are looked up again on each call because the list's children can change after any
        // update.
        return row( mList, R.id.tv_product_name, name );
    }
}
