/*
 * Collects an advanced visitor booking on one screen, obtains a PIN message for it from the server
 * and hands that message to the chosen delivery channel. Dropdown choices and both dates are kept
 * in AppPreferences, so the form reopens with the last values. Each date field keeps the real Date
 * object in its view tag, and every date check and booking builder reads that tag. Done dispatches
 * on the visitor option to a contact, number or email source; a single picked contact, number or
 * email fills bookingList with one booking and calls doDeliveryMethod, whose first pass requests
 * the message and whose second pass, re-entered from the server callback, sends it. Group booking
 * instead picks a date and several contacts, passes them to MainActivity and then refreshes the
 * quick-booking list.
 */
package com.galvanix.accesscontrol.modules.booking.channels.advanced;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindString;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.onegravity.contactpicker.contact.Contact;
import com.onegravity.contactpicker.contact.ContactDescription;
import com.onegravity.contactpicker.contact.ContactSortOrder;
import com.onegravity.contactpicker.core.ContactPickerActivity;
import com.onegravity.contactpicker.picture.ContactPictureType;
import com.galvanix.accesscontrol.AccessControlApplication;
import com.galvanix.accesscontrol.MainActivity;
import com.galvanix.accesscontrol.R;
import com.galvanix.accesscontrol.config.AppData;
import com.galvanix.accesscontrol.modules.booking.adapters.BookingArrayItemAdapter;
import com.galvanix.accesscontrol.modules.booking.lib.BookingArrayItem;
import com.galvanix.accesscontrol.modules.registration.utils.SupportHelper;
import com.galvanix.accesscontrol.utils.Utils;
import com.galvanix.openitemsdk.config.AppPreferences;
import com.galvanix.openitemsdk.helpers.DateHelper;
import com.galvanix.openitemsdk.helpers.DialogHelper;
import com.galvanix.openitemsdk.helpers.ExceptionHelper;
import com.galvanix.openitemsdk.helpers.JSONHelper;
import com.galvanix.openitemsdk.helpers.PermissionHelper;
import com.galvanix.openitemsdk.helpers.StringHelper;
import com.galvanix.openitemsdk.helpers.http.HttpClientHelper;
import com.galvanix.openitemsdk.helpers.http.HttpRequestAsyncTask;
import com.galvanix.openitemsdk.helpers.http.HttpResponseResult;
import com.galvanix.openitemsdk.utils.Crashlytics;

import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.List;
import java.util.UUID;

import org.apache.http.conn.HttpHostConnectException;
import org.json.JSONArray;
import org.json.JSONObject;

public class AdvancedBookingActivity extends AppCompatActivity {
    private final static String TAG = AdvancedBookingActivity.class.getSimpleName();
    /**
     * When true, fetchQuickBookings adds every matching row 30 extra times, so one server row
     * becomes 31 list entries.
     */
    private static boolean DBG_ROW = false;

    /**
     * Request codes passed to startActivityForResult so onActivityResult can tell the system phone
     * pick, the group multi-contact pick and the library picker that openAddressBook falls back to
     * apart.
     */
    private static final int CONTACT_PICKER = 1;
    private static final int CONTACT_PICKER_ACTIVITY_GROUP = 2;
    private static final int CONTACT_PICKER_ACTIVITY = 3;

    /**
     * The visible text of these dropdowns is what isFormValid checks and what doAdvancedBooking,
     * doDeliveryMethod and doVisitorOrContractorBinding compare against the label arrays below, so
     * it has to match a label exactly.
     */
    @BindView(R.id.etAdvancedBookingDeliveryMethod) AutoCompleteTextView bookingDeliveryMethod;
    /**
     * The date fields show a locale-formatted date as text but carry the Date itself as their tag,
     * set by setStartDate and setEndDate; the date handlers, isFormValid and the booking builders
     * cast the tag back to Date.
     */
    @BindView(R.id.etAdvancedBookingDate) EditText bookingDate;
    @BindView(R.id.etEndAdvancedBookingDate) EditText bookingEndDate;
    @BindView(R.id.etAdvancedBookingVisitor) AutoCompleteTextView bookingVisitor;
    @BindView(R.id.etAdvancedBookingVisitorType) AutoCompleteTextView bookingVisitorType;
    @BindView(R.id.cancel) Button cancelButton;
    @BindView(R.id.done) Button doneButton;
    @BindView(R.id.tvTitle) TextView header;
    @BindView(R.id.lAnchor) RelativeLayout lAnchor;
    @BindView(R.id.lMultiEntryPin) LinearLayout lMultiEntryPin;
    @BindView(R.id.lEndDate) LinearLayout lEndDate;
    @BindView(R.id.cbMultiEntryPin) CheckBox cbMultiEntryPin;

    /**
     * Looked up by id in onCreate rather than bound by ButterKnife; fetchQuickBookings gives it a
     * new adapter over AppData's quickBookList.
     */
    public ListView lstBookingsEvents;
    @BindString(R.string.Network_Result_Error_Title) String errorTitle;
    @BindString(R.string.Network_Result_Error_Message) String errorMsg;

    /**
     * Assigned in doServiceCallForMessage. The second pass of each delivery method calls isShowing
     * on it, so it must already have been assigned by the first pass; onPause also dismisses it.
     */
    ProgressDialog dialog;

    /**
     * PIN message and number from the server. Empty means not fetched yet: delivery methods
     * request it when empty and send it when set. cancelPressed sets both to null, and
     * openSharingScreen resets the message to empty after sharing so the next share fetches a new
     * one.
     */
    private String serverMessage = "";
    private String serverNumber = "";

    /**
     * Bookings being delivered. Single-contact sources replace it with a fresh one-element list,
     * and the delivery and service-call methods read element 0.
     */
    List<AdvancedBooking> bookingList;

    /**
     * These labels must match the cases in doVisitorOrContractorBinding, which maps each one to a
     * quick-booking button id.
     */
    String [] visitorTypeList = {
        "Visitor",
        "Pedestrian",
        "Contractor"
    };

    /**
     * These labels must match the cases in doDeliveryMethod; the chosen one is stored under the
     * deliveryMethod preference key.
     */
    String [] deliveryMethodList = {
        "WhatsApp",
        "SMS",
        "Email",
        "Sharing"
    };

    /**
     * These labels must match the cases in doAdvancedBooking, which turns each into a source index
     * from 0 to 4. onCreate may replace this array with a copy lacking Group Booking.
     */
    String[] visitorList = {
        "Address Book",
        "Enter Number",
        "Group Booking",
        "Enter Email",
        "Select Email"
    };

    /**
     * Shared by every picker and date setter; the keys used here are visitor, visitorType,
     * deliveryMethod, visitorDate and visitorEndDate. It is created at construction, before
     * onCreate runs.
     */
    AppPreferences preferences = AppPreferences.getInstance(this);

    private Activity m_Activity = this;
    /**
     * Read once at construction. The number of contacts returned by the group picker must lie
     * between these two values inclusive, as checked in onActivityResult.
     */
    private int minGroupBooking = AppData.getInstance().getMobileAppGroupBookingsMin();
    private int maxGroupBooking = AppData.getInstance().getMobileAppGroupBookingsMax();

    @OnClick(R.id.done)
    public void onDone(){
        this.donePressed();
    }

    @OnClick(R.id.cancel)
    public void onCancel(){
        this.cancelPressed();
    }

    /**
     * Both wrap the activity side in a WeakReference, which does not keep it from being garbage
     * collected while a helper holds the reference.
     */
    public WeakReference<View> getWeakContentView(){
        return new WeakReference<>(m_Activity.findViewById(android.R.id.content));
    }

    public WeakReference<Context> getWeakContext(){
        return new WeakReference<>(m_Activity);
    }

