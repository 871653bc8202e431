/*
 * Exercises the goods search screen. It checks the list the screen fills from a typed keyword,
 * from the voice dialog, or from a zone or brand passed in the starting intent, and the cart and
 * detail actions of its rows. Expected lists are compared as comma-joined ids, newest goods first,
 * so the order in which goods are added decides each expected string. The second test holds the
 * server's lock while it searches, so it can capture the list before the answer replaces it.
 */
package com.mn.dameinong.mall;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.mn.dameinong.AppHost;
import com.mn.dameinong.R;
import com.mn.dameinong.mall.model.GoodsBean;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GoodsSearchActivityTest
{
    private String mBuyer;

    @Before
    public void setUp() throws Exception
    {
        // Non-member buyer in an area of its own, so each search sees only the goods this test
        // adds.
        mBuyer = MallBuyer.logIn( "0" );
    }

    @Test
    public void searchesByKeywordVoiceZoneAndBrandAndAddsARowToTheCart() throws Exception
    {
        String brand = "丰" + mBuyer, other = "金" + mBuyer;
        // Added first, so it has the lowest id of the three and lists after seed.
        String herbicide = MallBuyer.product( mBuyer, "6", brand, "" ); // 无类型
        String seed = MallBuyer.product( mBuyer, "1", brand, "早熟玉米" );
        String otherSeed = MallBuyer.product( mBuyer, "1", other, "高产玉米" );
        GoodsSearchActivity search = Robolectric.buildActivity( GoodsSearchActivity.class ).setup().get();
        ListView list = (ListView) search.findViewById( R.id.xListView1 );
        EditText box = (EditText) search.findViewById( R.id.edittext_search );
        shadowOf( search ).setCurrentFocus( box ); // Robolectric's Activity reports the focus it is given
        box.setText( brand );
        box.onEditorAction( EditorInfo.IME_ACTION_SEARCH );
        // The brand matches seed and herbicide but not otherSeed; seed was added later, has the
        // higher id and comes first.
        AppHost.waitFor( () -> ids( list ).equals( seed + "," + herbicide ) );
        // Builds row 1 (the herbicide, whose empty type is hidden) and passes that view back as
        // the convert view for row 0, so this checks that a recycled row shows the type view again
        // for goods that have a type.
        View recycled = MallBuyer.goods( list ).getView( 0, MallBuyer.goods( list ).getView( 1, null, list ), list );
        assertEquals( View.VISIBLE, recycled.findViewById( R.id.tv_product_type ).getVisibility() );

        search.findViewById( R.id.button_search ).performClick();
        // The voice button opens a dialog; child() finds its first EditText and first Button
        // depth-first, and typing then tapping acts as the recognised phrase.
        Dialog voice = ShadowDialog.getLatestDialog();
        ( (EditText) child( voice.getWindow().getDecorView(), EditText.class ) ).setText( other );
        child( voice.getWindow().getDecorView(), Button.class ).performClick();
        AppHost.waitFor( () -> ids( list ).equals( otherSeed ) );
        // The recognised text is also copied into the search box.
        assertEquals( other, box.getText().toString() );

        MallBuyer.goods( list ).getView( 0, null, list ).findViewById( R.id.button_buy ).performClick();
        AppHost.waitFor( () -> "加入购物车成功".equals( ShadowToast.getTextOfLatestToast() ) );
        assertEquals( 1, AppHost.server().table( "shop_cart" ).stream().filter( row -> mBuyer.equals( row.get( "mobile_users_id_purchaser" ).getAsString() )
                && otherSeed.equals( row.get( "products_id" ).getAsString() ) ).count() );
        // Position 1 because the list's header takes position 0, so the first goods is at 1.
        list.performItemClick( null, 1, 0 );
        assertEquals( otherSeed, shadowOf( search ).getNextStartedActivity().getStringExtra( "goods_id" ) );

        GoodsSearchActivity zone = Robolectric.buildActivity( GoodsSearchActivity.class,
                new Intent().putExtra( "product_name_id", "'1'" ) ).setup().get();
        // With product_name_id "'1'" only the two goods added with that value show, newest first;
        // the herbicide is left out.
        AppHost.waitFor( () -> ids( (ListView) zone.findViewById( R.id.xListView1 ) ).equals( otherSeed + "," + seed ) );
        GoodsSearchActivity byBrand = Robolectric.buildActivity( GoodsSearchActivity.class,
                new Intent().putExtra( "brand_name", brand ) ).setup().get();
        // The brand filter keeps both goods of that brand and drops otherSeed.
        AppHost.waitFor( () -> ids( (ListView) byBrand.findViewById( R.id.xListView1 ) ).equals( seed + "," + herbicide ) );
    }

    @Test
    public void aKeywordNothingHasShowsAnEmptyList() throws Exception
    {
        GoodsSearchActivity search = Robolectric.buildActivity( GoodsSearchActivity.class ).setup().get();
        ListView list = (ListView) search.findViewById( R.id.xListView1 );
        ( (EditText) search.findViewById( R.id.edittext_search ) ).setText( "无此商品" + mBuyer );
        List< GoodsBean > before;
        synchronized ( AppHost.server() ) // the stand-in serves under this lock: it answers after the list before the answer is noted
        {
            search.findViewById( R.id.tv_search_id ).performClick();
            // before is the adapter's list object before the answer; waitFor then compares by
            // identity, so any replacement, even an empty one, ends the wait.
            before = MallBuyer.goods( list ).getList();
        }
        AppHost.waitFor( () -> MallBuyer.goods( list ).getList() != before );
        assertEquals( 0, MallBuyer.goods( list ).getCount() );
    }

    /** The ids of the goods listed, in order. */
    private static String ids( ListView list )
    {
        StringBuilder ids = new StringBuilder();
        for ( GoodsBean goods : MallBuyer.goods( list ).getList() )
        {
            // The separator goes only between ids, so one goods gives its bare id and an empty
            // list gives "".
            ids.append( ids.length() > 0 ? "," : "" ).append( goods.getId() );
        }
        return ids.toString();
    }

    private static View child( View view, Class< ? > type )
    {
        // Searches depth-first, pre-order: the view itself, then each child's subtree in order. It
        // returns null when nothing matches; a non-matching plain View returns at once because the
        // loop needs a ViewGroup.
        if ( type.isInstance( view ) )
        {
            return view;
        }
        for ( int i = 0; view instanceof ViewGroup && i < ( (ViewGroup) view ).getChildCount(); i++ )
        {
            View found = child( ( (ViewGroup) view ).getChildAt( i ), type );
            if ( found != null )
            {
                return found;
            }
        }
        return null;
    }
}
