package com.mn.dameinong.bid;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.mn.dameinong.Accounts;
import com.mn.dameinong.AppHost;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.robolectric.shadows.ShadowDialog;

/** Steps of the bid and tender tests, done on the screens as a user would. */
public final class BidSteps
{
    public static final String SELLER = "13800000001";
    public static final String BUYER = "13800000002";

    private BidSteps()
    {
    }

    /** Logs in on LoginActivity and waits until it has stored the new session. */
    public static void login( String phone ) throws Exception
    {
        // The server is started first, so the login has something to talk to.
        AppHost.server();
        Accounts.logIn( phone, Accounts.PASSWORD );
    }

    public static void type( Activity activity, int id, String text )
    {
        ( (EditText) activity.findViewById( id ) ).setText( text );
    }

    /** Taps the date field and picks the day that is days from today in the picker. */
    public static void pickDate( Activity activity, int id, int days ) throws Exception
    {
        activity.findViewById( id ).performClick();
        Calendar day = Calendar.getInstance();
        day.add( Calendar.DAY_OF_MONTH, days );
        // The latest dialog must be the date picker this click just opened, otherwise the cast
        // fails.
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Calendar months are 0-based, the same as updateDate expects, so they are passed on
        // unchanged.
        dialog.updateDate( day.get( Calendar.YEAR ), day.get( Calendar.MONTH ), day.get( Calendar.DAY_OF_MONTH ) );
        dialog.getButton( DialogInterface.BUTTON_POSITIVE ).performClick();
        // The test waits for the dialog to close so the picked date has reached the field before
        // the next step.
        AppHost.waitFor( () -> !dialog.isShowing() );
    }

    /** The rows the list shows now, each bound as the user sees it (header and footer left out). */
    public static List< View > rows( ListView list )
    {
        // The cast expects a list that has a header or footer. Rows are freshly bound views, not
        // the ones on screen, so a click on them goes to the new view.
        ListAdapter adapter = ( (HeaderViewListAdapter) list.getAdapter() ).getWrappedAdapter();
        List< View > rows = new ArrayList< View >();
        for ( int i = 0; i < adapter.getCount(); i++ )
        {
            rows.add( adapter.getView( i, null, list ) );
        }
        return rows;
    }

    /** The rows whose TextView id shows text. */
    public static List< View > rowsWith( ListView list, int id, String text )
    {
        List< View > rows = new ArrayList< View >();
        for ( View row : rows( list ) )
        {
            // text throws if a row has no view with this id.
            if ( text.equals( text( row, id ) ) )
            {
                rows.add( row );
            }
        }
        return rows;
    }

    /** The index of the first row whose TextView id shows text, or -1. */
    public static int indexOf( ListView list, int id, String text )
    {
        List< View > rows = rows( list );
        for ( int i = 0; i < rows.size(); i++ )
        {
            if ( text.equals( text( rows.get( i ), id ) ) )
            {
                return i;
            }
        }
        // Returns -1 when no row matches.
        return -1;
    }

    public static String text( View view, int id )
    {
        return ( (TextView) view.findViewById( id ) ).getText().toString();
    }
}
