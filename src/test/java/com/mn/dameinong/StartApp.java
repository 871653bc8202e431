package com.mn.dameinong;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mn.dameinong.splash.SplashActivity;
import com.mn.dameinong.utils.PreferencesUtil;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start command (README), not a test: starts the backend stand-in, then the launcher activity
 * under Robolectric, and follows each screen it opens, printing its name and visible texts. The
 * saved phone and password (-Dphone, -Dpassword; default the seeded buyer) log in as the user does
 * after a first login; -Dphone= (empty) starts as on a first run.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp
{
    @Test
    public void start() throws Exception
    {
        // The server is started before the launcher, so the launcher's first request gets an
        // answer.
        AppHost.server();
        Application app = RuntimeEnvironment.getApplication();
        String phone = System.getProperty( "phone", "13800000002" );
        // An empty -Dphone saves nothing, so the launcher finds no saved login and behaves as on a
        // first run.
        if ( !phone.isEmpty() )
        {
            PreferencesUtil.putString( app, "user_phone_num", phone );
            PreferencesUtil.putString( app, "user_password", System.getProperty( "password", "abc123456" ) );
        }
        Activity screen = Robolectric.buildActivity( SplashActivity.class ).setup().get();
        // At most five screens are followed. A longer chain stops after the fifth without saying
        // so.
        for ( int step = 0; step < 5; step++ )
        {
            Intent next = null;
            // 至多5秒(程序时钟), 直到它打开下一个界面
            for ( int i = 0; i < 50 && next == null; i++ )
            {
                // Each pass moves the main looper's clock forward 100 ms, so 50 passes make the 5
                // s. The 20 ms real sleep gives background threads time to post their results.
                shadowOf( Looper.getMainLooper() ).idleFor( Duration.ofMillis( 100 ) );
                Thread.sleep( 20 );
                next = shadowOf( app ).getNextStartedActivity();
            }
            StringBuilder texts = new StringBuilder();
            collectTexts( screen.getWindow().getDecorView(), texts );
            System.out.println( "[screen] " + screen.getClass().getName() + ":" + texts );
            // If nothing opened within the 5 s, this screen is taken as the last one.
            if ( next == null )
            {
                return;
            }
            // The next screen is built from the intent that was actually started, so it gets that
            // intent's extras.
            screen = Robolectric.buildActivity( Class.forName( next.getComponent().getClassName() )
                .asSubclass( Activity.class ), next ).setup().get();
        }
    }

    private static void collectTexts( View view, StringBuilder texts )
    {
        // A hidden view is skipped together with all its children, so only what the user can see
        // gets printed.
        if ( !view.isShown() )
        {
            return;
        }
        if ( view instanceof TextView && ( (TextView) view ).getText().length() > 0 )
        {
            texts.append( " [" ).append( ( (TextView) view ).getText() ).append( "]" );
        }
        if ( view instanceof ViewGroup )
        {
            for ( int i = 0; i < ( (ViewGroup) view ).getChildCount(); i++ )
            {
                collectTexts( ( (ViewGroup) view ).getChildAt( i ), texts );
            }
        }
    }
}