    /**
     * Order matters here. The layout must be set before ButterKnife binds views, and bindDefaults
     * must run before any date listener is attached, because the listeners and isFormValid cast
     * the date tags that bindDefaults sets. bindFields fills the dropdown text from preferences
     * before their adapters exist.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        
        this.setContentView(R.layout.advanced_booking_activity);
        ButterKnife.bind(this);
        this.lstBookingsEvents = findViewById(R.id.lstBookingsEvents);
        this.bindDefaults();
        this.bindFields();

        int groupBookingsMax = AppData.getInstance().getMobileAppGroupBookingsMax();

        // With a group maximum of zero or less, Group Booking is dropped from the visitor options.
        // This runs before the visitor adapter is built, so the dropdown does not list it. The
        // list is copied into an ArrayList first because the list from Arrays.asList is fixed-size
        // and cannot remove items.
        if(groupBookingsMax <= 0){
            List<String> options = new ArrayList<>(Arrays.asList(this.visitorList));
            options.remove("Group Booking");
            this.visitorList = options.toArray(new String[0]);
        }

        // When multi-entry PINs are enabled the row is shown and the box pre-checked. When
        // disabled the row is hidden, but doServiceCallForMessage still reads the checkbox state
        // as the multi-entry flag.
        boolean useMultiEntryPins = AppData.getInstance().getMobileAppAdvancedBookingsMultiEntryPins();
        if(useMultiEntryPins){
            this.lMultiEntryPin.setVisibility(View.VISIBLE);
            this.cbMultiEntryPin.setChecked(true);
        }
        else{
            this.lMultiEntryPin.setVisibility(View.GONE);
        }

        // TYPE_NULL keeps the soft keyboard away, so the user changes the date fields through the
        // picker dialogs opened by their click listeners.
        this.bookingDate.setInputType(InputType.TYPE_NULL);
        this.bookingEndDate.setInputType(InputType.TYPE_NULL);

        this.bookingVisitor.setInputType(InputType.TYPE_NULL);

        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, visitorList);
        this.bookingVisitor.setAdapter(adapter);
        // Choosing an entry saves the label under the visitor key, so bindFields restores it the
        // next time the screen opens.
        this.bookingVisitor.setOnItemClickListener((parent, view, position, id) -> {
            String selectedItem = (String)parent.getAdapter().getItem(position);
            this.preferences.putString("visitor", selectedItem);
            this.bookingVisitor.setListSelection(position);
        });

        // A maximum duration of exactly one day hides the end date, and selectBookingDate then
        // keeps the end equal to the start. Any other value, including zero, shows it.
        int maxDurationDays = AppData.getInstance().getMobileAppAdvancedBookingsMaxDurationDays();

        if(maxDurationDays == 1){
            this.lEndDate.setVisibility(View.GONE);
        }
        else{
            this.lEndDate.setVisibility(View.VISIBLE);
        }

        this.bookingVisitorType.setInputType(InputType.TYPE_NULL);
        ArrayAdapter<String> visitorTypeAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, this.visitorTypeList);
        this.bookingVisitorType.setAdapter(visitorTypeAdapter);
        this.bookingVisitorType.setOnItemClickListener((parent, view, position, id) -> {
            String selectedItem = (String)parent.getAdapter().getItem(position);
            this.preferences.putString("visitorType", selectedItem);
            this.bookingVisitorType.setListSelection(position);
        });

        this.bookingDeliveryMethod.setInputType(InputType.TYPE_NULL);
        ArrayAdapter<String> deliveryMethodAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, this.deliveryMethodList );
        this.bookingDeliveryMethod.setAdapter(deliveryMethodAdapter);
        this.bookingDeliveryMethod.setOnItemClickListener((parent, view, position, id) -> {
            String selectedItem = (String)parent.getAdapter().getItem(position);
            this.preferences.putString("deliveryMethod", selectedItem);
            this.bookingDeliveryMethod.setListSelection(position);
        });

        this.bookingDate.setOnClickListener(v -> AdvancedBookingActivity.this.selectBookingDate());
        this.bookingEndDate.setOnClickListener(v -> AdvancedBookingActivity.this.selectEndBookingDate());
    }

    /**
     * Fetched from the application object on each call; here it is used only after a group pick,
     * to create the group message.
     */
    private MainActivity getMainActivity(){
        return ((AccessControlApplication)getApplication()).getMainActivity();
    }

    /**
     * Restores the saved start and end dates, falling back to the current instant. Saved values
     * are Date.toString text written by setStartDate, setEndDate and the pickers.
     */
    void bindDefaults(){
        Date currentDate = new Date();

        String storedDate = preferences.getString("visitorDate", "");
        String storedEndDate = preferences.getString("visitorEndDate", "");

        if(storedDate == "") {
            this.setStartDate(currentDate);
        }
        else{
            Date storedDateFormatted = this.formatMyDate(storedDate);
            // formatMyDate drops the time of day, so a saved date equal to today parses as
            // midnight, which is before now, and the start becomes the current instant instead;
            // any earlier day does the same. Only days after today are restored as saved.
            if(storedDateFormatted.before(currentDate)){
                this.setStartDate(currentDate);
            }
            else{
                this.setStartDate(storedDateFormatted);
            }
        }

        // The end date follows the same rule: empty or past values become now. On a fresh screen,
        // start and end therefore fall on the same day, and the same-day check in isFormValid
        // passes.
        if(StringHelper.isNullOrEmpty(storedEndDate)) {
            this.setEndDate(currentDate);
        }
        else{
            Date storedDateFormatted = this.formatMyDate(storedEndDate);
            if(storedDateFormatted.before(currentDate)){
                this.setEndDate(currentDate);
            }
            else{
                this.setEndDate(storedDateFormatted);
            }
        }
    }

    /**
     * Turns Date.toString text back into a Date at midnight. On a ParseException it logs the error
     * and returns the current instant held in d.
     */
    private Date formatMyDate(String dateStr){
        Date d = new Date();

        // Assumes the Date.toString layout of weekday, month, day, time, zone and year. Characters
        // 4 to 10 are the three-letter month, a space, the two-digit day and a space, and the last
        // four characters are the year. Joined, with spaces turned into slashes, this becomes
        // month/day/year text for the pattern below. Text shorter than 11 characters throws
        // StringIndexOutOfBoundsException, which is not caught here.
        String monthAndDay = dateStr.substring(4, 11);
        String year = dateStr.substring(dateStr.length() - 4, dateStr.length());
        String finalString = monthAndDay+year;

        SimpleDateFormat format = new SimpleDateFormat("MMM/dd/yyyy");
        try {
            return format.parse(finalString.replace(" ", "/"));
        }
        catch(ParseException e){
            Log.e(TAG, e.toString());
            e.printStackTrace();
        }

        return d;
    }

    /**
     * Sets the title and fills the three dropdown fields from the labels last saved in
     * preferences, leaving a field empty when nothing was saved.
     */
    void bindFields(){
        this.header.setText(this.getString(R.string.advanced_booking_title));
        if(this.preferences != null){
            this.bookingVisitor.setText(this.preferences.getString("visitor", ""));
            this.bookingVisitorType.setText(this.preferences.getString("visitorType", ""));
            this.bookingDeliveryMethod.setText(this.preferences.getString("deliveryMethod", ""));
        }
    }

