package com.mn.dameinong.salespromotion;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.mn.dameinong.AppHost;
import com.mn.dameinong.R;
import com.mn.dameinong.server.BackendServer;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

/** Test helper for the promotion tests: a seller's goods, the rows of a list, picking goods in EditSelesPromotionActivity. */
final class PromotionSteps
{
    private PromotionSteps()
    {
    }

    /** A product of the seller on sale (seeded product 1 with this brand); returns its row. */
    static JsonObject product( String seller, String brand )
    {
        BackendServer server = AppHost.server();
        synchronized ( server )
        {
            // A copy of seeded product 1, so each call adds a separate row.
            JsonObject product = server.table( "product" ).get( 0 ).deepCopy();
            // The seller's id goes under this key.
            product.addProperty( "moblie_users_id", seller );
            product.addProperty( "brand_name", brand );
            // The code differs for each seller and brand unless two brands' hash codes collide.
            product.addProperty( "code", "C" + seller + brand.hashCode() );
            // Returns the row as the server added it.
            return server.add( "product", product );
        }
    }

    /** The seller's promotion as the server holds it, or null. */
    static JsonObject promotionOf( String seller )
    {
        synchronized ( AppHost.server() )
        {
            for ( JsonObject promotion : AppHost.server().table( "promotion" ) )
            {
                // Returns the first match only, so it counts on one promotion per seller.
                if ( seller.equals( promotion.get( "mobile_users_id" ).getAsString() ) )
                {
                    return promotion;
                }
            }
        }
        return null;
    }

    /** The rows of the list (header and footer left out), each bound anew as the user sees it. */
    static List< View > rows( ListView list )
    {
        ListAdapter adapter = list.getAdapter();
        List< View > rows = new ArrayList< View >();
        // A missing adapter gives no rows. A null convertView makes each row a newly inflated
        // view.
        for ( int i = 0; adapter != null && i < adapter.getCount(); i++ )
        {
            rows.add( adapter.getView( i, null, list ) );
        }
        return rows;
    }

    static String text( View row, int id )
    {
        return ( (TextView) row.findViewById( id ) ).getText().toString();
    }

    /**
     * In the picker the activity started for a result: checks the rows at these places with this promotion
     * price (none: changes nothing), confirms, and hands the picks back to the activity; returns the picker.
     */
    static EditSelesPromotionActivity pick( Activity from, String price, int... places ) throws Exception
    {
        // The activity must just have started the picker for a result, or started is null here.
        ShadowActivity.IntentForResult started = shadowOf( from ).getNextStartedActivityForResult();
        EditSelesPromotionActivity picker = Robolectric.buildActivity( EditSelesPromotionActivity.class, started.intent ).setup().get();
        ListView goods = (ListView) picker.findViewById( R.id.seles_promotion_list_view );
        // Wait for the goods to load, or getView below has no rows to return.
        AppHost.waitFor( () -> goods.getAdapter() != null && goods.getAdapter().getCount() > 0 );
        for ( int place : places )
        {
            // Places are adapter positions.
            View row = goods.getAdapter().getView( place, null, goods );
            ( (CheckBox) row.findViewById( R.id.checkbox_item ) ).performClick();
            ( (EditText) row.findViewById( R.id.seles_price_edit ) ).setText( price );
        }
        picker.findViewById( R.id.add_info ).performClick();
        // The picker's result is handed to the activity by hand, since nothing else delivers it
        // here.
        shadowOf( from ).receiveResult( started.intent, shadowOf( picker ).getResultCode(), shadowOf( picker ).getResultIntent() );
        return picker;
    }
}
