/*
 * Tests the profile editing screen end to end. Before login, the buyer's server row is given a
 * nickname, a sex and one crop, and the screen must show them. Edits to name, sex and crops are
 * then saved, written back into that same server row, and shown again when the screen is reopened.
 * The test keeps the live row object from the mobile_users table, so later reads under the server
 * lock see what the save wrote. open rebuilds mScreen, and the crops, crop and text helpers all
 * read from the screen opened last.
 */
package com.mn.dameinong.personal.activity;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mn.dameinong.Accounts;
import com.mn.dameinong.AppApplication;
import com.mn.dameinong.AppHost;
import com.mn.dameinong.R;
import com.mn.dameinong.utils.PreferencesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UpdateInfoActivityTest
{
    /**
     * Replaced by each open call.
     */
    private UpdateInfoActivity mScreen;

    @Test
    public void infoAndCropsAreShownEditedSavedAndShownAgainNextTime() throws Exception
    {
        AppHost.server();
        String buyer = Accounts.newUser( "1" );
        JsonObject user = user( buyer );
        // The stored row is edited under the server lock before login, so login hands these
        // details back.
        synchronized ( AppHost.server() )
        {
            user.addProperty( "nickname", "老张" );
            user.addProperty( "sex", "男" );
            // plants is stored as a JSON array of objects with a name and an area.
            user.add( "plants", JsonParser.parseString( "[{\"name\":\"小麦\",\"area\":\"20\"}]" ) );
        }
        Accounts.logIn( buyer, Accounts.PASSWORD );
        // login keeps the user's details; it reads plants, an array, with getString
        AppHost.waitFor( () -> String.valueOf( PreferencesUtil.getString( AppApplication.getApp(), "plants" ) ).contains( "小麦" ) );
        open();
        assertEquals( "男", text( R.id.tv_user_sex ) );
        // The location is not set above, so it comes from the row as newUser made it.
        assertEquals( "历下区", text( R.id.tv_user_location ) );
        assertEquals( 1, crops().getChildCount() );
        assertEquals( "小麦", crop( 0, R.id.edittext_crop_name ) );

        ( (EditText) mScreen.findViewById( R.id.tv_user_name ) ).setText( "老李" );
        mScreen.findViewById( R.id.rl_user_sex ).performClick();
        // Tapping the sex row shows a dialog list. Position 1 picks 女, as the server check after
        // saving confirms.
        ListView sexes = (ListView) ShadowDialog.getLatestDialog().findViewById( R.id.lvData );
        sexes.performItemClick( null, 1, 1 );
        // Adds a second, empty crop row at child index 1, which is filled in below.
        mScreen.findViewById( R.id.button_add_new_crop ).performClick();
        ( (EditText) crops().getChildAt( 1 ).findViewById( R.id.edittext_crop_name ) ).setText( "玉米" );
        ( (EditText) crops().getChildAt( 1 ).findViewById( R.id.edittext_crop_area ) ).setText( "30" );
        mScreen.findViewById( R.id.topRightBtn ).performClick();
        AppHost.waitFor( mScreen::isFinishing );
        assertEquals( "保存成功", ShadowToast.getTextOfLatestToast() );
        // Reads the same row object the save updated.
        synchronized ( AppHost.server() )
        {
            assertEquals( "老李", user.get( "nickname" ).getAsString() );
            assertEquals( "女", user.get( "sex" ).getAsString() );
            JsonArray plants = user.getAsJsonArray( "plants" );
            assertEquals( "玉米", plants.get( 1 ).getAsJsonObject().get( "name" ).getAsString() );
        }

        // Reopening reads everything back from the server, now with both crops.
        open();
        assertEquals( "女", text( R.id.tv_user_sex ) );
        assertEquals( 2, crops().getChildCount() );
        assertEquals( "30", crop( 1, R.id.edittext_crop_area ) );
    }

    private void open() throws Exception
    {
        mScreen = Robolectric.buildActivity( UpdateInfoActivity.class ).setup().get();
        // An empty name field means the user's details have not been shown yet.
        AppHost.waitFor( () -> text( R.id.tv_user_name ).length() > 0 );
    }

    private static JsonObject user( String id )
    {
        synchronized ( AppHost.server() )
        {
            // findFirst().get() throws NoSuchElementException if no row has this id.
            return AppHost.server().table( "mobile_users" ).stream().filter( row -> id.equals( row.get( "id" ).getAsString() ) ).findFirst().get();
        }
    }

    private LinearLayout crops()
    {
        return (LinearLayout) mScreen.findViewById( R.id.linearlayout_content );
    }

    private String crop( int row, int field )
    {
        return ( (EditText) crops().getChildAt( row ).findViewById( field ) ).getText().toString();
    }

    private String text( int id )
    {
        return ( (TextView) mScreen.findViewById( id ) ).getText().toString();
    }
}
