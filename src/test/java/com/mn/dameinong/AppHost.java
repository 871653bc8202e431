package com.mn.dameinong;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.mn.dameinong.server.BackendServer;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

/**
 * Test helper: the backend stand-in runs in-process and the app reaches it through the JVM's proxy
 * settings, as the start command does; the main looper runs until what a test waits for shows.
 */
public final class AppHost
{
    private static BackendServer sServer;

    private AppHost()
    {
    }

    public static synchronized BackendServer server()
    {
        // The server starts once per JVM and all tests share it. The proxy properties send the
        // app's HTTP traffic to it.
        if ( sServer == null )
        {
            sServer = BackendServer.start();
            System.setProperty( "http.proxyHost", "127.0.0.1" );
            System.setProperty( "http.proxyPort", String.valueOf( sServer.port() ) );
        }
        // Robolectric gives each test a new Application (and data folder): the app's singletons
        // that keep the Context of the first one start over
        forget( com.mn.dameinong.net.HttpTools.class, "mHttpTools" );
        forget( com.mn.dameinong.db.UpdateSqlManager.class, "mUpdate" );
        return sServer;
    }

    private static void forget( Class< ? > type, String field )
    {
        try
        {
            Field singleton = type.getDeclaredField( field );
            singleton.setAccessible( true );
            singleton.set( null, null );
        }
        catch ( ReflectiveOperationException e )
        {
            // A renamed field fails loudly here instead of leaving an old singleton in place.
            throw new IllegalStateException( e );
        }
    }

    /** Points the app's proxy at a port where nothing listens (a network failure), or back at the stand-in. */
    public static void offline( boolean off )
    {
        // Nothing listens on port 1, so every request fails until the server port is set back.
        System.setProperty( "http.proxyPort", off ? "1" : String.valueOf( sServer.port() ) );
    }

    /** Runs the main looper until the condition holds; fails after ten seconds. */
    public static void waitFor( Callable< Boolean > condition ) throws Exception
    {
        // Each round idles the main looper to run posted callbacks and then checks the condition.
        // The 20ms sleep gives background threads time to work.
        long end = System.currentTimeMillis() + 10000;
        while ( true )
        {
            shadowOf( Looper.getMainLooper() ).idle();
            if ( Boolean.TRUE.equals( condition.call() ) )
            {
                return;
            }
            if ( System.currentTimeMillis() > end )
            {
                throw new AssertionError( "timed out waiting" );
            }
            Thread.sleep( 20 );
        }
    }
}
