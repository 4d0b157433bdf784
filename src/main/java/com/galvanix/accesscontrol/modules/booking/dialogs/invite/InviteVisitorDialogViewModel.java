/*
 * Holds the invite dialog's selections: the contact list and index, the booking date, the visitor
 * type, and the invite method with its strategy. The setters for date, type and method also write
 * each value to AppData preferences. The matching getters fall back to those preferences while
 * their field is null, so a new dialog starts from the last choices.
 */
package com.galvanix.accesscontrol.modules.booking.dialogs.invite;

import android.util.Log;

import androidx.lifecycle.ViewModel;

import com.galvanix.accesscontrol.config.AppData;
import com.galvanix.accesscontrol.modules.booking.dialogs.invite.strategy.InviteViaStrategy;
import com.galvanix.accesscontrol.modules.booking.dialogs.invite.utils.Contact;
import com.galvanix.openitemsdk.helpers.DateHelper;

import java.util.Date;
import java.util.List;

public class InviteVisitorDialogViewModel extends ViewModel {

    private static final String TAG = "InviteVisitor";

    private int                     mIdx;

    private Date                    mBookingDate        = null;
    private String                  mVisitorType        = null;
    private String                  mInviteVia          = null;
    private List<Contact>           mContacts           = null;
    private InviteViaStrategy       mInviteViaStrategy  = null;

    public void setContacts( List<Contact> contacts ) {
        mContacts = contacts;
    }

    public void setIndex( int idx ) {
        mIdx  = idx;
    }

    public List<Contact> getContacts() {
        return mContacts;
    }

    public int getIdx() { return mIdx; }

    public Contact getContact() {

        // Returns null when mIdx is not below the list size; setContacts must have run first.
        if ( mIdx < mContacts.size() ) {
            return mContacts.get( mIdx );
        }else {
            return null;
        }
    }

    public void setBookingDate( Date date ) {
        mBookingDate = date;
        AppData.getInstance().setVisitorInviteBookingDatePreference( date );
    }

    public Date getBookingDate() {

        if ( mBookingDate == null ) {

            // Read once and cached. A stored date earlier than now, even earlier today, becomes
            // the current moment, and that replacement is not written back to the preference.
            mBookingDate = AppData.getInstance().getVisitorInviteBookingDatePreference();

            Log.d(TAG, "Booking Date Preference: " + DateHelper.getDateOnlyFormatted( mBookingDate ));

            // if input date is before today use today as default
            if (mBookingDate.before(new Date())) {
                mBookingDate = new Date();
            }
        }
        return mBookingDate;
    }

    public void setVisitorType( String visitor_type ) {
        mVisitorType = visitor_type;
        AppData.getInstance().setVisitorTypePreference( visitor_type );
    }

    public void setInviteVia( String via, InviteViaStrategy strategy ) {
        mInviteVia = via;
        mInviteViaStrategy = strategy;
        // The dialog calls this with "" and null when a stored label matches no strategy, which
        // also stores the empty label as the preference.
        AppData.getInstance().setVisitorInviteViaPreference( via );
    }

    public String getVisitorType() {
        if ( mVisitorType == null ) {
            // A null preference leaves mVisitorType null, so the lookup runs again on the next
            // call.
            mVisitorType = AppData.getInstance().getVisitorTypePreference();
        }
        return mVisitorType;
    }

    public String getInviteVia() {
        if ( mInviteVia == null ) {
            mInviteVia = AppData.getInstance().getVisitorInviteViaPreference();
        }
        return mInviteVia;
    }

    public InviteViaStrategy getInviteViaStrategy() {
        return mInviteViaStrategy;
    }
}
