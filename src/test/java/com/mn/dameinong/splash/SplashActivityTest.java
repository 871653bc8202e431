/*
 * Robolectric tests of the splash screen. Without saved credentials, it opens WelcomeActivity and
 * fills the local dameinong.db tables to match the server's row counts. With a saved phone and
 * password of a type-2 user, it logs in, stores the user type and nickname and opens
 * MerchantMainActivity. The count and name helpers open the app's SQLite files directly to read
 * what the splash wrote.
 */
package com.mn.dameinong.splash;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import com.mn.dameinong.AppHost;
import com.mn.dameinong.introduction.WelcomeActivity;
import com.mn.dameinong.merchant.MerchantMainActivity;
import com.mn.dameinong.utils.PreferencesUtil;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest
{
    private Context mContext;

    @Before
    public void setUp()
    {
        // Called only for its setup; the result is dropped, and it runs before any activity is
        // built.
        AppHost.server();
        mContext = RuntimeEnvironment.getApplication();
    }

    @Test
    public void firstRunSyncsTheLocalTablesAndOpensWelcome() throws Exception
    {
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(WelcomeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Waits on banner_manger only, then compares all three tables' row counts with the server
        // tables of the same names.
        AppHost.waitFor(() -> count("dameinong.db", "banner_manger") > 0);
        for (String table : new String[] {"category_config", "configdata", "banner_manger"}) {
            assertEquals(AppHost.server().table(table).size(), count("dameinong.db", table));
        }
        // The area database must turn area id 370102 into 历下区.
        assertEquals("历下区", name("370102"));
    }

    @Test
    public void savedPhoneLogsInAndOpensTheHomeOfTheUserType() throws Exception
    {
        PreferencesUtil.putString(mContext, "user_phone_num", "13800000001");
        PreferencesUtil.putString(mContext, "user_password", "abc123456");
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Advances the main looper by one second so tasks the splash posted with a delay up to
        // that long can run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        AppHost.waitFor(() -> activity.isFinishing());
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(MerchantMainActivity.class.getName(), started.getComponent().getClassName());
        // userType "2" is saved together with the merchant home being opened.
        assertEquals("2", PreferencesUtil.getString(mContext, "userType"));
        AppHost.waitFor(() -> "丰收农资店".equals(PreferencesUtil.getString(mContext, "nickname")));
    }

    private int count(String db, String table)
    {
        // Flag 0 is OPEN_READWRITE with no create flag; the table name is joined into the SQL, and
        // count(*) always gives exactly one row.
        SQLiteDatabase database = SQLiteDatabase.openDatabase(mContext.getDatabasePath(db).getPath(), null, 0);
        Cursor cursor = database.rawQuery("select count(*) from " + table, null);
        cursor.moveToFirst();
        int n = cursor.getInt(0);
        cursor.close();
        database.close();
        return n;
    }

    private String name(String areaId)
    {
        SQLiteDatabase database = SQLiteDatabase.openDatabase(mContext.getDatabasePath("area.db").getPath(), null, 0);
        Cursor cursor = database.rawQuery("select name from area where id=?", new String[] {areaId});
        // Gives null when no area has that id.
        String name = cursor.moveToFirst() ? cursor.getString(0) : null;
        cursor.close();
        database.close();
        return name;
    }
}
