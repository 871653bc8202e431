/*
 * Checks the seller's personal screen. A seller is logged in through Accounts, and the personal
 * screen is reached from the merchant home screen's top-right button. Each row must start its
 * screen, and the password row must also pass "PersonalActivity" as its extra. Signing out must
 * ask for confirmation, clear the stored token and user type, and then open the login screen.
 */
package com.mn.dameinong.merchant;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.mn.dameinong.Accounts;
import com.mn.dameinong.AppApplication;
import com.mn.dameinong.AppHost;
import com.mn.dameinong.R;
import com.mn.dameinong.login.LoginActivity;
import com.mn.dameinong.login.RetrievePasswordActivity;
import com.mn.dameinong.personal.activity.AboutUsActivity;
import com.mn.dameinong.personal.activity.FeedbackActivity;
import com.mn.dameinong.utils.PreferencesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PersonalActivityTest
{
    @Test
    public void rowsOpenChangePasswordFeedbackAboutAndSignOutAsksThenOpensLogin() throws Exception
    {
        // The backend is started before the account is created and logged in.
        AppHost.server();
        // The intent returned by the login is used to build the merchant home screen as the
        // seller.
        Intent home = Accounts.logIn( Accounts.newUser( "2" ), Accounts.PASSWORD );
        MerchantMainActivity seller = Robolectric.buildActivity( MerchantMainActivity.class, home ).setup().get();
        seller.findViewById( R.id.topRightBtn ).performClick();
        PersonalActivity personal = Robolectric.buildActivity( PersonalActivity.class, shadowOf( seller ).getNextStartedActivity() ).setup().get();

        // Each pair is a row's view id and the screen class its tap must start.
        Object[][] rows = { { R.id.ll_change_password, RetrievePasswordActivity.class },
                { R.id.ll_my_feedback, FeedbackActivity.class }, { R.id.ll_about_us, AboutUsActivity.class } };
        for ( Object[] row : rows )
        {
            personal.findViewById( (Integer) row[ 0 ] ).performClick();
            Intent started = shadowOf( personal ).getNextStartedActivity();
            assertEquals( ( (Class< ? >) row[ 1 ] ).getName(), started.getComponent().getClassName() );
            // Only the change-password row is checked for an extra, which tells the password
            // screen where it was opened from.
            if ( row[ 1 ] == RetrievePasswordActivity.class )
            {
                assertEquals( "PersonalActivity", started.getStringExtra( "extra" ) );
            }
        }

        personal.findViewById( R.id.ll_logout ).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals( "您确定退出吗", ( (TextView) ask.findViewById( R.id.textview_dialog_message ) ).getText().toString() );
        // On this dialog the left button is the confirm button.
        ask.findViewById( R.id.button_left ).performClick(); // 确定
        // The stored token is cleared after the logout request returns, so the test waits for it;
        // the user type is cleared with it.
        AppHost.waitFor( () -> PreferencesUtil.getString( AppApplication.getApp(), "token" ) == null );
        assertEquals( null, PreferencesUtil.getString( AppApplication.getApp(), "userType" ) );
        assertEquals( LoginActivity.class.getName(), shadowOf( personal ).getNextStartedActivity().getComponent().getClassName() );
    }
}
