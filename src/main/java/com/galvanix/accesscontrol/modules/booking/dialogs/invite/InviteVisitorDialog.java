/*
 * Shows a full-screen dialog for inviting one contact from a list as a visitor, where the user
 * sets a booking date, visitor type, invite method, phone number and email. The nested Builder
 * first fills the fragment's fields: strategies, visitor types, a preset type and date, the
 * listener, and the contacts with an index. onCreate then hands the contacts and index to
 * InviteVisitorDialogViewModel. onCreateView binds the views, presets each field from the builder
 * values or the ViewModel, and wires every dropdown to write its selection back into the
 * ViewModel. Pressing Invite validates the form and passes the ViewModel's current values to
 * OnInviteListener.
 */
package com.galvanix.accesscontrol.modules.booking.dialogs.invite;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProvider;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.galvanix.accesscontrol.R;
import com.galvanix.accesscontrol.modules.booking.dialogs.invite.strategy.InviteViaStrategy;
import com.galvanix.accesscontrol.modules.booking.dialogs.invite.utils.Contact;
import com.galvanix.accesscontrol.modules.visitors.utils.UIForm;
import com.galvanix.openitemsdk.helpers.DateHelper;
import com.galvanix.openitemsdk.helpers.StringHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class InviteVisitorDialog extends DialogFragment {

    public static final String TAG = "InviteVisitorDialog";

    /**
     * Holds the selections and is scoped to this fragment, so it survives a configuration change;
     * the fields set by the Builder are lost when the system recreates the fragment.
     */
    private InviteVisitorDialogViewModel mViewModel;

    @BindView(R.id.lContactEmail)   LinearLayout lContactEmail;

    @BindView(R.id.tvContactCounter)    TextView tvContactCounter;
    @BindView(R.id.tvContactName)       TextView tvContactName;

    @BindView(R.id.etBookingDate)       EditText etBookingDate;
    @BindView(R.id.etVisitorType)       AutoCompleteTextView dVisitorType;
    @BindView(R.id.etInviteVia)         AutoCompleteTextView dInviteVia;
    @BindView(R.id.etContactNumber)     AutoCompleteTextView dContactNumber;
    @BindView(R.id.etEmailAddress)      AutoCompleteTextView dEmailAddress;

    /**
     * Built in onCreateView after binding; onInvite calls validate on it.
     */
    private UIForm mForm;

    private OnInviteListener mOnInviteListener;
    @Nullable
    private OnCancelledListener mOnCancelledListener;

    /**
     * Only strategies whose isSupported() returned true in Builder.addInviteVia are kept here;
     * their labels fill the invite-method dropdown in list order.
     */
    private List<InviteViaStrategy> mInviteStrategies = new ArrayList<>();

    /**
     * Stays empty until Builder.addVisitorTypes runs, and is only read when no preset visitor type
     * was given.
     */
    private String[] mVisitorTypes = new String[0];
    /**
     * Position in mContacts of the contact being invited; copied into the ViewModel in onCreate.
     */
    private int     mIdx;
    private List<Contact>   mContacts;

    /**
     * Preset visitor type; when it is non-empty, the visitor-type field is locked to this value.
     */
    private String mVisitorType;

    /**
     * Preset booking date; when it is non-null, the date field is locked, otherwise the user picks
     * the date.
     */
    private Date mBookingDate;


    /**
     * Reached through the view binding. The listener is called only when mForm.validate() returns
     * true and a listener is set, and the dialog is not dismissed here; the listener receives this
     * fragment so it can close it.
     */
    @OnClick(R.id.btnInvite)
    public void onInvite(View view){
        if ( mForm.validate() ) {
            if ( mOnInviteListener != null ) {
                mOnInviteListener.invite(
                        this,
                        mViewModel.getContact(),
                        mViewModel.getBookingDate(),
                        mViewModel.getVisitorType(),
                        mViewModel.getInviteViaStrategy()
                );
            }
        }
    }

    /**
     * Closes the dialog from the icon without notifying mOnCancelledListener, unlike the back key
     * handled in onCreateDialog.
     */
    @OnClick(R.id.icDismiss)
    public void onDismiss(View view){
        dismiss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getTheme() in onCreateDialog returns this style, so the Dialog created there is full
        // screen.
        setStyle( STYLE_NORMAL, R.style.AppTheme_FullScreenDialog);

        mViewModel = new ViewModelProvider(this).get(InviteVisitorDialogViewModel.class);

        // Contacts are pushed only when the Builder set them. After the system recreates the
        // fragment, mContacts is null and the ViewModel keeps the list and index it already holds.
        if ( mContacts != null ) {
            mViewModel.setContacts( mContacts );
            mViewModel.setIndex( mIdx );
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Overrides the back key so it dismisses the fragment and then notifies
        // mOnCancelledListener when one is set.
        return new Dialog(getActivity(), getTheme()) {
            @Override
            public void onBackPressed() {
                Log.d( TAG, "On Back Pressed");
                InviteVisitorDialog.this.dismiss();
                if ( mOnCancelledListener != null ) {
                    mOnCancelledListener.onCancel();
                }
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView( inflater, container, savedInstanceState );

        View container_view = inflater.inflate( R.layout.dialog_invite_visitor_booking, container, false);

        // Assigns the @BindView fields and click handlers through InviteVisitorDialog_ViewBinding;
        // every view access below depends on this call.
        ButterKnife.bind(this, container_view);

        // Each validator returns an error message, or null when the field is valid. Built after
        // binding: in onCreate the fields are still null.
        mForm = new UIForm()
                .append(dInviteVia, view -> {
                    if (StringHelper.isNullOrEmpty( ((AutoCompleteTextView) view).getText() )) {
                        return "Please Specify Invite Method.";
                    }else {
                        return null;
                    }
                })
                .append(dVisitorType, view -> {
                    if (StringHelper.isNullOrEmpty( ((AutoCompleteTextView) view).getText() )) {
                        return "Please Specify Visitor Type.";
                    }else {
                        return null;
                    }
                });

        // Specfied Booking Date
        if ( mBookingDate != null ) {

            // if input date is before today use today as default
            if (mBookingDate.before(new Date())) {
                // new Date() includes the time of day, so a preset falling at midnight earlier
                // today also counts as past and is replaced by the current moment.
                mBookingDate = new Date();
            }

            // The ViewModel also stores the date as the saved preference. The field is disabled
            // and greyed so the preset cannot be changed.
            mViewModel.setBookingDate( mBookingDate );
            etBookingDate.setEnabled( false );
            etBookingDate.setTextColor(getActivity().getResources().getColor( R.color.colorSecondaryText));

        } else {

            etBookingDate.setEnabled( true );
            // TYPE_NULL keeps the soft keyboard away, so the field only reacts to clicks. Each
            // click opens the picker at the ViewModel's current date.
            etBookingDate.setInputType( InputType.TYPE_NULL );
            etBookingDate.setOnClickListener( view -> {
                showDatePicker( mViewModel.getBookingDate(), (datePicker, year, month, day ) -> {

                    Date current = new Date();
                    Date picked  = DateHelper.getDateFromDatePicker( datePicker );

                    Log.d( TAG, "Date Selected: "+DateHelper.getDateTimeFileNameFormatted( picked ));

                    long diff = picked.getTime() - current.getTime();

                    // Integer division truncates toward zero, so any pick less than a full day
                    // before now gives 0 and is accepted. For example, 10 hours earlier gives
                    // -36,000,000 / 86,400,000 = 0 and is accepted, while 30 hours earlier gives
                    // -1 and is rejected.
                    int days = (int) (diff / (1000L * 60 * 60 * 24));

                    // do not allow past dates, only future
                    if ( days >= 0 ) {
                        // Updates the ViewModel, which writes its preference, and the field text;
                        // a rejected date leaves both unchanged.
                        mViewModel.setBookingDate( picked );
                        etBookingDate.setText(DateHelper.getDateOnlyFormatted( picked ));
                    }else {
                        Toast.makeText( getContext(), "Please select future date", Toast.LENGTH_LONG ).show();
                    }
                });
            });
        }

        // set to booking date.
        etBookingDate.setText(DateHelper.getDateOnlyFormatted( mViewModel.getBookingDate() ));

        // selection only, no typing
        dInviteVia.setInputType( InputType.TYPE_NULL );
        dContactNumber.setInputType( InputType.TYPE_NULL );
        dEmailAddress.setInputType( InputType.TYPE_NULL );

        // Preset Visitor Type
        if ( StringHelper.isNullOrEmpty( mVisitorType )) {
            // Without a preset, the field becomes a selection-only dropdown over mVisitorTypes.
            dVisitorType.setInputType( InputType.TYPE_NULL );
            ArrayAdapter<String> visitorTypeAdapter =
                    new ArrayAdapter<String>(getContext(),
                            android.R.layout.simple_list_item_1,
                            mVisitorTypes );

            dVisitorType.setEnabled( true );
            dVisitorType.setAdapter( visitorTypeAdapter );
            // The chosen type goes to the ViewModel, which also saves it as the visitor type
            // preference.
            dVisitorType.setOnItemClickListener((AdapterView<?> adapterView, View view, int position, long id) -> {

                Log.d( TAG, "Visitor Type Selected");

                String visitorType = (String) adapterView.getAdapter().getItem( position );

                mViewModel.setVisitorType( visitorType );
            });

        } else {
            // A preset type overrides any stored preference, and the field is disabled and greyed.
            mViewModel.setVisitorType( mVisitorType );
            dVisitorType.setEnabled( false );
            if ( getActivity() != null ) {
                dVisitorType.setTextColor(getActivity().getResources().getColor(R.color.colorSecondaryText));
            }
        }

        if ( !StringHelper.isNullOrEmpty( mViewModel.getVisitorType() ) ) {
            // Shows the preset type or, without one, the type read from the stored preference.
            // Passing false turns off filtering for this programmatic change, so the dropdown list
            // does not open.
            dVisitorType.setText( mViewModel.getVisitorType(), false );
        }

        // Add Invitation via
        List<String> preference = new ArrayList<>();
        // Labels follow the order of mInviteStrategies, so adapter positions match strategy order.
        for( InviteViaStrategy strategy : mInviteStrategies ) {
            preference.add( strategy.getLabel() );
        }

        ArrayAdapter<String> visitorInviteAdapter =
                new ArrayAdapter<String>(getContext(),
                        android.R.layout.simple_list_item_1,
                        preference );

        // A previous invite method, from this ViewModel or the stored preference, is restored only
        // when a supported strategy has the same label ignoring case. Otherwise it is reset to an
        // empty label and a null strategy, so a choice that is no longer offered is not kept.
        if ( !StringHelper.isNullOrEmpty( mViewModel.getInviteVia() ) ) {

            boolean set = false;

            String viaPref = mViewModel.getInviteVia();

            for (InviteViaStrategy strategy : mInviteStrategies) {
                // The loop does not stop at the first match, so if two labels match ignoring case,
                // the last strategy wins.
                if ( viaPref.equalsIgnoreCase( strategy.getLabel() ) ) {
                    mViewModel.setInviteVia( viaPref, strategy );
                    dInviteVia.setText( viaPref );
                    set = true;
                }
            }

            if (set == false) {
                mViewModel.setInviteVia( "", null );
            }
        }

        dInviteVia.setAdapter( visitorInviteAdapter );
        // Maps the tapped label back to its strategy by case-insensitive label comparison and
        // stores both in the ViewModel.
        dInviteVia.setOnItemClickListener((AdapterView<?> adapterView, View view, int position, long id) -> {

            String inviteType = (String) adapterView.getAdapter().getItem( position );

            InviteViaStrategy selectedStrategy = null;

            for( InviteViaStrategy strategy : mInviteStrategies ) {
                if ( inviteType.equalsIgnoreCase( strategy.getLabel() ) ) {
                    selectedStrategy = strategy;
                }
            }

            Log.d( TAG, "Invite Method Selected: "+ selectedStrategy.getLabel());

            mViewModel.setInviteVia( inviteType, selectedStrategy );
        });

        // Set contact details
        dContactNumber.setText( mViewModel.getContact().getPreferredContactNumber() );
        // Lists all numbers of the current contact. Picking one changes the preferred number on
        // that Contact object itself, which is the object onInvite passes on.
        ArrayAdapter<String> phoneAdapter =
                new ArrayAdapter<String>(getContext(),
                        android.R.layout.simple_list_item_1,
                        mViewModel.getContact().getContactNumbers());

        dContactNumber.setAdapter( phoneAdapter );
        dContactNumber.setOnItemClickListener((AdapterView<?> adapterView, View view, int position, long id) -> {

            String contact_number = (String) adapterView.getAdapter().getItem( position );

            if ( mViewModel != null ) {
                if ( mViewModel.getContact() != null )
                    mViewModel.getContact().setPreferredContactNumber( contact_number );
            }
        });

        tvContactName.setText( mViewModel.getContact().getName() );

        // email address, hidden when the contact has none
        if( StringHelper.isNullOrEmpty( mViewModel.getContact().getPreferredEmailAddress() ) ) {

            // Hides the email row when the contact has no preferred email; in that case no email
            // dropdown is wired.
            lContactEmail.setVisibility( View.GONE );
        }
        else {

            lContactEmail.setVisibility( View.VISIBLE );

            dEmailAddress.setText( mViewModel.getContact().getPreferredEmailAddress() );

            ArrayAdapter<String> emailAdapter =
                    new ArrayAdapter<String>(getContext(),
                            android.R.layout.simple_list_item_1,
                            mViewModel.getContact().getEmailAddresses());

            dEmailAddress.setAdapter( emailAdapter );
            dEmailAddress.setOnItemClickListener((AdapterView<?> adapterView, View view, int position, long id) -> {

                String email_address = (String) adapterView.getAdapter().getItem( position );

                if ( mViewModel != null ) {
                    if ( mViewModel.getContact() != null )
                        mViewModel.getContact().setPreferredEmailAddress( email_address );
                }
            });
        }

        // Shows a 1-based position: index 0 of 3 contacts gives "1/3".
        tvContactCounter.setText(( mViewModel.getIdx() + 1 )+"/"+mViewModel.getContacts().size() );

        return container_view;
    }

    // visitor types
    private void addVisitorTypes(String[] visitor_types ) {
        mVisitorTypes = visitor_types;
    }

    // Invite Via Strategies
    private void addInviteViaStrategy( InviteViaStrategy strategy )
    {
        mInviteStrategies.add( strategy );
    }

    /**
     * Opens a DatePickerDialog preset to current_date's year, month and day. Calendar.MONTH is
     * 0-based, as the picker expects, so no adjustment is needed.
     */
    private void showDatePicker(Date current_date, DatePickerDialog.OnDateSetListener onFromDate ) {

        Log.d( TAG, "Current Date: "+DateHelper.getDateOnlyFormatted( current_date ));

        mViewModel.getBookingDate();

        final Calendar c = Calendar.getInstance();

        c.setTime( current_date );

        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog datePickerDialog = new DatePickerDialog(getContext(), onFromDate, year, month, day);

        datePickerDialog.show();
    }

    /**
     * Creates one dialog instance up front and fills it call by call; build returns that same
     * instance, so one Builder makes one dialog.
     */
    public static class Builder {

        private InviteVisitorDialog mDialog = new InviteVisitorDialog();

        public Builder( Context context ) {
        }

        /**
         * Drops unsupported strategies here, so they never appear in the invite-method list.
         */
        public Builder addInviteVia( InviteViaStrategy strategy ) {
            if ( strategy.isSupported() ) {
                mDialog.addInviteViaStrategy(strategy);
            }
            return this;
        }

        public Builder addVisitorTypes( String[] visitor_types ) {
            mDialog.addVisitorTypes( visitor_types );
            return this;
        }

        public Builder setVisitorType( String visitor_type ) {
            mDialog.setVisitorType( visitor_type );
            return this;
        }

        /**
         * Ignores a null date, which leaves the date field in picker mode.
         */
        public Builder setBookingDate( final Date date ) {
            if ( date != null ) {
                mDialog.setBookingDate( date );
            }
            return this;
        }

        public Builder addOnInviteListener( OnInviteListener listener ) {
            mDialog.addOnInviteListener( listener );
            return this;
        }

        public Builder addOnCancelListener( ) {
            return this;
        }

        /**
         * index must be below contacts.size() for the ViewModel's getContact to return a contact
         * rather than null.
         */
        public InviteVisitorDialog build( int index, List<Contact> contacts ) {
            mDialog.setContacts(index, contacts );
            return mDialog;
        }
    }

    private void addOnInviteListener( OnInviteListener listener) {
        mOnInviteListener = listener;
    }

    private void setContacts( int idx, List<Contact> contacts ) {
        mIdx        = idx;
        mContacts   = contacts;
    }

    private void setBookingDate( final Date  booking_date ) {
        mBookingDate = booking_date;
    }

    private void setVisitorType( final String type ) {
        mVisitorType = type;
    }

    /**
     * Receives the dialog so the caller can close it, plus the contact carrying any preferred
     * number or email picked here, the booking date, the visitor type and the selected strategy.
     */
    public interface OnInviteListener {
        void invite(DialogFragment dialog, Contact contact, Date booking_date, String visitor_type, InviteViaStrategy strategy );
    }

    public interface OnCancelledListener {
        void onCancel();
    }
}
