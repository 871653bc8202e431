package com.mn.dameinong;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.mn.dameinong.utils.PreferencesUtil;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Test helper for the buyer's services (knowledge, machinery, technician chat, FAQ): a new buyer
 * logged in through the login screen, the screen a tile opens, a finger pulling a list.
 */
public final class ServicesTestHelp
{
    /**
     * Counts buyers so that each one gets a distinct nickname.
     */
    private static int sBuyers;

    private ServicesTestHelp()
    {
    }

    /** Adds a new buyer to the stand-in and logs in as them; returns their id. */
    public static String newBuyerLogsIn() throws Exception
    {
        JsonObject user = new JsonObject();
        user.addProperty( "username", Accounts.newPhone() );
        // The same value as Accounts.PASSWORD, which is used for the login below.
        user.addProperty( "password", "abc123456" );
        user.addProperty( "user_type", "1" );
        user.addProperty( "area_id", "370102" );
        user.addProperty( "nickname", "新用户" + ++sBuyers );
        for ( String key : new String[] { "head_url", "flow_properties", "plants" } )
        {
            user.addProperty( key, "" );
        }
        user.addProperty( "is_member", "0" );
        user.addProperty( "status", "1" );
        // The returned id is not set here. It is read after this add, which must assign it.
        AppHost.server().add( "mobile_users", user );
        Accounts.logIn( user.get( "username" ).getAsString(), Accounts.PASSWORD );
        // Login counts as done once area_id has been saved to preferences.
        AppHost.waitFor( () -> PreferencesUtil.getString( RuntimeEnvironment.getApplication(), "area_id" ) != null );
        return user.get( "id" ).getAsString();
    }

    /** Builds the screen the activity started last, failing when it started another or none. */
    public static < T extends Activity > T started( Activity from, Class< T > screen )
    {
        Intent intent = shadowOf( from ).getNextStartedActivity();
        // getNextStartedActivity consumes the intent, so a second call sees the next one.
        if ( intent == null || !screen.getName().equals( intent.getComponent().getClassName() ) )
        {
            throw new AssertionError( "not started: " + screen.getSimpleName() + ", but " + intent );
        }
        return Robolectric.buildActivity( screen, intent ).setup().get();
    }

    /** A finger pulls the list down from its top (down) or up from its bottom. */
    public static void pull( View list, boolean down )
    {
        float x = list.getWidth() / 2f;
        // The finger starts 5px inside the edge the pull begins from.
        float y = down ? 5 : list.getHeight() - 5;
        long time = SystemClock.uptimeMillis();
        list.dispatchTouchEvent( MotionEvent.obtain( time, time, MotionEvent.ACTION_DOWN, x, y, 0 ) );
        // 20 moves of 30px make a 600px drag. All events share one timestamp.
        for ( int i = 0; i < 20; i++ )
        {
            y += down ? 30 : -30;
            list.dispatchTouchEvent( MotionEvent.obtain( time, time, MotionEvent.ACTION_MOVE, x, y, 0 ) );
        }
        list.dispatchTouchEvent( MotionEvent.obtain( time, time, MotionEvent.ACTION_UP, x, y, 0 ) );
    }

    /** Pulls the list with the network down (a failed request) and waits until the list has stopped refreshing. */
    public static void pullOffline( PullToRefreshListView list, boolean down ) throws Exception
    {
        // The finally block restores the proxy even if the wait times out, so later tests reach
        // the server again.
        AppHost.offline( true );
        try
        {
            pull( list, down );
            AppHost.waitFor( () -> !list.isRefreshing() );
        }
        finally
        {
            AppHost.offline( false );
        }
    }

    /** The texts of the view with this id in the rows the list shows, top down (header and footer have none). */
    public static List< String > texts( PullToRefreshListView list, int id )
    {
        List< String > texts = new ArrayList< String >();
        ListView view = list.getRefreshableView();
        for ( int i = 0; i < view.getChildCount(); i++ )
        {
            TextView text = (TextView) view.getChildAt( i ).findViewById( id );
            // Rows whose text sits in a hidden parent are skipped.
            if ( text != null && ( (View) text.getParent() ).getVisibility() == View.VISIBLE )
            {
                texts.add( text.getText().toString() );
            }
        }
        return texts;
    }

    /** Taps the row of the list showing this text (in the view with this id). */
    public static void tapRow( PullToRefreshListView list, int id, String text )
    {
        ListView view = list.getRefreshableView();
        for ( int i = 0; i < view.getChildCount(); i++ )
        {
            TextView shown = (TextView) view.getChildAt( i ).findViewById( id );
            if ( shown != null && text.equals( shown.getText().toString() ) )
            {
                // The position counts headers: the first visible position plus the child index.
                // The item id is given as 0.
                view.performItemClick( view.getChildAt( i ), view.getFirstVisiblePosition() + i, 0 );
                return;
            }
        }
        throw new AssertionError( "no row shows " + text );
    }
}