    /**
     * Opens the past-date-guarded picker on the current start. The picked day becomes the new
     * start only if it still fits before the end date and within the maximum duration.
     */
    void selectBookingDate(){
        this.showDatePicker((Date)this.bookingDate.getTag(),  AppData.getInstance().getMobileAppAdvancedBookingsMaxDurationDays(),(view, year, month, dayOfMonth) -> {
            Date selectedDate = new GregorianCalendar(year, month, dayOfMonth).getTime();
            this.preferences.putString("visitorDate", selectedDate.toString());

            Date endDate = (Date)this.bookingEndDate.getTag();

            // The picked day is at midnight while the end tag may carry a time of day, so diff can
            // include a partial day. Dividing by 86,400,000 ms and casting truncates toward zero.
            // Example: an end 2.5 days after the picked start gives diff 216,000,000 and days 2.
            long diff = endDate.getTime() - selectedDate.getTime();

            int days = (int)(diff / (1000* 60 * 60 * 24));
            int maxDurationDays = AppData.getInstance().getMobileAppAdvancedBookingsMaxDurationDays();

            // An end before the new start is an error when multi-day bookings are allowed, and
            // both dates stay unchanged. With a one-day maximum the end simply moves to the new
            // start; days was computed from the old end, so it is negative here and the duration
            // check below passes.
            if(endDate.before(selectedDate)){
                if(AppData.getInstance().getMobileAppAdvancedBookingsMaxDurationDays() != 1) {
                    Utils.showSnackbar(this, lAnchor, "End Date must be after start date.", Utils.Exception);
                    return;
                }
                else{
                    setEndDate(selectedDate);
                }
            }

            // Example: with a maximum of 7 and an end 10 days after the picked start, days is 10,
            // so the start is rejected and stays as it was. Otherwise the start is applied, and
            // for one-day bookings the end follows it.
            if(days > maxDurationDays) {
                Utils.showSnackbar(this, lAnchor, "Maximum Duration is " + maxDurationDays, Utils.Exception);
            }
            else{
                setStartDate(selectedDate);

                if(AppData.getInstance().getMobileAppAdvancedBookingsMaxDurationDays() == 1) {
                    setEndDate(selectedDate);
                }
            }
        });
    }

    /**
     * Opens the past-date-guarded picker on the current end and accepts the picked day if it is
     * not before the start's day and not more than the maximum number of days after it.
     */
    void selectEndBookingDate(){
        this.showDatePicker((Date)this.bookingEndDate.getTag(), AppData.getInstance().getMobileAppAdvancedBookingsMaxDurationDays(), (view, year, month, dayOfMonth) -> {
            Date selectedDate = new GregorianCalendar(year, month, dayOfMonth).getTime();

            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");

            Date startDate = (Date)this.bookingDate.getTag();

            // Uses the same truncating day count as selectBookingDate, measured from the start tag
            // to the picked midnight.
            long diff = selectedDate.getTime() - startDate.getTime();

            int days = (int)(diff / (1000* 60 * 60 * 24));
            int maxDurationDays = AppData.getInstance().getMobileAppAdvancedBookingsMaxDurationDays();

            // The start tag may hold a time of day while the picked end is at midnight, so an end
            // on the start's own day compares as before it; the same-day test lets that case
            // through. Example: a start set to now by bindDefaults and an end picked as today is
            // accepted.
            if(selectedDate.before(startDate) && !DateHelper.isSameDay(selectedDate, startDate)){
                Utils.showSnackbar(this, lAnchor, "End Date must be after start date.", Utils.Exception);
            }
            else if(days > maxDurationDays) {
                Utils.showSnackbar(this, lAnchor, "Maximum Duration is " + maxDurationDays, Utils.Exception);
            }
            else {
                // Saved before setEndDate, which saves the same value again.
                this.preferences.putString("visitorEndDate", selectedDate.toString());
                this.setEndDate(selectedDate);
            }
        });
    }

    /**
     * The text uses the default-locale medium date format and is for display only. The tag keeps
     * the exact Date, and the saved Date.toString text is what formatMyDate reads back in
     * bindDefaults.
     */
    void setStartDate(Date date){
        this.bookingDate.setText(DateFormat.getDateInstance().format(date));
        this.bookingDate.setTag(date);
        this.preferences.putString("visitorDate", date.toString());
    }

    void setEndDate(Date date){
        this.bookingEndDate.setText(DateFormat.getDateInstance().format(date));
        this.bookingEndDate.setTag(date);
        this.preferences.putString("visitorEndDate", date.toString());
    }

    /**
     * Shows a date picker starting on value and passes the pick to listener only if it is today or
     * later. A past day shows an alert whose OK button reopens this picker on the original value
     * with the same arguments. value must be a Date; the callers pass the field tags set in
     * bindDefaults.
     */
    void showDatePicker(Date value, int maxDurationDays, DatePickerDialog.OnDateSetListener listener){
        Calendar c = Calendar.getInstance();
        c.setTime(value);
        final int year = c.get(Calendar.YEAR);
        final int month = c.get(Calendar.MONTH);
        final int day = c.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog dialog =  new DatePickerDialog(AdvancedBookingActivity.this,
                (view, year1, month1, dayOfMonth) -> {
                    // Calendar.getInstance keeps the current time of day, so a pick of today lands
                    // near now. The isSameDay test lets today pass whichever way the instant
                    // comparison falls.
                    Calendar cal = Calendar.getInstance();
                    cal.set(Calendar.YEAR, year1);
                    cal.set(Calendar.MONTH, month1);
                    cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                    if(!DateHelper.isSameDay(cal.getTime(), new Date()) && cal.getTime().compareTo(new Date()) < 0){
                        Log.d(TAG, "1");
                        AlertDialog alertDialog = new AlertDialog.Builder(this)
                                .setMessage(this.getResources().getString(R.string.future_date_message))
                                .setPositiveButton(this.getString(R.string.ok), (dialog1, which) -> {
                                    this.showDatePicker(value, maxDurationDays, listener);
                                })
                                .show();
                    }
                    else{
                        listener.onDateSet(view, year1, month1, dayOfMonth);
                    }
                }, year, month, day);

        dialog.show();
    }

    /**
     * Date step of a group booking. It accepts a day from today to one calendar month ahead,
     * stores it in AppData.selectedCaseDate and opens the multi-contact picker. Rejected days show
     * an alert whose OK button opens a fresh picker on today.
     */
    private void showDatePicker() {
        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);

