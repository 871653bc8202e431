package com.mn.dameinong;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.mn.dameinong.login.LoginActivity;
import com.mn.dameinong.server.BackendServer;

import org.robolectric.Robolectric;

/**
 * Test helper: fresh accounts and rows on the backend stand-in (so tests don't share state), and
 * logging in through LoginActivity.
 */
public final class Accounts
{
    public static final String PASSWORD = "abc123456";

    /**
     * Numbers start at 139 plus an offset from the clock, so different runs tend to use different
     * numbers. newPhone still checks each one.
     */
    private static long sNextPhone = 13900000000L + System.currentTimeMillis() % 100000000L;

    private Accounts()
    {
    }

    /** A phone no account has yet, as phone or as id (the stand-in numbers the users it makes on). */
    public static synchronized String newPhone()
    {
        String phone = String.valueOf( sNextPhone++ );
        // Locks the server, as add and remove do, while reading its table.
        synchronized ( AppHost.server() )
        {
            for ( JsonObject user : AppHost.server().table( "mobile_users" ) )
            {
                if ( phone.equals( user.get( "id" ).getAsString() ) || phone.equals( user.get( "username" ).getAsString() ) )
                {
                    // A taken number is skipped by trying the next one. The recursion gets one
                    // level deeper for each taken number in a row.
                    return newPhone();
                }
            }
        }
        return phone;
    }

    /** A new user of the type ("1" buyer, "2" seller) with PASSWORD; its id is its phone, which it returns. */
    public static String newUser( String userType )
    {
        String phone = newPhone();
        // id and username are both the phone, so logging in with the phone finds this user.
        add( "mobile_users", "id", phone, "username", phone, "password", PASSWORD, "user_type", userType,
            "area_id", "370102", "nickname", "", "head_url", "", "flow_properties", "", "plants", "", "is_member", "0" );
        return phone;
    }

    /** Adds a row (key, value, key, value...) to a table of the stand-in. */
    public static JsonObject add( String table, String... keyValues )
    {
        JsonObject row = new JsonObject();
        // keyValues must come in pairs. An odd count throws on the last key.
        for ( int i = 0; i < keyValues.length; i += 2 )
        {
            row.addProperty( keyValues[i], keyValues[i + 1] );
        }
        BackendServer server = AppHost.server();
        synchronized ( server )
        {
            server.table( table ).add( row );
        }
        return row;
    }

    public static void remove( String table, JsonObject row )
    {
        BackendServer server = AppHost.server();
        synchronized ( server )
        {
            server.table( table ).remove( row );
        }
    }

    /** Logs in through LoginActivity and returns the Intent of the home it opened. */
    public static Intent logIn( String phone, String password ) throws Exception
    {
        final LoginActivity activity = Robolectric.buildActivity( LoginActivity.class ).setup().get();
        ( (EditText) activity.findViewById( R.id.et_phone ) ).setText( phone );
        ( (EditText) activity.findViewById( R.id.et_password ) ).setText( password );
        activity.findViewById( R.id.bt_login ).performClick();
        // The login screen finishes after a successful login. The home it opens is then the next
        // started activity.
        AppHost.waitFor( activity::isFinishing );
        return shadowOf( activity ).getNextStartedActivity();
    }
}