        new DatePickerDialog(doneButton.getContext(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                Calendar cal = Calendar.getInstance();
                cal.set(Calendar.YEAR, year);
                cal.set(Calendar.MONTH, monthOfYear);
                cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");

                Log.d(TAG, sdf.format(cal.getTime()));
                Log.d(TAG, sdf.format(c.getTime()));

                // Past days other than today are rejected here.
                if(cal.getTime().compareTo(new Date()) < 0 && !DateHelper.isSameDay(cal.getTime(), new Date())){
                    Log.d(TAG, "2");
                    final AlertDialog dialog = new AlertDialog.Builder(AdvancedBookingActivity.this).create();
                    dialog.setMessage(AdvancedBookingActivity.this.getString(R.string.future_date_message));
                    dialog.setButton(DialogInterface.BUTTON_POSITIVE, AdvancedBookingActivity.this.getString(R.string.ok_string), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            AdvancedBookingActivity.this.showDatePicker();
                        }
                    });
                    dialog.show();
                }
                else{
                    // The upper bound is now plus one calendar month rather than a fixed day
                    // count. It is compared as an instant, including the time of day carried by
                    // both calendars.
                    Calendar calThirtyDays = Calendar.getInstance();
                    calThirtyDays.add(Calendar.MONTH, 1);

                    if(cal.compareTo(calThirtyDays) > 0 ) {
                        final AlertDialog dialog = new AlertDialog.Builder(AdvancedBookingActivity.this).create();
                        dialog.setMessage(AdvancedBookingActivity.this.getString(R.string.specify_date_within));
                        dialog.setButton(DialogInterface.BUTTON_POSITIVE, AdvancedBookingActivity.this.getString(R.string.ok_string), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                AdvancedBookingActivity.this.showDatePicker();
                            }
                        });
                        dialog.show();
                    }
                    else{
                        // The chosen date is kept in AppData before the contact picker opens;
                        // openDialPad clears it to null for single bookings.
                        AppData.getInstance().selectedCaseDate = cal.getTime();
                        AdvancedBookingActivity.this.doGroupBooking();
                    }
                }
            }
        }, year, month, day).show();
    }

    /**
     * Launches the library multi-contact picker, limited to contacts with a phone number and
     * offering check-all. The result arrives in onActivityResult under
     * CONTACT_PICKER_ACTIVITY_GROUP, and the picker is reopened from there when the picked count
     * is out of range.
     */
    private void doGroupBooking(){
        Intent intent = new Intent(this,ContactPickerActivity.class)
                .putExtra(ContactPickerActivity.EXTRA_CONTACT_BADGE_TYPE, ContactPictureType.ROUND.name())
                .putExtra(ContactPickerActivity.EXTRA_SHOW_CHECK_ALL, true)
                .putExtra(ContactPickerActivity.EXTRA_CONTACT_DESCRIPTION, ContactDescription.ADDRESS.name())
                .putExtra(ContactPickerActivity.EXTRA_CONTACT_DESCRIPTION_TYPE, Phone.TYPE_MOBILE)
                .putExtra(ContactPickerActivity.EXTRA_CONTACT_SORT_ORDER, ContactSortOrder.AUTOMATIC.name())
                .putExtra(ContactPickerActivity.EXTRA_ONLY_CONTACTS_WITH_PHONE, true);
        this.startActivityForResult(intent, CONTACT_PICKER_ACTIVITY_GROUP);
    }

    /**
     * Shows the visitor labels in a list dialog; the chosen label is saved and shown in the field,
     * and focus moves on to the visitor type field.
     */
    void selectVisitor(){
        ArrayList<StringListDialogItem> source = new ArrayList<>();
        for(String item : this.visitorList){
            source.add(new StringListDialogItem(item));
        }

        DialogHelper.showListDialog(this.getString(R.string.DeliveriesCollections_TypeOfService), source, android.R.layout.simple_list_item_1, this, (di, which, data) -> {
            preferences.putString("visitor", data);
            bookingVisitor.setText(data);
            bookingVisitorType.requestFocus();
        });
    }

    /**
     * Same list dialog for the visitor type; after a choice, focus moves on to the delivery method
     * field.
     */
    void selectVisitorType(){
        ArrayList<StringListDialogItem> source = new ArrayList<>();
        for(String item : this.visitorTypeList){
            source.add(new StringListDialogItem(item));
        }

        DialogHelper.showListDialog(this.getString(R.string.DeliveriesCollections_TypeOfService), source, android.R.layout.simple_list_item_1, this, (di, which, data) -> {
            preferences.putString("visitorType", data);
            bookingVisitorType.setText(data);
            bookingDeliveryMethod.requestFocus();
        });
    }

    /**
     * Same list dialog for the delivery method; the choice is saved and shown in the field.
     */
    void selectDeliveryMethod(){
        ArrayList<StringListDialogItem> source = new ArrayList<>();
        for(String item : this.deliveryMethodList){
            source.add(new StringListDialogItem(item));
        }

        DialogHelper.showListDialog(this.getString(R.string.delivery_method), source, android.R.layout.simple_list_item_1, this, (di, which, data) -> {
            preferences.putString("deliveryMethod", data);
            bookingDeliveryMethod.setText(data);
        });
    }

    /**
     * Validates the form and, if it is complete, dispatches on the visitor option text. An
     * incomplete form shows an alert, and nothing else happens.
     */
    private void donePressed(){
        if(!this.isFormValid()) {
            DialogHelper.showAlertDialog(
                    this,
                    this.getResources().getString(R.string.details_toast_message),
                    this.getResources().getString(R.string.details_toast_message)
            );
            return;
        }

        this.doAdvancedBooking(this.bookingVisitor.getText().toString());
    }

    /**
     * True only when the start date text and the three dropdown texts are non-empty and the end
     * tag is after the start tag or on the same day. Both tags must already be set, which
     * bindDefaults ensures.
     */
    private boolean isFormValid(){
        Date startDate = (Date)this.bookingDate.getTag();
        Date endDate = (Date)this.bookingEndDate.getTag();

        return !StringHelper.isNullOrEmpty(this.bookingDate.getText().toString()) &&
                !StringHelper.isNullOrEmpty(this.bookingDeliveryMethod.getText().toString()) &&
                !StringHelper.isNullOrEmpty(this.bookingVisitor.getText().toString()) &&
                !StringHelper.isNullOrEmpty(this.bookingVisitorType.getText().toString()) &&
                (endDate.after(startDate) || DateHelper.isSameDay(endDate, startDate));
    }

    /**
     * Clears the cached server message and number, reports RESULT_CANCELED to the caller and
     * closes the screen. The delivery methods also call it after sending.
     */
    private void cancelPressed(){
        this.serverMessage = null;
        this.serverNumber = null;
        this.setResult(RESULT_CANCELED);
        this.finish();
    }

    /**
     * Maps the visitor option label to an index and then to its source. An unrecognised label
     * leaves choice at -1, which matches no case, so nothing happens. Any exception from a source
     * is passed to ExceptionHelper.
     */
    private void doAdvancedBooking(String bookingType){
        try{
            int choice = -1;
            switch (bookingType) {
                case "Address Book":
                    choice = 0;
                    break;
                case "Enter Number":
                    choice = 1;
                    break;
                case "Group Booking":
                    choice = 2;
                    break;
                case "Enter Email":
                    choice = 3;
                    break;
                case "Select Email":
                    choice = 4;
                    break;
                default:
                    break;
            }

            switch (choice) {
                case 0:
                    this.openAddressBook();
                    break;
                case 1:
                    this.openDialPad();
                    break;
                case 2:
                    this.startGroupBooking();
                    break;
                case 3:
                    this.openEmail("enter");
                    break;
                case 4:
                    this.openEmail("select");
                    break;
            }
        }
        catch(Exception e){
            ExceptionHelper.handleException(this, e);
        }
    }

    /**
     * Uses the same two-step mapping for the delivery method. In the single-booking flow it is
     * called once from the contact source and again from the server callback after serverMessage
     * is set, and each method sends on that second call.
     */
    private void doDeliveryMethod(String deliveryMethod){
        try{
            int choice = -1;
            switch (deliveryMethod) {
                case "WhatsApp":
                    choice = 0;
                    break;
                case "SMS":
                    choice = 1;
                    break;
                case "Email":
                    choice = 2;
                    break;
                case "Sharing":
                    choice = 3;
                    break;
                default:
                    break;
            }

            switch (choice) {
                case 0:
                    this.openWhatsApp();
                    break;
                case 1:
                    // The fixed text is used only as the body in the first branch of openSMS; the
                    // other branch sends serverMessage.
                    this.openSMS("Test Message for advanced bookings.");
                    break;
                case 2:
                    this.openEmail("send");
                    break;
                case 3:
                    this.openSharingScreen("select");
                    break;
            }
        }
        catch(Exception e){
            ExceptionHelper.handleException(this, e);
        }
    }

    /**
     * Asks the system to pick a phone entry from the contacts; the chosen row's URI comes back
     * under CONTACT_PICKER. If starting that activity throws, for example when no app handles the
     * pick, the exception is recorded and the library picker is started under
     * CONTACT_PICKER_ACTIVITY instead.
     */
    private void  openAddressBook() {
        Intent pickIntent;

        try {
            pickIntent = new Intent(Intent.ACTION_PICK,
                    ContactsContract.Contacts.CONTENT_URI);
            pickIntent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
            startActivityForResult(pickIntent, CONTACT_PICKER);
        }
        catch(Exception e) {
            try {
                Crashlytics.getInstance().recordException(e);
                Intent intent = new Intent(this, ContactPickerActivity.class)
                        .putExtra(ContactPickerActivity.EXTRA_CONTACT_BADGE_TYPE, ContactPictureType.ROUND.name())
                        .putExtra(ContactPickerActivity.EXTRA_SHOW_CHECK_ALL, true)
                        .putExtra(ContactPickerActivity.EXTRA_CONTACT_DESCRIPTION, ContactDescription.ADDRESS.name())
                        .putExtra(ContactPickerActivity.EXTRA_CONTACT_DESCRIPTION_TYPE, Phone.TYPE_MOBILE)
                        .putExtra(ContactPickerActivity.EXTRA_CONTACT_SORT_ORDER, ContactSortOrder.AUTOMATIC.name())
                        .putExtra(ContactPickerActivity.EXTRA_ONLY_CONTACTS_WITH_PHONE, true);
                this.startActivityForResult(intent, CONTACT_PICKER_ACTIVITY);
            }
            catch(Exception ex){
                ExceptionHelper.handleException(this, ex);
            }
        }
    }

    /**
     * Handles the group multi-contact result and the single system contact pick. Any Throwable,
     * such as one from a null data intent or cursor, is logged and passed to ExceptionHelper.
     */
    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
        super.onActivityResult(reqCode, resultCode, data);

        try {
            Cursor cursor = null;
            Log.d(TAG, "On Result of Activity");
            switch (reqCode) {

                case (CONTACT_PICKER_ACTIVITY_GROUP):
                    if (resultCode == Activity.RESULT_OK) {
                        @SuppressWarnings("unchecked")
                        List<Contact> contacts = (List<Contact>) data.getSerializableExtra(ContactPickerActivity.RESULT_CONTACT_DATA);

                        JSONArray list = new JSONArray();

                        // Example: with a minimum of 2 and a maximum of 10, picking 1 or 11
                        // contacts shows the range alert, and its button reopens the picker
                        // through doGroupBooking; nothing is created.
                        if(contacts.size() == 0 || contacts.size() < minGroupBooking || contacts.size() > maxGroupBooking){
                            DialogHelper.showAlertDialog(
                                    this.getWeakContext(),
                                    "",
                                    this.getString(R.string.select_between)
                                            + " "
                                            + String.valueOf(minGroupBooking)
                                            + " "
                                            + this.getString(R.string.and)
                                            + " "
                                            + String.valueOf(maxGroupBooking)
                                            + " "
                                            + this.getString(R.string.contacts_string),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            doGroupBooking();
                                        }
                                    }
                            );
                            return;
                        }

                        // Each contact's name and number are written through AppData, so after the
                        // loop AppData holds the last contact processed. A contact without a
                        // usable number raises an alert and is left out, and the loop goes on with
                        // the rest.
                        for (Contact result : contacts) {
                            String name = result.getDisplayName();
                            AppData.getInstance().selectedPersonName = name;

                            String selectedPhoneNumber = AppData.getNumberForContactPickerContact(result);
                            AppData.getInstance().setSelectedPhoneNumber(selectedPhoneNumber);

                            // The check reads back the value just stored in AppData.
                            if (StringHelper.isNullOrEmpty(AppData.getInstance().getSelectedPhoneNumber())) {
                                DialogHelper.showAlertDialog(this, this.getString(R.string.no_phone_numbers_valid), this.getString(R.string.no_phone_number_message));
                            }
                            else{
                                JSONObject item = new JSONObject();
                                item.put("ContactNumber", AppData.getInstance().getSelectedPhoneNumber());
                                item.put("Name", AppData.getInstance().selectedPersonName);
                                // A fresh random UUID per entry gives each contact its own abid.
                                item.put("abid", UUID.randomUUID());

                                list.put(item);
                            }
                        }

                       // If every contact lacked a number, the list is empty and nothing is sent.
                       // Otherwise MainActivity creates the group message, and its callback
                       // refreshes the quick-booking list.
                       if(list.length() > 0){
                            this.getMainActivity().createGroupMessage(list, ()->{
                                fetchQuickBookings();
                            });
                        }
                    }
                    break;

                // Reads the display name and number from the row the system picker returned,
                // copies the form's dates, delivery method and visitor type into a one-element
                // bookingList, and starts delivery.
                case (CONTACT_PICKER):
                    if (resultCode == Activity.RESULT_OK) {
                        AdvancedBooking newContact = new AdvancedBooking();

                        Uri contactData = data.getData();
                        String[] projection = new String[] {Contacts.DISPLAY_NAME, Phone.NUMBER,  Contacts.PHOTO_THUMBNAIL_URI};

                        cursor = getContentResolver().query(contactData, projection, null, null, null);
                        cursor.moveToFirst();

                        int nameIdx = cursor.getColumnIndex(Contacts.DISPLAY_NAME);
                        int phoneIdx = cursor.getColumnIndex(Phone.NUMBER);

                        newContact.BookingDateTime = (Date)this.bookingDate.getTag();
                        newContact.BookingEndDateTime = (Date)this.bookingEndDate.getTag();
                        newContact.DeliveryMethod = this.bookingDeliveryMethod.getText().toString();
                        newContact.VisitorType = this.bookingVisitorType.getText().toString();
                        newContact.VisitorName = cursor.getString(nameIdx);
                        newContact.VisitorPhoneNumber = cursor.getString(phoneIdx);

                        this.bookingList = new ArrayList<>();
                        this.bookingList.clear();
                        this.bookingList.add(newContact);

                        this.doDeliveryMethod(newContact.DeliveryMethod);

                        cursor.close();
                    }
                    break;
            }
        }
        catch (Throwable e) {
            Log.d(TAG, e.toString());
            ExceptionHelper.handleException(this, e);
        }
    }


    /**
     * Asks for a mobile number in a dialog. On entry it records the number in AppData with a fixed
     * name, clears any group date, fills a one-element bookingList and starts delivery using the
     * current text of the delivery method field. Cancelling does nothing.
     */
    private void openDialPad(){
        try{
            AdvancedBooking newContact = new AdvancedBooking();

            DialogHelper.showEnterMobileNumberDialog(this, this.getString(R.string.booking_cell_number), new DialogHelper.NumberEnteredListener() {
                @Override
                public void numberEntered(String phoneNumber) {
                    AppData.getInstance().selectedPersonName = "Number Entered";
                    AppData.getInstance().setSelectedPhoneNumber(phoneNumber);
                    AppData.getInstance().selectedCaseDate = null;

                    newContact.VisitorPhoneNumber = phoneNumber;
                    newContact.VisitorName = "Number Entered";
                    newContact.BookingDateTime = (Date)bookingDate.getTag();
                    newContact.BookingEndDateTime = (Date)bookingEndDate.getTag();

                    AdvancedBookingActivity.this.bookingList = new ArrayList<>();
                    AdvancedBookingActivity.this.bookingList.clear();
                    AdvancedBookingActivity.this.bookingList.add(newContact);

                    AdvancedBookingActivity.this.doDeliveryMethod(bookingDeliveryMethod.getText().toString());
                }

                @Override
                public void cancel() {
                }
            });
        }
        catch(Exception e){
            ExceptionHelper.handleException(this, e);
        }
    }

    /**
     * Shows the configured disclaimer first when there is one and opens the group date picker on
     * OK; with no disclaimer it opens the picker directly. Cancel only dismisses the dialog.
     */
    private void startGroupBooking(){
        try{
            String disclaimer = AppData.getInstance().getMobileAppGroupBookingsDisclaimer();

            if(StringHelper.isNullOrEmpty(disclaimer)){
                this.showDatePicker();
                return;
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(this.getString(R.string.group_booking));
            builder.setMessage(disclaimer);
            builder.setPositiveButton(AdvancedBookingActivity.this.getString(R.string.ok), (di, which) -> {
                AdvancedBookingActivity.this.showDatePicker();
            });
            builder.setNegativeButton(AdvancedBookingActivity.this.getString(R.string.cancel), (di, which) -> {
                try{
                    di.dismiss();
                }
                catch(Exception ignore){}
            });
            builder.show();
        }
        catch(Exception e){
            ExceptionHelper.handleException(this, e);
        }
    }

    int messageType = -1;

    /**
     * Handles three actions. enter and select fill a booking with the form's values plus an email
     * address and start delivery. send is a delivery pass: the first call requests the server
     * message, and the next opens an email composer addressed to the first booking's email and
     * closes the screen.
     */
    private void openEmail(String action){
        try{
            SimpleDateFormat sdf = new SimpleDateFormat("dd-MMMM-yyyy");

            final AdvancedBooking newContact = new AdvancedBooking();

            newContact.DeliveryMethod = this.bookingDeliveryMethod.getText().toString();
            newContact.VisitorType = this.bookingVisitorType.getText().toString();
            newContact.BookingDateTime = (Date)bookingDate.getTag();
            newContact.BookingEndDateTime = (Date)bookingEndDate.getTag();

            // enter shows a dialog that back or an outside touch cannot dismiss, with one email
            // field. OK puts its text, empty or not, into the booking and starts delivery.
            if(action == "enter"){
                AlertDialog.Builder alert = new AlertDialog.Builder(this);
                LayoutInflater inflater = this.getLayoutInflater();

                alert.setTitle(this.getString(R.string.enter_email_title));
                alert.setCancelable(false);

                View dialogView = inflater.inflate(R.layout.email_manual_enter, null);
                final EditText etEmailAddress = dialogView.findViewById(R.id.etEmailAddress);

                alert.setView(dialogView).setPositiveButton(this.getString(R.string.ok), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                String manualEmail = etEmailAddress.getText().toString();

                                newContact.VisitorEmail = manualEmail;

                                AdvancedBookingActivity.this.bookingList = new ArrayList<>();
                                AdvancedBookingActivity.this.bookingList.clear();
                                AdvancedBookingActivity.this.bookingList.add(newContact);

                                AdvancedBookingActivity.this.doDeliveryMethod(newContact.DeliveryMethod);
                            }
                        })
                        .setNegativeButton(this.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.dismiss();
                            }
                        });

                alert.create();
                alert.show();
            }
            else if(action == "select"){
                // Without the contacts permission this returns without showing anything, and the
                // option has to be chosen again once access is granted.
                if (!PermissionHelper.isPermissionGrantedAndRequest(this, this, Manifest.permission.READ_CONTACTS)) {
                    return;
                }

                ArrayList<String> emails = this.getNameEmailDetails();

                // With no email addresses in the contacts, no dialog appears and nothing happens.
                if(emails.size() > 0){
                    final CharSequence[] cs = emails.toArray(new CharSequence[emails.size()]);

                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle(this.getString(R.string.email_selector_title));

                    builder.setItems(cs, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            newContact.VisitorEmail = cs[which].toString();

                            AdvancedBookingActivity.this.bookingList = new ArrayList<>();
                            AdvancedBookingActivity.this.bookingList.clear();
                            AdvancedBookingActivity.this.bookingList.add(newContact);

                            AdvancedBookingActivity.this.doDeliveryMethod(newContact.DeliveryMethod);
                        }
                    });

                    builder.setNegativeButton(this.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.cancel();
                        }
                    });

                    builder.show();
                }
            }
            else if(action == "send"){
                if(StringHelper.isNullOrEmpty(this.serverMessage)){
                    this.doServiceCallForMessage();
                }
                else{
                    // dialog was assigned in the first pass by doServiceCallForMessage.
                    if(dialog.isShowing()) {
                        dialog.dismiss();
                    }

                    String emailAddress = this.bookingList.get(0).VisitorEmail;

                    Intent intent = new Intent(Intent.ACTION_SENDTO);
                    intent.setType("message/rfc822");

                    intent.putExtra(Intent.EXTRA_EMAIL, new String[]{emailAddress});
                    // The subject uses the start Date's toString text.
                    intent.putExtra(Intent.EXTRA_SUBJECT, "Booking : " + this.bookingList.get(0).BookingDateTime.toString());
                    intent.putExtra(Intent.EXTRA_TEXT, this.serverMessage);
                    intent.setData(Uri.parse("mailto:" + emailAddress));

                    startActivity(Intent.createChooser(intent, "Send e-mail to"));

                    // After the chooser starts, the screen closes with RESULT_CANCELED and the
                    // cached message is cleared.
                    this.cancelPressed();
                }
            }
        }
        catch(Exception e){
            ExceptionHelper.handleException(this, e);
        }
    }

    /**
     * Delivery pass for AppData.sendWhatsApp. The first call requests the message; the second
     * sends it and closes the screen.
     */
    private void openWhatsApp(){
        this.messageType = 1;

        Log.d(TAG, "Open WhatsApp");
        if(StringHelper.isNullOrEmpty(this.serverMessage)){
            this.doServiceCallForMessage();
        }
        else{
            if(dialog.isShowing()) {
                dialog.dismiss();
            }

            // Uses the first booking's own phone number, not the serverNumber that openSMS uses.
            AppData.getInstance().sendWhatsApp(this.serverMessage, this.bookingList.get(0).VisitorPhoneNumber, this);
            this.cancelPressed();
        }
    }

    /**
     * The first branch builds one SMS intent addressed to every booking's number with item[0] as
     * the body. The other branch is a delivery pass that sends serverMessage through AppData once
     * it has been fetched.
     */
    private void openSMS(String... item){
        this.messageType = 2;

        if(this.bookingList.get(0).BookingType == "Group Booking") {
            StringBuilder buffer = new StringBuilder("smsto:");

            for(AdvancedBooking contact : this.bookingList)
            {
                // A leading plus is added when the helper decides one is needed. The separator
                // depends on Build.MANUFACTURER: comma-space for the one name tested,
                // semicolon-space otherwise; both are two characters long.
                String sPhoneNumber = StringHelper.prefixPhoneNumberWithPlusIfNeeded(contact.VisitorPhoneNumber);

                buffer.append(sPhoneNumber);

                String manufacture = Build.MANUFACTURER;

                if(manufacture.equalsIgnoreCase("Samsung")) {
                    buffer.append(", ");
                }
                else{
                    buffer.append("; ");
                }
            }

            // Removes the trailing two-character separator. Example: numbers A and B give smsto:A;
            // B; and then smsto:A; B. The same string is also passed as the address extra.
            buffer.replace(buffer.length() - 2,buffer.length(),"");
            String registerList = buffer.toString();

            Intent sms = new Intent(Intent.ACTION_SENDTO, Uri.parse(registerList));

            sms.putExtra("sms_body", item[0]);
            sms.putExtra("address", registerList);

            this.startActivity(sms);

        }
        else {
            if(StringHelper.isNullOrEmpty(this.serverMessage)){
                this.doServiceCallForMessage();
            }
            else {
                if(dialog.isShowing()) {
                    dialog.dismiss();
                }

                // Sends to serverNumber, the number returned with the PIN message, rather than the
                // booking's own phone number, then closes the screen.
                AppData.getInstance().sendTextMessage(this.serverMessage, this.serverNumber, this);
                this.cancelPressed();
            }
        }
    }

    /**
     * Delivery pass for the system share sheet. The second call shares serverMessage as plain
     * text, and the screen stays open.
     */
    private void openSharingScreen(String action){
        this.messageType = 3;

        if(StringHelper.isNullOrEmpty(this.serverMessage)){
            this.doServiceCallForMessage();
        }
        else {
            if(dialog.isShowing()) {
                dialog.dismiss();
            }

            Intent sharingIntent = new Intent();
            sharingIntent.setAction(Intent.ACTION_SEND);
            sharingIntent.putExtra(Intent.EXTRA_TEXT, this.serverMessage);
            sharingIntent.setType("text/plain");

            this.startActivity(Intent.createChooser(sharingIntent, this.getString(R.string.share_pin)));
            // The message is emptied so a later share requests a new one from the server.
            this.serverMessage = "";
        }
    }

    /**
     * First pass of every delivery method: records the visitor type in AppData and asks the server
     * for the PIN message. In the single-booking path the listener stores the returned message and
     * number and calls doDeliveryMethod, which then takes the sending branch.
     */
    private void doServiceCallForMessage(){
        Log.d(TAG, "Do Service Call");

        try{
            // A new progress dialog is assigned on every request; the sending pass and onPause
            // dismiss it.
            this.dialog = new ProgressDialog(this);
            this.dialog.setMessage("Loading...");

            // Sets AppData.selectedQuickBooking from the visitor type before the request is made.
            this.doVisitorOrContractorBinding();

            String encodedNumber;

            if(this.bookingList.get(0).BookingType == "Group Booking") {
                String phoneNumber;
                JSONArray original = new JSONArray();
                JSONObject pin;
                pin = new JSONObject();

                for (AdvancedBooking contact : this.bookingList)
                {
                    phoneNumber = contact.VisitorPhoneNumber;

                    encodedNumber = URLEncoder.encode(phoneNumber, "UTF-8");

                    pin.put("ContactNumber", phoneNumber);
                    pin.put("Name", encodedNumber);
                    pin.put("abid", UUID.randomUUID());
                }

                original.put(pin);
                // This goes through AppData.createGroupJSONFromServer with a null listener, so no
                // callback re-enters doDeliveryMethod from here.
                AppData.getInstance().createGroupJSONFromServer(this, original, null);
            }
            else{
                Log.d(TAG, "Non-Group Booking");

                Log.d(TAG, "Do Booking: " + this.bookingList.get(0).toString());
                Log.d(TAG, "Is Multi Use Pin: " + this.cbMultiEntryPin.isChecked());

                // Sends the first booking's number, name, start, end and the multi-entry checkbox
                // state.
                AppData.getInstance().getPINMessageFromServer(this, this.bookingList.get(0).VisitorPhoneNumber, this.bookingList.get(0).VisitorName, this.bookingList.get(0).BookingDateTime, this.bookingList.get(0).BookingEndDateTime, this.cbMultiEntryPin.isChecked(), new AppData.PINMessageListener() {
                    @Override
                    public void onReceivedPINMessageFromServer(String number, String message) {
                        // An empty message ends the flow without a second pass, and the screen
                        // stays open.
                        if(!StringHelper.isNullOrEmpty(message)){
                            AdvancedBookingActivity.this.serverMessage = message;
                            AdvancedBookingActivity.this.serverNumber = number;

                            AdvancedBookingActivity.this.doDeliveryMethod(bookingDeliveryMethod.getText().toString());
                        }
                    }
                });
            }
        }
        catch(Exception e){
            ExceptionHelper.handleException(this, e);
        }
    }

    /**
     * Maps the visitor type label to a quick-booking button id in AppData. A label outside the
     * three cases leaves the previous value unchanged.
     */
    private void doVisitorOrContractorBinding() {
        try {
            switch (this.bookingVisitorType.getText().toString()) {
                case "Visitor":
                    AppData.getInstance().selectedQuickBooking = R.id.btnBookingsVisitors;
                    break;
                case "Pedestrian":
                    AppData.getInstance().selectedQuickBooking = R.id.btnBookingsPedestrians;
                    break;
                case "Contractor":
                    AppData.getInstance().selectedQuickBooking = R.id.btnBookingsContractors;
                    break;
            }
        }
        catch(Exception e){
            ExceptionHelper.handleException(this, e);
        }
    }

    /**
     * Returns the email addresses in the contacts provider in the order the query sorts them. It
     * needs READ_CONTACTS, which openEmail checks before calling it.
     */
    public ArrayList<String> getNameEmailDetails() {
        ArrayList<String> nameList = new ArrayList<>();
        ArrayList<String> emlRecs = new ArrayList<>();
        HashSet<String> emlRecsHS = new HashSet<>();

        ContentResolver cr = getBaseContext().getContentResolver();

        String[] PROJECTION = new String[] { ContactsContract.CommonDataKinds.Email._ID, ContactsContract.CommonDataKinds.Email.DISPLAY_NAME, ContactsContract.CommonDataKinds.Email.PHOTO_ID, ContactsContract.CommonDataKinds.Email.DATA, ContactsContract.CommonDataKinds.Email.CONTACT_ID, };

        // Sort clause: rows whose display name has no @ come first (1 sorts before 2), then rows
        // are ordered by display name and then by address case-insensitively, so named contacts
        // come before ones whose name is just an address.
        String order = "CASE WHEN "
                + ContactsContract.CommonDataKinds.Email.DISPLAY_NAME
                + " NOT LIKE '%@%' THEN 1 ELSE 2 END, "
                + ContactsContract.CommonDataKinds.Email.DISPLAY_NAME
                + ", "
                + ContactsContract.CommonDataKinds.Email.DATA
                + " COLLATE NOCASE";
        Cursor cur = cr.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, PROJECTION, null, null, order);

        // An empty result skips the loop and returns an empty list. Columns 1 and 3 are the
        // display name and the address, following the PROJECTION order.
        if (cur.moveToFirst()) {
            do {
                String name = cur.getString(1);
                // When two addresses differ only in letter case, the one that the sort order puts
                // first is the one kept.
                String emlAddr = cur.getString(3);

                // keep each address only once, ignoring case
                if (emlRecsHS.add(emlAddr.toLowerCase())) {
                    nameList.add(name);
                    emlRecs.add(emlAddr);
                }
            } while (cur.moveToNext());
        }

        cur.close();
        return emlRecs;
    }

    /**
     * Loads the member's pre-booked cases from the server and shows them in lstBookingsEvents. It
     * is run after a group message is created, and failures are reported through dialogs.
     */
    public void fetchQuickBookings(){
        try{
            // MessageFormat fills {0} with the base URL, {1} with the member number and {2} to {6}
            // with the five category names, so the symptom parameter reads
            // pre-book-Visitors,pre-book-Contractors,pre-book-Pedestrians,pre-book-Vehicles,pre-book-CollectionsDeliveries,App-Auth.
            String url = MessageFormat.format("{0}Cases/ListJSON?membershipNumber={1}&symptom=pre-book-{2},pre-book-{3},pre-book-{4},pre-book-{5},pre-book-{6},App-Auth", AppData.getInstance().getBaseUrl(), AppData.getInstance().getMemberNumber(), "Visitors", "Contractors", "Pedestrians", "Vehicles", "CollectionsDeliveries");
            HttpRequestAsyncTask.HttpResponseDelegate action = new HttpRequestAsyncTask.HttpResponseDelegate(){
                @Override
                public void onPostExecute(HttpResponseResult result) {
                    try {
                        // A response without an error is either an array of cases or an object
                        // whose ReturnCode explains a failure.
                        if (result.Error == null) {
                            if(result.JSONArrayResult != null) {
                                // The shared list is cleared before refilling, so entries from an
                                // earlier fetch do not remain.
                                AppData.getInstance().quickBookList.clear();

                                for (int x = 0; x < result.JSONArrayResult.length(); x++) {
                                    // Each row has its own try, so one malformed row is reported
                                    // and skipped while the rest still load.
                                    try{
                                        JSONObject newData = (JSONObject)result.JSONArrayResult.get(x);

                                        String symptom = JSONHelper.getString(newData, "Symptom");

                                        // Only rows whose Symptom starts with pre-book become list
                                        // items.
                                        if (!StringHelper.isNullOrEmpty(symptom) && symptom.startsWith("pre-book")) {
                                            BookingArrayItem item = new BookingArrayItem();
                                            item.BookingDateTime = JSONHelper.getDate(newData, "CreationDate");
                                            item.CaseID = JSONHelper.getString(newData, "CaseID");

                                            // The PIN is element 1 of the CaseID split on dashes.
                                            // Example: a CaseID of ABC-1234-X gives 1234, and an
                                            // ID with no dash gives NoPin.
                                            List<String> caseIdParts = StringHelper.split(item.CaseID, "-");

                                            if(caseIdParts != null && caseIdParts.size() >= 2) {
                                                item.BookingPin = caseIdParts.get(1);
                                            }
                                            else{
                                                item.BookingPin = "NoPin";
                                            }

                                            item.StatusCode = JSONHelper.getString(newData, "StatusCode");
                                            // In this mapping, Comments supplies the visitor name
                                            // and Cellphone the phone number.
                                            item.VisitorName = JSONHelper.getString(newData, "Comments");
                                            item.VisitorPhoneNumber = JSONHelper.getString(newData, "Cellphone");

                                            AppData.getInstance().quickBookList.add(item);

                                            if (DBG_ROW) {
                                                for(int d=0;d<30;d++){
                                                    AppData.getInstance().quickBookList.add(item);
                                                }
                                            }
                                        }
                                    }
                                    catch (Exception e) {
                                        ExceptionHelper.handleException(AdvancedBookingActivity.this, e);
                                    }
                                }

                                // A new adapter is set after every fetch, over the same shared
                                // AppData list.
                                BookingArrayItemAdapter adapter = new BookingArrayItemAdapter(AdvancedBookingActivity.this, R.layout.booking_array_item, AppData.getInstance().quickBookList);
                                AdvancedBookingActivity.this.lstBookingsEvents.setAdapter(adapter);
                            }
                            else{
                                // Without an array, the object and its ReturnCode decide what is
                                // shown. A failing return is logged and recorded with the crash
                                // reporter before any dialog appears.
                                JSONObject jsonObject = result.JSONObjectResult;

                                if(jsonObject != null && jsonObject.has("ReturnCode")){
                                    int returnCode = jsonObject.getInt("ReturnCode");
                                    String message = JSONHelper.getString(jsonObject, "Message");

                                    Crashlytics.getInstance().log(Log.DEBUG, TAG, "Fetch Quick Bookings > : " + message);
                                    Crashlytics.getInstance().recordException(new Exception("Fetch Quick Bookings > : " + message));

                                    // Return code 702 leads toward sign-out. If the message
                                    // contains expired in any letter case, the dialog offers a
                                    // support email, which does not sign out, and its Cancel signs
                                    // out. Any other 702 message shows an error whose OK signs
                                    // out.
                                    if(returnCode == 702){
                                        if(message.toLowerCase().contains("expired")){
                                            AlertDialog.Builder builder = new AlertDialog.Builder(AdvancedBookingActivity.this);
                                            builder.setTitle("Error");
                                            builder.setMessage(message);

                                            builder.setPositiveButton(AdvancedBookingActivity.this.getString(R.string.email_support_heading), (di, which) -> {
                                                // The subject joins the app name, the registration
                                                // request text and the server message; the body
                                                // template is filled with the member number, client
                                                // name, customer id and member name in that order.
                                                String support_subject = String.format("%s - " + AdvancedBookingActivity.this.getString(R.string.registration_request) + " - %s", AdvancedBookingActivity.this.getResources().getString(R.string.app_name), message);

                                                String message_body = String.format(AdvancedBookingActivity.this.getResources().getString(R.string.email_support_template),
                                                        AppData.getInstance().getMemberNumber(),
                                                        AppData.getInstance().getClientName(),
                                                        AppData.getInstance().getCustomerID(),
                                                        AppData.getInstance().getMemberName()
                                                );

                                                SupportHelper.sendSupportEmailWithContext(AdvancedBookingActivity.this, support_subject, message_body);
                                            });

                                            builder.setNegativeButton(AdvancedBookingActivity.this.getString(R.string.cancel), (di, which) -> {
                                                try {
                                                    di.dismiss();
                                                } catch (Exception ignore) {
                                                }

                                                ((AccessControlApplication) AdvancedBookingActivity.this.getApplication()).signOut();
                                            });

                                            builder.show();
                                        }
                                        else {
                                            AlertDialog.Builder builder = new AlertDialog.Builder(AdvancedBookingActivity.this);
                                            builder.setTitle(AdvancedBookingActivity.this.getString(R.string.error));
                                            builder.setMessage(message);
                                            builder.setPositiveButton(AdvancedBookingActivity.this.getString(R.string.ok_string), (di, which) -> {
                                                ((AccessControlApplication) AdvancedBookingActivity.this.getApplication()).signOut();
                                            });

                                            builder.show();
                                        }
                                    }
                                    else{
                                        // Other return codes only show the message.
                                        DialogHelper.showAlertDialog(AdvancedBookingActivity.this, AdvancedBookingActivity.this.getString(R.string.error), message);
                                    }
                                }
                                else{
                                    // A missing object or a missing ReturnCode is treated as a
                                    // lost connection.
                                    DialogHelper.showInternetDisconnected(getWeakContentView());
                                }
                            }
                        }
                        else if (result.Error instanceof UnknownHostException || result.Error instanceof HttpHostConnectException) {
                            // Host lookup and connection failures get the check-connection
                            // message; any other error goes to ExceptionHelper.
                            DialogHelper.showAlertDialog(AdvancedBookingActivity.this, AdvancedBookingActivity.this.getString(R.string.error), AdvancedBookingActivity.this.getString(R.string.check_internet_connection));
                        }
                        else {
                            ExceptionHelper.handleException(AdvancedBookingActivity.this, result.Error);
                        }
                    } catch (Exception e) {
                        ExceptionHelper.handleException(AdvancedBookingActivity.this, e);
                    }
                }
            };

            // Hands the url and the delegate to HttpClientHelper; the delegate's onPostExecute
            // handles the result.
            HttpClientHelper.GET(url, action);
        }
        catch (Exception e) {
            ExceptionHelper.handleException(this, e);
        }
    }

    /**
     * Dismisses the progress dialog when the screen pauses, for example when a delivery intent or
     * chooser opens, so it is not left showing over a window that is going away.
     */
    @Override
    protected void onPause() {
        super.onPause();

        Log.d(TAG, "onPause");
        if(this.dialog != null) {
            this.dialog.dismiss();
        }
    }

    /**
     * Adapts a plain label to DialogHelper's list item interface. Title and item are the same
     * label, so whichever one DialogHelper shows or passes back is that label.
     */
    class StringListDialogItem implements DialogHelper.ListDialogItem {
        String title;
        String item;

        @Override
        public String getTitle() {
            return this.title;
        }

        @Override
        public String getItem() {
            return this.item;
        }

        StringListDialogItem(String title){
            this.title = title;
            this.item = title;
        }
    }
}
