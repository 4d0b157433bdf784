/*
 * Shows and edits one regular visitor's access schedule: venue, purpose, vehicle, start and end
 * dates, after-hours access, repeat days, per-day time codes and biometric access with facial
 * enrollment. ScheduleViewModel holds the schedule and the visitor. UI events call into it, and
 * the LiveData observers registered in onCreate push its changes back into views and dialogs; they
 * deliver only once the fragment is started, after onCreateView has bound the views. Saving runs
 * through submit(), which checks the form and the biometric rule before asking the view model to
 * save. Deleting, finishing and notifying the visitor end by navigating back.
 */
package com.galvanix.accesscontrol.modules.visitors;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.lifecycle.ViewModelProviders;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.material.datepicker.MaterialDatePicker;
import com.jakewharton.rxbinding4.view.RxView;
import com.galvanix.accesscontrol.AccessControlApplication;
import com.galvanix.accesscontrol.R;
import com.galvanix.accesscontrol.config.AppData;
import com.galvanix.accesscontrol.lib.ui.dialog.ActionDialog;
import com.galvanix.accesscontrol.lib.ui.dialog.ActionDialogButton;
import com.galvanix.accesscontrol.lib.ui.dialog.ActionDialogHelper;
import com.galvanix.accesscontrol.lib.ui.dialog.NotifyViaSheetFragment.MessageTypeActionSheetListener;
import com.galvanix.accesscontrol.modules.ModuleFragment;
import com.galvanix.accesscontrol.modules.visitors.model.ScheduleViewModel;
import com.galvanix.accesscontrol.modules.visitors.utils.UIForm;
import com.galvanix.accesscontrol.utils.Utils;
import com.galvanix.openitemsdk.helpers.DateHelper;
import com.galvanix.openitemsdk.helpers.DialogHelper;
import com.galvanix.openitemsdk.helpers.StringHelper;
import com.galvanix.openitemsdk.models.RegularVisitorScheduleContract;
import com.galvanix.openitemsdk.utils.Crashlytics;
import com.wyobi.openitem_facial_enrollment_sdk.OpenItemFacialEnrollmentSDK;
import com.wyobi.openitem_facial_enrollment_sdk.lib.FacialEnrollmentResult;

import de.hdodenhof.circleimageview.CircleImageView;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.observers.DisposableSingleObserver;

import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/**
 * Holds the bound views, the repeat dialog with its checkboxes, the progress dialogs and the view
 * model. The bound views are usable only between onCreateView and the unbind in onDestroy.
 */
public class ScheduleFragment extends ModuleFragment {

    public static final String TAG = ScheduleFragment.class.getSimpleName();

    private Unbinder mUnbinder;

    private View mView;

    @BindView(R.id.anchor)
    CoordinatorLayout lAnchor;
    @BindView(R.id.tvVisitorName)
    TextView                    tvVisitorName;
    @BindView(R.id.tvScheduleMaxDays)
    TextView                    tvScheduleMaxDays;
    @BindView(R.id.lVisitVenues)
    LinearLayout lVisitVenues;
    @BindView(R.id.dVisitVenues)
    AutoCompleteTextView dVisitVenues;
    @BindView(R.id.lVisitPurposes)
    LinearLayout lVisitPurposes;
    @BindView(R.id.dVisitPurposes)
    AutoCompleteTextView dVisitPurposes;

    @BindView(R.id.lVehicleMake)
    LinearLayout lVehicleMake;
    @BindView(R.id.dVehicleMake)
    AutoCompleteTextView dVehicleMake;

    @BindView(R.id.lVehicleRegno)
    LinearLayout lVehicleRegno;
    @BindView(R.id.dVehicleRegno)
    AutoCompleteTextView dVehicleRegno;

    @BindView(R.id.etStartDate)
    EditText etStartDate;
    @BindView(R.id.etEndDate)
    EditText etEndDate;
    @BindView(R.id.chkAfterHours)
    Switch chkAfterHours;

    @BindView(R.id.dVisitorRepeat)
    AutoCompleteTextView dVisitorRepeat;

    @BindView(R.id.chkAdvancedSchedule)
    Switch chkAdvancedSchedule;

    @BindView(R.id.btnSubmitRequest)
    Button      btnSubmitRequest;

    @BindView(R.id.lAdvancedSchedule)
    LinearLayout lAdvancedSchedule;
    @BindView(R.id.ivUploadIndicator)
    ImageView ivUploadIndicator;
    @BindView(R.id.ivVisitorFacialPhoto)
    CircleImageView ivVisitorFacialPhoto;
    @BindView(R.id.ivVisitorFacialEnrollmentPhoto)
    FrameLayout ivVisitorFacialEnrollmentPhoto;
    @BindView(R.id.chkEnableBiometricAccess)
    Switch  chkEnableBiometricAccess;

    @BindView(R.id.swAdvancedSchedule)
    ConstraintLayout swAdvancedSchedule;

    @BindView(R.id.dMondayTimeSchedule)
    AutoCompleteTextView dMondayTimeSchedule;

    @BindView(R.id.dTuesdayTimeSchedule)
    AutoCompleteTextView dTuesdayTimeSchedule;

    @BindView(R.id.dWednesdayTimeSchedule)
    AutoCompleteTextView dWednesdayTimeSchedule;

    @BindView(R.id.dThursdayTimeSchedule)
    AutoCompleteTextView dThursdayTimeSchedule;

    @BindView(R.id.dFridayTimeSchedule)
    AutoCompleteTextView dFridayTimeSchedule;

    @BindView(R.id.dSaturdayTimeSchedule)
    AutoCompleteTextView dSaturdayTimeSchedule;

    @BindView(R.id.dSundayTimeSchedule)
    AutoCompleteTextView dSundayTimeSchedule;

    /**
     * Built once in onCreateView around the repeat-days layout. Its OK button has no listener, so
     * it only closes the dialog; each checkbox reports its change as soon as it is toggled.
     */
    private AlertDialog     dScheduleRepeat;
    @BindView(R.id.lScheduleRepeat)
    LinearLayout lScheduleRepeat;

    @BindView(R.id.lSimpleSchedule)
    LinearLayout lSimpleSchedule;

    /**
     * The seven repeat-day checkboxes live in the dialog's view, not the fragment layout, so
     * ButterKnife does not bind them. onCreateView looks them up, and the observers and
     * ScheduleRepeatText read them only after that.
     */
    private CheckBox        ScheduleMonday;
    private CheckBox        ScheduleTuesday;
    private CheckBox        ScheduleWednesday;
    private CheckBox        ScheduleThursday;
    private CheckBox        ScheduleFriday;
    private CheckBox        ScheduleSaturday;
    private CheckBox        ScheduleSunday;

    private ScheduleViewModel mViewModel;
    /**
     * The app's own progress dialogs, created in onCreate. Each is shown when a delete or save
     * starts and is closed by the observers that report the outcome.
     */
    private com.galvanix.accesscontrol.lib.ui.dialog.ProgressDialog mOnDeleteDialog;
    private com.galvanix.accesscontrol.lib.ui.dialog.ProgressDialog mOnSaveDialog;

    /**
     * Platform progress dialog shown while the SDK builds a facial template from a gallery image.
     */
    private ProgressDialog mFacialEnrollmentProgress;

    /**
     * Visitor whose schedule is edited; set only by the one-argument constructor and read once in
     * onCreate.
     */
    private String          mVisitorGUID;

    /**
     * Validators for the venue, purpose and vehicle make dropdowns; each returns an error text or
     * null.
     */
    UIForm        mValidation;

    /**
     * Holds the submit-button click subscription; disposed and cleared in onDestroy.
     */
    private CompositeDisposable mDisposables;

    /**
     * Routes the back button through onBackPressed, so unsaved changes bring up the same
     * save-or-continue dialog.
     */
    @OnClick(R.id.btnBack)
    public void onBack(){
        onBackPressed();
    }

    /**
     * Sends the schedule's comments to the visitor's contact number through the message-type
     * sheet, but only from a saved schedule.
     */
    @OnClick(R.id.btnShare)
    public void onShare(){

        String message = "", phoneNumber = "";

        // The message comes from the stored schedule, so any unsaved edit blocks sharing with a
        // prompt to save first.
        if(mViewModel != null && mViewModel.isScheduleModified()){
            DialogHelper.showAlertDialog(getContext(), getResources().getString(R.string.save_changes_before_notify));
            return;
        }

        // Null comments or a null contact number become empty text, so the checks below and
        // notifyRegular never receive null.
        message = mViewModel.mSchedule.realmGet$Comments() == null ? "" : mViewModel.mSchedule.realmGet$Comments();
        phoneNumber = mViewModel.mVisitor.realmGet$ContactNumber() != null ? mViewModel.mVisitor.realmGet$ContactNumber() : "";

        // With the detail-segue setting on, an empty number or an empty message also shows the
        // save prompt instead of opening the sheet.
        if(AppData.getInstance().getMobileAppRegularDetailSegue() && (StringHelper.isNullOrEmpty(phoneNumber) || StringHelper.isNullOrEmpty(message))) {
            DialogHelper.showAlertDialog(getContext(), getResources().getString(R.string.save_changes_before_notify));
            return;
        }

        notifyRegular(message, phoneNumber);
    }


    /**
     * Shows the removing-schedule progress before the view model starts the delete. The onDelete
     * observer or the onFinish observer closes it. Before onCreate has built the dialog, a tap
     * does nothing.
     */
    @OnClick(R.id.btnScheduleDelete)
    public void onDelete(){
        if(mOnDeleteDialog != null && mViewModel != null) {
            mOnDeleteDialog.show();
            mViewModel.onDeleteSchedule();
        }
    }

    /**
     * Opens a date picker preset to the stored start day and writes the chosen day back as local
     * midnight.
     */
    @OnClick(R.id.etStartDate)
    public void onStartDate(){
        MaterialDatePicker.Builder<Long> builder = MaterialDatePicker.Builder.datePicker();
        builder.setTheme(resolveOrThrow(getContext(), R.attr.materialCalendarTheme));

        if(mViewModel != null && mViewModel.mSchedule.realmGet$StartDate() != null) {
            // The picker reads its selection as a UTC instant. Local midnight is moved by the
            // zone's offset, so the selection lands on 00:00 UTC of the same calendar day in every
            // zone.
            Date start = DateHelper.setTimeToMidnight(new Date(mViewModel.mSchedule.realmGet$StartDate().getTime()));
            // Example: in a zone at UTC+2 the offset is 7,200,000 ms. Local midnight is 22:00 UTC
            // of the previous day, and adding the offset gives 00:00 UTC of the intended day. At
            // UTC-5 local midnight is 05:00 UTC, and adding -18,000,000 ms again gives 00:00 UTC.
            builder.setSelection(start.getTime() + TimeZone.getDefault().getOffset(start.getTime()));
        }

        MaterialDatePicker picker = builder.build();
        picker.addOnPositiveButtonClickListener(o -> {
            // Start dates are stored at the start of the chosen day and end dates just before its
            // end, so the stored range covers both chosen days in full. The picker gives 00:00 UTC
            // of the chosen day, which is moved back by the zone's offset to that day's local time.
            Date date = DateHelper.setTimeToMidnight(new Date((Long)o - TimeZone.getDefault().getOffset((Long)o)));
            // Example at UTC+2: the picker returns 00:00 UTC, and subtracting 7,200,000 ms gives
            // 22:00 UTC of the day before, which is local midnight of the chosen day.
            // setTimeToMidnight then clears any leftover time.
            mViewModel.onStartDateChange(date);
        });
        // The picker's toString() serves as its fragment tag.
        picker.show(getModuleFragmentManager(), picker.toString());
    }

    /**
     * Same flow as onStartDate, but the chosen day is stored just before its local midnight, so
     * the range includes that whole day.
     */
    @OnClick(R.id.etEndDate)
    public void onEndDate(){
        MaterialDatePicker.Builder<Long> builder = MaterialDatePicker.Builder.datePicker();
        builder.setTheme(resolveOrThrow(getContext(), R.attr.materialCalendarTheme));

        if(mViewModel != null && mViewModel.mSchedule.realmGet$EndDate() != null) {
            // The stored end date is just before local midnight; moved by the zone's offset it
            // lands on the same calendar day in UTC, as the picker reads it.
            long end = mViewModel.mSchedule.realmGet$EndDate().getTime();
            // Example at UTC-5: a time just before local midnight is just before 05:00 UTC of the
            // next day. Adding -18,000,000 ms moves it back to just before 24:00 UTC of the chosen
            // day, the day the picker highlights.
            builder.setSelection(end + TimeZone.getDefault().getOffset(end));
        }
        MaterialDatePicker picker = builder.build();
        picker.addOnPositiveButtonClickListener(o -> {
            // Subtracting the offset turns the picker's 00:00 UTC into local midnight of the
            // chosen day; setTimeToJustBeforeMidnight then moves it to the end of that day.
            Date date = DateHelper.setTimeToJustBeforeMidnight(new Date((Long)o - TimeZone.getDefault().getOffset((Long)o)));
            mViewModel.onEndDateChange(date);
        });
        picker.show(getModuleFragmentManager(), picker.toString());
    }

    /**
     * Looks up a theme attribute on the context's theme and returns its data, which the date
     * picker builder takes as its theme. With resolveRefs set to true, a reference is followed to
     * its target. An attribute the theme does not define throws, naming the attribute's resource.
     */
    private static int resolveOrThrow(Context context, int attributeResId){
        TypedValue tv = new TypedValue();
        if(!context.getTheme().resolveAttribute(attributeResId, tv, true)){
            throw new IllegalArgumentException(context.getResources().getResourceName(attributeResId));
        }
        return tv.data;
    }

    /**
     * The framework uses this form when it recreates the fragment. mVisitorGUID then stays null,
     * so onCreate takes its navigate-back branch.
     */
    public ScheduleFragment(){}

    /**
     * Takes the GUID of the visitor whose schedule is edited; onCreate passes it to the view
     * model.
     */
    public ScheduleFragment(String guid){
        this.mVisitorGUID = guid;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The view model is scoped to this fragment, so its schedule state outlives a
        // configuration change of the fragment.
        mViewModel = ViewModelProviders.of(this).get(ScheduleViewModel.class);

        mDisposables = new CompositeDisposable();

        // Without a GUID there is no schedule to load, so the fragment leaves and records the case
        // to Crashlytics. The rest of onCreate still runs.
        if(!StringHelper.isNullOrEmpty(mVisitorGUID)){
            mViewModel.init(mVisitorGUID);
        }else{
            navigateBack();
            Crashlytics.getInstance().recordException(new Exception("Visitor Schedule Exception: Null Visitor GUID"));
        }

        // Each validator flags a dropdown only when the view is non-null, its own visibility is
        // VISIBLE and its text is empty. The null check comes first, so a missing view is skipped
        // before the cast.
        mValidation = new UIForm()
                .append(dVisitVenues, (v) -> {
                    if(v != null && StringHelper.isNullOrEmpty(((AutoCompleteTextView)v).getText().toString()) && v.getVisibility() == View.VISIBLE){
                        return "Please Select a Venue";
                    }

                    return null;
                })
                .append(dVisitPurposes, (v) -> {
                    if(v != null && StringHelper.isNullOrEmpty(((AutoCompleteTextView)v).getText().toString()) && v.getVisibility() == View.VISIBLE){
                        return "Please Select a Purpose";
                    }

                    return null;
                })
                .append(dVehicleMake, (v) -> {
                    if(v != null && v.getVisibility() == View.VISIBLE && StringHelper.isNullOrEmpty(((AutoCompleteTextView)v).getText().toString())){
                        return "Please Select a Vehicle Make";
                    }
                    return null;
                });

        // The observers below copy view-model state into the views and dialogs. They fire only
        // once the fragment is started, which is after onCreateView has bound the views.
        mViewModel.onVisitorNameChange().observe(this, s -> {
            tvVisitorName.setText(s);
        });

        // Formats whatever date the view model emits, including values set by the pickers, in
        // DateHelper's ISO date-only form.
        mViewModel.onStartDateChange().observe(this, (date) -> {
            String dateText = DateHelper.getISODateOnlyFormatter().format(date);
            etStartDate.setText(dateText);
        });

        mViewModel.onEndDateChange().observe(this, (date) -> {
            String dateText = DateHelper.getISODateOnlyFormatter().format(date);
            etEndDate.setText(dateText);
        });

        // Sets the switch only when it differs from the view model. When it does change, the
        // listener from onCreateView passes the same value back to the view model.
        mViewModel.onAfterHoursChanged().observe(this, b -> {
            if(chkAfterHours.isChecked() != b)
                chkAfterHours.setChecked(b);
        });

        // Delete events carry a Throwable. A non-null one is shown as a snackbar, and in either
        // case the removing progress closes and the fragment stays open.
        mViewModel.onDelete().observe(this, event -> {
            if(!event.isHandled()){
                Throwable t = event.getEvent();

                if(t != null)
                    Utils.showSnackbar(getContext(), lAnchor, t.getMessage(), Utils.Exception);

                if(mOnDeleteDialog != null)
                    mOnDeleteDialog.dismiss();
            }
        });

        // On any finish event, both progress dialogs close and the fragment navigates back. Unlike
        // the other observers, this one does not check isHandled().
        mViewModel.onFinish().observe(this, event -> {
            if(mOnDeleteDialog != null)
                mOnDeleteDialog.dismiss();
            if(mOnSaveDialog != null)
                mOnSaveDialog.dismiss();
            navigateBack();
        });

        // Writes the chosen venue only when it differs from the shown text. Passing false to
        // setText keeps the dropdown from filtering and opening its list.
        mViewModel.onAmenitySelected().observe(this, event -> {
            if(!event.isHandled()){
                String amenity = event.getEvent();
                if(!amenity.equals(dVisitVenues.getText().toString())){
                    dVisitVenues.setText(amenity, false);
                }
            }
        });

        mViewModel.onPurposeSelected().observe(this, event -> {
            if(!event.isHandled()){
                String purpose = event.getEvent();
                if(purpose != null && !purpose.equals(dVisitPurposes.getText().toString())){
                    dVisitPurposes.setText(purpose, false);
                }
            }
        });

        mViewModel.onVehicleMakeSelected().observe(this, event -> {
            if(!event.isHandled()){
                String vehicleMake = event.getEvent();
                if(vehicleMake != null && !vehicleMake.equals(dVehicleMake.getText().toString())){
                    dVehicleMake.setText(vehicleMake, false);
                }
            }
        });

        // After a save, the pair holds the message first and the phone number second, matching
        // notifyRegular's parameters. Yes opens the message-type sheet, and No hands empty text to
        // the view model's onFinish. With a null pair, only the progress closes here.
        mViewModel.onSaveSchedule().observe(this, event -> {
            if(!event.isHandled()){
                if(mOnSaveDialog != null)
                    mOnSaveDialog.dismiss();

                Log.d(TAG, "On Save Schedule...");

                Pair<String, String> contact = event.getEvent();

                if(contact != null){
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle(getString(R.string.notify_regular));
                    builder.setMessage(getString(R.string.notify_regular_by_sms));
                    builder.setPositiveButton(getString(R.string.yes), (dialog, which) -> {
                        notifyRegular(contact.first, contact.second);
                    });
                    builder.setNegativeButton(getString(R.string.no), (dialog, which) -> {
                        if(mViewModel != null){
                            mViewModel.onFinish("");
                        }
                    });
                    builder.show();
                }
            }
        });

        // The event holds the requested length in days. That length and the configured maximum
        // from AppData fill the Visitor_MaxDays_Error format in that order.
        mViewModel.onMaxDayValidation().observe(this, event -> {
            if(event != null && !event.isHandled()){
                Long days = event.getEvent();
                if(days != null){
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle(getString(R.string.Visitor_MaxDays_Error_Title));
                    builder.setMessage(String.format(getString(R.string.Visitor_MaxDays_Error), days, AppData.getInstance().getMobileAppRegularsMaxDurationDays()));
                    builder.setPositiveButton(getString(R.string.ok), (dialog, which) -> {
                        dialog.dismiss();
                    });
                    builder.show();
                }
            }
        });


        // Copies the view model's flag for one day into that day's checkbox, then rebuilds the
        // summary from all seven boxes, even when the pair is null.
        mViewModel.onRepeatChange().observe(this, event -> {
            if(!event.isHandled()){
                Pair<ScheduleViewModel.Day, Boolean> value = event.getEvent();

                if(value != null){
                    switch(value.first){
                        case MON:
                            if(ScheduleMonday.isChecked() != value.second)
                                ScheduleMonday.setChecked(value.second);
                            break;
                        case TUE:
                            if(ScheduleTuesday.isChecked() != value.second)
                                ScheduleTuesday.setChecked(value.second);
                            break;
                        case WED:
                            if(ScheduleWednesday.isChecked() != value.second)
                                ScheduleWednesday.setChecked(value.second);
                            break;
                        case THUR:
                            if(ScheduleThursday.isChecked() != value.second)
                                ScheduleThursday.setChecked(value.second);
                            break;
                        case FRI:
                            if(ScheduleFriday.isChecked() != value.second)
                                ScheduleFriday.setChecked(value.second);
                            break;
                        case SAT:
                            if(ScheduleSaturday.isChecked() != value.second)
                                ScheduleSaturday.setChecked(value.second);
                            break;
                        case SUN:
                            if(ScheduleSunday.isChecked() != value.second)
                                ScheduleSunday.setChecked(value.second);
                            break;
                    }
                }

                ScheduleRepeatText();
            }
        });

        // On a repeat-date event, offers replacement end dates one week, one month and one year
        // after the start. The title names the current end date.
        mViewModel.onRepeatDateValidation().observe(this, event -> {
            if(!event.isHandled()){
                Calendar calendar = Calendar.getInstance();
                SimpleDateFormat formatter =
                        new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);

                // All three offered end dates count from the start date's midnight and are stored
                // just before the end of their day, as the end-date picker sets them.
                Date startDate = DateHelper.setTimeToMidnight(mViewModel.mSchedule.realmGet$StartDate());
                calendar.setTime(startDate);
                // Adding to DAY_OF_MONTH rolls over month and year ends, so seven days from the
                // last day of a month lands in the next month.
                calendar.add(Calendar.DAY_OF_MONTH, 7);
                Date nextWeek = DateHelper.setTimeToJustBeforeMidnight(calendar.getTime());
                // The label formats the midnight value, while the stored value is just before the
                // end of that same day, so both name one day.
                String nextWeekDate = MessageFormat.format("Next Week {0}", formatter.format(calendar.getTime()));

                calendar.setTime(startDate);
                // Calendar clamps the day to the new month's length. For example, adding one month
                // to day 31 gives day 30 when the next month has 30 days.
                calendar.add(Calendar.MONTH, 1);
                Date nextMonth = DateHelper.setTimeToJustBeforeMidnight(calendar.getTime());
                String nextMonthDate = MessageFormat.format("Next Month {0}", formatter.format(calendar.getTime()));

                calendar.setTime(startDate);
                calendar.add(Calendar.YEAR, 1);
                Date nextYear = DateHelper.setTimeToJustBeforeMidnight(calendar.getTime());
                String nextYearDate = MessageFormat.format("Next Year {0}", formatter.format(calendar.getTime()));

                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                // The current end date is shown as dd/MM/yyyy, formatted with the English locale.
                builder.setTitle(getResources().getString(R.string.end_date) + " " + formatter.format(mViewModel.mSchedule.realmGet$EndDate())+ " " + getResources().getString(R.string.repeat_change_end_date));
                builder.setCancelable(true);

                CharSequence[] items = {nextWeekDate, nextMonthDate, nextYearDate};
                // which follows the order of items: 0 is next week, 1 next month, 2 next year.
                // Each choice sets the end date and then calls submit(), so the schedule is
                // validated and saved again. Cancel leaves it unsaved.
                builder.setItems(items, (dialog, which) -> {
                    switch(which){
                        case 0:
                            mViewModel.onEndDateChange(nextWeek);
                            submit();
                            break;
                        case 1:
                            mViewModel.onEndDateChange(nextMonth);
                            submit();
                            break;
                        case 2:
                            mViewModel.onEndDateChange(nextYear);
                            submit();
                            break;
                    }
                });
                builder.setNegativeButton(getResources().getString(R.string.cancel), (dialog, which) -> {
                    dialog.cancel();
                });

                AlertDialog d = builder.create();
                d.show();
            }
        });

        mViewModel.onAlert().observe(this, event -> {
            event.isHandled();
        });

        // Facial-image failures close the save progress first, even for an already handled event,
        // then show the error text in an action dialog.
        mViewModel.onInvalidFacialImageException().observe(this, event -> {
            if(mOnSaveDialog != null)
                mOnSaveDialog.dismiss();

            if(!event.isHandled()){
                Throwable t  = event.getEvent();

                if(t != null){
                    new ActionDialog.Builder(getActivity())
                            .setTitle("Invalid Facial Enrollment")
                            .setMessage(t.getMessage())
                            .setPrimaryAction(new ActionDialogButton("Ok", (dialog, view) -> {
                                dialog.dismiss();
                            }))
                            .create().show();
                }
            }
        });

        // Other failures close the save progress and show the Throwable's message in a snackbar
        // anchored to the coordinator layout.
        mViewModel.onException().observe(this, event -> {
            if(mOnSaveDialog != null)
                mOnSaveDialog.dismiss();

            if(!event.isHandled()){
                Throwable t  = event.getEvent();

                if(t != null)
                    Utils.showSnackbar(getContext(), lAnchor, t.getMessage(), Utils.Exception);
            }
        });

        // Switches between the simple and the advanced layout and keeps the toggle in step.
        // setChecked here can fire the toggle's listener, which passes the same value to
        // isAdvancedSchedule.
        mViewModel.onAdvancedDetails().observe(this, event -> {
            if(event != null && !event.isHandled()){
                Boolean value = event.getEvent();
                if(value){
                    lSimpleSchedule.setVisibility(View.GONE);
                    lAdvancedSchedule.setVisibility(View.VISIBLE);
                    chkAdvancedSchedule.setChecked(true);
                }else{
                    lSimpleSchedule.setVisibility(View.VISIBLE);
                    lAdvancedSchedule.setVisibility(View.GONE);
                    chkAdvancedSchedule.setChecked(false);
                }
            }
        });

        // Fills every per-day time code, the vehicle number, the biometric switch and the repeat
        // checkboxes from the loaded schedule. Setting a checkbox to a new state fires its
        // listener, which reports that day back to the view model. The summary text is rebuilt
        // afterwards.
        mViewModel.onScheduleInit().observe(this, event -> {
            if(event != null && !event.isHandled()){
                RegularVisitorScheduleContract schedule = event.getEvent();

                if(schedule != null){
                    dMondayTimeSchedule.setText(schedule.realmGet$MondayTimeCode(), false);
                    dTuesdayTimeSchedule.setText(schedule.realmGet$TuesdayTimeCode(), false);
                    dWednesdayTimeSchedule.setText(schedule.realmGet$WednesdayTimeCode(), false);
                    dThursdayTimeSchedule.setText(schedule.realmGet$ThursdayTimeCode(), false);
                    dFridayTimeSchedule.setText(schedule.realmGet$FridayTimeCode(), false);
                    dSaturdayTimeSchedule.setText(schedule.realmGet$SaturdayTimeCode(), false);
                    dSundayTimeSchedule.setText(schedule.realmGet$SundayTimeCode(), false);
                    dVehicleRegno.setText(schedule.VehicleRegNo);

                    chkEnableBiometricAccess.setChecked(schedule.realmGet$Biometric());
                    ScheduleMonday.setChecked(schedule.realmGet$Monday());
                    ScheduleTuesday.setChecked(schedule.realmGet$Tuesday());
                    ScheduleWednesday.setChecked(schedule.realmGet$Wednesday());
                    ScheduleThursday.setChecked(schedule.realmGet$Thursday());
                    ScheduleFriday.setChecked(schedule.realmGet$Friday());
                    ScheduleSaturday.setChecked(schedule.realmGet$Saturday());
                    ScheduleSunday.setChecked(schedule.realmGet$Sunday());

                    ScheduleRepeatText();

                    // When biometric visitor schedules are configured, the advanced layout is
                    // forced on and its switch is locked. Otherwise the switch's whole row is
                    // hidden and the simple layout is used.
                    if(AppData.getInstance().hasBiometricVisitorSchedules()) {
                        mViewModel.isAdvancedSchedule(true);
                        swAdvancedSchedule.setVisibility(View.VISIBLE);
                        chkAdvancedSchedule.setEnabled(false);
                    }else{
                        mViewModel.isAdvancedSchedule(false);
                        swAdvancedSchedule.setVisibility(View.GONE);
                    }
                }
            }
        });

        // Shows the newly enrolled facial image. Both Glide caches are off, so each load reads the
        // file itself rather than an earlier cached copy at the same path.
        mViewModel.onVisitorFacialImage().observe(this, event -> {
            if(event != null && !event.isHandled()){
                String imagePath = event.getEvent();

                if(!StringHelper.isNullOrEmpty(imagePath)){
                    Log.d(TAG, "Image: " + imagePath);
                    Glide.with(getContext()).load(imagePath)
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .skipMemoryCache(true)
                            .into(ivVisitorFacialPhoto);
                }
            }
        });

        // Both dialogs use the activity, which exists by onCreate; their titles and messages are
        // fixed here.
        mOnDeleteDialog = new com.galvanix.accesscontrol.lib.ui.dialog.ProgressDialog(getActivity());
        mOnDeleteDialog.setTitle("Removing Schedule");
        mOnDeleteDialog.setMessage("Attempting to Remove the Visitor Schedule. Please wait.");

        mOnSaveDialog = new com.galvanix.accesscontrol.lib.ui.dialog.ProgressDialog(getActivity());
        mOnSaveDialog.setTitle("Saving Schedule");
        mOnSaveDialog.setMessage("Attempting to Save the Visitor Schedule. Please wait.");
    }

    /**
     * Pushes the typed vehicle number into the view model and decides whether saving must call the
     * service for notifying. It then saves only if the view model's checks and the biometric rule
     * both pass. A failed biometric rule opens facial enrollment instead.
     */
    private void submit(){
        if(mViewModel != null){
            // The number field is free text with no item listener, so its value is copied in only
            // here, and only while its row is shown.
            if(lVehicleRegno.getVisibility() == View.VISIBLE)
                mViewModel.onVehicleRegNoChanged(dVehicleRegno.getText().toString());
            // Only Allow Service Calls if the service is not called initially OR the fields have been changed
            if(AppData.getInstance().getMobileAppRegularDetailSegue() && !mViewModel.isScheduleModified() && !StringHelper.isNullOrEmpty(mViewModel.mSchedule.realmGet$Comments())){
                // Example: detail-segue mode on, no edits and Comments already filled give false.
                // Any edit, empty Comments or the setting being off give true.
                mViewModel.requiresServiceCallForNotify = false;
            }else{
                mViewModel.requiresServiceCallForNotify = true;
            }

            // The save progress opens only when a save actually starts. The onSaveSchedule,
            // onException, onInvalidFacialImageException and onFinish observers close it.
            if(mViewModel.isValid()) {
                if(isValidBiometricSchedule()){
                    if(mOnSaveDialog != null)
                        mOnSaveDialog.show();
                    mViewModel.saveSchedule();
                }else{
                    showFacialEnrollmentDialog();

                    Utils.showSnackbar(getContext(), lAnchor, "Biometric Schedules Require Facial Enrollment. Please Upload Facial Image", Utils.Exception);
                }
            }
        }
    }

    /**
     * Returns false only when all five conditions hold: the biometric switch is on, facial
     * enrollment and biometric schedules are both enabled in AppData, no facial image has been
     * captured here, and the visitor has no facial photo URL. Example: switch on and both settings
     * enabled, but with an existing photo URL, gives true, so the save goes ahead.
     */
    public boolean isValidBiometricSchedule(){
        return !(chkEnableBiometricAccess.isChecked() &&
                 AppData.getInstance().getMobileAppFacialEnrol() &&
                 AppData.getInstance().hasBiometricVisitorSchedules() &&
                 StringHelper.isNullOrEmpty(mViewModel.getFacialImagePath()) &&
                 StringHelper.isNullOrEmpty(mViewModel.mVisitor.getFacialPhotoUrl()));
    }

    /**
     * Shows the photo guidance first. Continue closes it and offers camera, gallery or cancel. The
     * camera choice hands the fragment to the enrollment SDK, and the gallery pick comes back
     * through onActivityResult.
     */
    private void showFacialEnrollmentDialog(){
        new ActionDialog.Builder(getActivity())
                .setTitle("Profile Picture Upload")
                .setMessage("Please ensure that the picture uploaded is high in quality. Consider the following when capturing the photo.")
                .setDrawable(R.drawable.profile_directions)
                .useAlternateDrawableLayout(true)
                .setPrimaryAction(new ActionDialogButton("Continue", (dialog, view) -> {

                    dialog.dismiss();

                    final CharSequence[] items = {"Take Photo", "Choose from Gallery", "Cancel"};

                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                    builder.setTitle("Facial Enrollment");
                    builder.setItems(items, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int item) {
                            // Items are matched by their text, so the labels in items and in these
                            // comparisons must stay identical.
                            if (items[item].equals("Take Photo")) {
                                OpenItemFacialEnrollmentSDK.Enroll(ScheduleFragment.this);
                            } else if (items[item].equals("Choose from Gallery")) {
                                Intent pickIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                                // The request code must match the gallery branch in
                                // onActivityResult.
                                startActivityForResult(pickIntent, AppData.RESULT_CODE_IMAGE_SELECTION);
                            } else if (items[item].equals("Cancel")) {
                                dialog.dismiss();
                            }
                        }
                    });
                    builder.show();
                }))
                .create().show();
    }

    /**
     * Inflates and binds the layout, then wires each control to the view model. Option lists that
     * are empty hide their rows, the day checkboxes come from the repeat dialog's own view, and
     * the submit button is throttled.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_schedule_visitor, container, false);

        // ButterKnife fills every @BindView field from this view; the unbinder is released in
        // onDestroy.
        mUnbinder = ButterKnife.bind(this, mView);

        // TYPE_NULL keeps the keyboard from opening on the date fields, so a tap only reaches the
        // picker click handlers.
        etStartDate.setInputType(InputType.TYPE_NULL);
        etEndDate.setInputType(InputType.TYPE_NULL);

        // Locale.ENGLISH fixes how the configured maximum number of days is formatted.
        tvScheduleMaxDays.setText(String.format(Locale.ENGLISH, getString(R.string.Visitor_MaxDays_Info), AppData.getInstance().getMobileAppRegularsMaxDurationDays()));

        chkAfterHours.setOnCheckedChangeListener((compoundButton, b) -> {
            mViewModel.onAfterHoursChanged(b);
        });

        chkAdvancedSchedule.setOnCheckedChangeListener((compoundButton, b) -> {
            mViewModel.isAdvancedSchedule(b);
        });

        // With no venues, the whole venue row is hidden. Otherwise the dropdown lists them, cannot
        // be typed into, and reports each pick to the view model.
        if(mViewModel.mAmenities.length > 0){
            lVisitVenues.setVisibility(View.VISIBLE);
            ArrayAdapter<String> venueAdapter = new ArrayAdapter<>(getContext(), R.layout.list_item, mViewModel.mAmenities);
            dVisitVenues.setAdapter(venueAdapter);
            dVisitVenues.setInputType(InputType.TYPE_NULL);
            dVisitVenues.setOnItemClickListener((adapterView, view, i, l) -> {
                if(mViewModel != null) {
                    mViewModel.onAmenitySelected((String)adapterView.getAdapter().getItem(i));
                }
            });
        }else{
            lVisitVenues.setVisibility(View.GONE);
        }

        // throttleFirst passes only the first click in each 300 ms window. Taps at 0 and 200 ms
        // submit once; a third tap at 350 ms submits again.
        mDisposables.add(
                RxView.clicks(btnSubmitRequest)
                        .throttleFirst(300, TimeUnit.MILLISECONDS)
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnError((e) -> {

                        })
                        .subscribe((buffer) -> {
                            submit();
                        }));

        // The visitor's existing photo fills the same image view that a newly enrolled facial
        // image later replaces.
        if(!StringHelper.isNullOrEmpty(mViewModel.mVisitor.getPhotoUrl())){
            Glide.with(getContext()).load(mViewModel.mVisitor.getPhotoUrl())
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .into(ivVisitorFacialPhoto);
        }

        // The vehicle make and number rows appear together, and only when makes are configured.
        // The number field takes free text with suggestions off.
        if(mViewModel.mVehicleMake.length > 0){

            lVehicleMake.setVisibility(View.VISIBLE);
            lVehicleRegno.setVisibility(View.VISIBLE);

            dVehicleRegno.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);

            ArrayAdapter<String> vehicleMakeAdapter = new ArrayAdapter<>(getContext(), R.layout.list_item, mViewModel.mVehicleMake);
            dVehicleMake.setAdapter(vehicleMakeAdapter);
            dVehicleMake.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
            dVehicleMake.setOnItemClickListener((adapterView, view, i, l) -> {
                if(mViewModel != null) {
                    mViewModel.onVehicleMakeSelected((String)adapterView.getAdapter().getItem(i));
                }
            });
        }else{
            lVehicleMake.setVisibility(View.GONE);
            lVehicleRegno.setVisibility(View.GONE);
        }

        // Inflated with no parent because the view goes into the dialog.
        View dialogView = getLayoutInflater().inflate(R.layout.fragment_visitor_schedule_repeat, null, false);
        dScheduleRepeat = new AlertDialog.Builder(getActivity())
                .setTitle(getString(R.string.ScheduleRepeat))
                .setView(dialogView)
                .setPositiveButton(android.R.string.ok, null).create();

        // These lookups must run before the listeners below and before any observer or
        // ScheduleRepeatText touches the checkboxes.
        ScheduleMonday = dialogView.findViewById(R.id.ScheduleMonday);
        ScheduleTuesday = dialogView.findViewById(R.id.ScheduleTuesday);
        ScheduleWednesday = dialogView.findViewById(R.id.ScheduleWednesday);
        ScheduleThursday = dialogView.findViewById(R.id.ScheduleThursday);
        ScheduleFriday = dialogView.findViewById(R.id.ScheduleFriday);
        ScheduleSaturday = dialogView.findViewById(R.id.ScheduleSaturday);
        ScheduleSunday = dialogView.findViewById(R.id.ScheduleSunday);

        // Each day box reports its day and new state to the view model as soon as it is toggled.
        ScheduleMonday.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if(mViewModel != null) {
                mViewModel.onRepeatChange(ScheduleViewModel.Day.MON, isChecked);
            }
        });
        ScheduleTuesday.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if(mViewModel != null) {
                mViewModel.onRepeatChange(ScheduleViewModel.Day.TUE, isChecked);
            }
        });
        ScheduleWednesday.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if(mViewModel != null) {
                mViewModel.onRepeatChange(ScheduleViewModel.Day.WED, isChecked);
            }
        });
        ScheduleThursday.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if(mViewModel != null) {
                mViewModel.onRepeatChange(ScheduleViewModel.Day.THUR, isChecked);
            }
        });
        ScheduleFriday.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if(mViewModel != null) {
                mViewModel.onRepeatChange(ScheduleViewModel.Day.FRI, isChecked);
            }
        });
        ScheduleSaturday.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if(mViewModel != null) {
                mViewModel.onRepeatChange(ScheduleViewModel.Day.SAT, isChecked);
            }
        });
        ScheduleSunday.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if(mViewModel != null) {
                mViewModel.onRepeatChange(ScheduleViewModel.Day.SUN, isChecked);
            }
        });

        // Tapping the repeat field opens the day dialog.
        dVisitorRepeat.setOnClickListener(v -> {
            if(dScheduleRepeat != null)
                dScheduleRepeat.show();
        });

        // One adapter of time codes serves all seven day dropdowns.
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(getContext(), R.layout.list_item, mViewModel.mAdvancedScheduleTimes);

        // Stores the flag on the schedule straight away. If the switch turns on while facial
        // enrollment and biometric schedules are enabled, no image has been captured here and the
        // visitor has neither facial template photo GUID, it opens the enrollment dialog.
        chkEnableBiometricAccess.setOnCheckedChangeListener((buttonView, isChecked) -> {
            mViewModel.mSchedule.realmSet$Biometric(isChecked);

            if(isChecked &&
                    AppData.getInstance().getMobileAppFacialEnrol() &&
                    AppData.getInstance().hasBiometricVisitorSchedules() &&
                    StringHelper.isNullOrEmpty(mViewModel.getFacialImagePath()) &&
                    StringHelper.isNullOrEmpty(mViewModel.mVisitor.realmGet$FacialTemplatePhotoGuid()) &&
                    StringHelper.isNullOrEmpty(mViewModel.mVisitor.realmGet$NPRFacialTemplatePhotoGuid()))
                showFacialEnrollmentDialog();
        });

        // The upload indicator shows only when biometric visitor schedules are configured.
        if(AppData.getInstance().hasBiometricVisitorSchedules())
            ivUploadIndicator.setVisibility(View.VISIBLE);
        else
            ivUploadIndicator.setVisibility(View.GONE);

        // With biometric access on, tapping the photo opens the same guidance and source menu as
        // showFacialEnrollmentDialog. With it off and both settings enabled, the tap only turns
        // the switch on, and the switch's listener may then open enrollment.
        ivVisitorFacialEnrollmentPhoto.setOnClickListener(v -> {
            if(chkEnableBiometricAccess.isChecked()) {
                new ActionDialog.Builder(getActivity())
                        .setTitle("Profile Picture Upload")
                        .setMessage("Please ensure that the picture uploaded is high in quality. Consider the following when capturing the photo.")
                        .setDrawable(R.drawable.profile_directions)
                        .useAlternateDrawableLayout(true)
                        .setPrimaryAction(new ActionDialogButton("Continue", (dialog, view) -> {

                            dialog.dismiss();

                            final CharSequence[] items = {"Take Photo", "Choose from Gallery", "Cancel"};

                            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                            builder.setTitle("Facial Enrollment");
                            builder.setItems(items, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int item) {
                                    if (items[item].equals("Take Photo")) {
                                        OpenItemFacialEnrollmentSDK.Enroll(ScheduleFragment.this);
                                    } else if (items[item].equals("Choose from Gallery")) {
                                        Intent pickIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                                        startActivityForResult(pickIntent, AppData.RESULT_CODE_IMAGE_SELECTION);
                                    } else if (items[item].equals("Cancel")) {
                                        dialog.dismiss();
                                    }
                                }
                            });
                            builder.show();
                        }))
                        .create().show();
            }else{
                if(AppData.getInstance().getMobileAppFacialEnrol() && AppData.getInstance().hasBiometricVisitorSchedules())
                    chkEnableBiometricAccess.setChecked(true);
            }
        });

        // Each day dropdown is pick-only and writes the chosen time code straight into the
        // schedule, not through a view-model method.
        dMondayTimeSchedule.setInputType(InputType.TYPE_NULL);
        dMondayTimeSchedule.setAdapter(arrayAdapter);
        dMondayTimeSchedule.setOnItemClickListener((adapterView, view, i, l) -> {
            mViewModel.mSchedule.realmSet$MondayTimeCode((String)adapterView.getAdapter().getItem(i));
        });

        dTuesdayTimeSchedule.setInputType(InputType.TYPE_NULL);
        dTuesdayTimeSchedule.setAdapter(arrayAdapter);
        dTuesdayTimeSchedule.setOnItemClickListener((adapterView, view, i, l) -> {
            mViewModel.mSchedule.realmSet$TuesdayTimeCode((String)adapterView.getAdapter().getItem(i));
        });

        dWednesdayTimeSchedule.setInputType(InputType.TYPE_NULL);
        dWednesdayTimeSchedule.setAdapter(arrayAdapter);
        dWednesdayTimeSchedule.setOnItemClickListener((adapterView, view, i, l) -> {
            mViewModel.mSchedule.realmSet$WednesdayTimeCode((String)adapterView.getAdapter().getItem(i));
        });

        dThursdayTimeSchedule.setInputType(InputType.TYPE_NULL);
        dThursdayTimeSchedule.setAdapter(arrayAdapter);
        dThursdayTimeSchedule.setOnItemClickListener((adapterView, view, i, l) -> {
            mViewModel.mSchedule.realmSet$ThursdayTimeCode((String)adapterView.getAdapter().getItem(i));
        });

        dFridayTimeSchedule.setInputType(InputType.TYPE_NULL);
        dFridayTimeSchedule.setAdapter(arrayAdapter);
        dFridayTimeSchedule.setOnItemClickListener((adapterView, view, i, l) -> {
            mViewModel.mSchedule.realmSet$FridayTimeCode((String)adapterView.getAdapter().getItem(i));
        });

        dSaturdayTimeSchedule.setInputType(InputType.TYPE_NULL);
        dSaturdayTimeSchedule.setAdapter(arrayAdapter);
        dSaturdayTimeSchedule.setOnItemClickListener((adapterView, view, i, l) -> {
            mViewModel.mSchedule.realmSet$SaturdayTimeCode((String)adapterView.getAdapter().getItem(i));
        });

        dSundayTimeSchedule.setInputType(InputType.TYPE_NULL);
        dSundayTimeSchedule.setAdapter(arrayAdapter);
        dSundayTimeSchedule.setOnItemClickListener((adapterView, view, i, l) -> {
            mViewModel.mSchedule.realmSet$SundayTimeCode((String)adapterView.getAdapter().getItem(i));
        });

        // Shown and dismissed only around gallery enrollment in onActivityResult.
        mFacialEnrollmentProgress = new ProgressDialog(getContext());
        mFacialEnrollmentProgress.setTitle("Facial Enrollment");
        mFacialEnrollmentProgress.setMessage("Creating Facial Template");

        return mView;
    }

    /**
     * Unbinds the views and disposes the click subscription. Clearing mDisposables makes a later
     * pass skip the dispose.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if(mUnbinder != null)
            mUnbinder.unbind();

        if(mDisposables != null && !mDisposables.isDisposed()){
            mDisposables.dispose();
            mDisposables = null;
        }
    }

    /**
     * Opens a sheet of message channels and sends the message to the number over the chosen one.
     * Whatever type the sheet reports, the fragment then navigates back.
     */
    private void notifyRegular(String message, String number){

        // Without a live activity there is no context to send with, so nothing happens.
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }

        // The application context is taken now and given to the AppData senders, so they do not
        // depend on the activity when the sheet calls back.
        final Context context = getActivity().getApplicationContext();

        ActionDialogHelper.showMessageTypeActionSheet(getModuleFragmentManager(), (messageType) -> {
            switch (messageType) {
                case MessageTypeActionSheetListener.MESSAGE_TYPE_WHATSAPP:
                    AppData.getInstance().sendWhatsApp(message, number, context);
                    break;
                case MessageTypeActionSheetListener.MESSAGE_TYPE_TEXTMESSAGE:
                    AppData.getInstance().sendTextMessage(message, number, context);
                    break;
                // Share opens a plain-text ACTION_SEND chooser carrying only the message; the
                // number is not passed.
                case MessageTypeActionSheetListener.MESSAGE_TYPE_SHARE:
                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent.putExtra(Intent.EXTRA_TEXT, message);
                    sendIntent.setType("text/plain");
                    getActivity().startActivity(Intent.createChooser(sendIntent, getResources().getString(R.string.notify_regular)));
                    break;
                case MessageTypeActionSheetListener.MESSAGE_TYPE_TELEGRAM:
                    AppData.getInstance().sendTelegram(message, number, context);
                    break;
                case MessageTypeActionSheetListener.MESSAGE_TYPE_WHATSAPP_BUSINESS:
                    AppData.getInstance().sendWhatsAppBusiness(message, number, context);
                    break;
            }

            navigateBack();
        });
    }

    /**
     * Builds the repeat summary from the checkboxes in Monday-to-Sunday order, for example "Mon,
     * Wed, Fri".
     */
    private void ScheduleRepeatText(){
        ArrayList<String> selected = new ArrayList<>();

        if(ScheduleMonday.isChecked()){
            selected.add("Mon");
        }
        if(ScheduleTuesday.isChecked()){
            selected.add("Tue");
        }
        if(ScheduleWednesday.isChecked()){
            selected.add("Wed");
        }
        if(ScheduleThursday.isChecked()){
            selected.add("Thu");
        }
        if(ScheduleFriday.isChecked()){
            selected.add("Fri");
        }
        if(ScheduleSaturday.isChecked()){
            selected.add("Sat");
        }
        if(ScheduleSunday.isChecked()){
            selected.add("Sun");
        }

        // With no day checked, the summary shows the never string. Passing false to setText keeps
        // the dropdown from filtering.
        if(selected.size() > 0) {
            dVisitorRepeat.setText(TextUtils.join(", ", selected), false);
        } else {
            dVisitorRepeat.setText(getResources().getString(R.string.never), false);
        }
    }

    /**
     * Always returns true, so the back press is consumed here. With unsaved changes, a dialog
     * offers Save, which runs submit(), or Continue, which navigates back without saving.
     */
    @Override
    public boolean onBackPressed() {
        if(mViewModel != null && mViewModel.isScheduleModified()){
            DialogHelper.showAlertDialog(getContext(),
                    "",
                    getResources().getString(R.string.save_changes_before_back),
                    new DialogHelper.DialogButton("Save", (dialog, which) -> {
                        submit();
                    }),
                    new DialogHelper.DialogButton("Continue", (dialog, which) -> {
                        navigateBack();
                    }));
        }else {
            navigateBack();
        }

        return true;
    }

    /**
     * Handles two request codes: 20001, whose data the enrollment SDK turns into an image URI, and
     * the gallery pick, whose image the SDK enrolls asynchronously. In both cases a usable image
     * reaches the view model as a file path plus its URI. Any exception is logged to Crashlytics
     * instead of propagating.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        try {
            AccessControlApplication.getAppContext().getContentResolver();

            switch (requestCode) {
                case 20001:
                    // Requires data, RESULT_OK and facial enrollment enabled; any other result is
                    // ignored.
                    if (data != null && resultCode == Activity.RESULT_OK && AppData.getInstance().getMobileAppFacialEnrol()) {
                        OpenItemFacialEnrollmentSDK.ActivityResult result = OpenItemFacialEnrollmentSDK.getActivityResult(data);

                        if (result != null && result.getImageURI() != null) {
                            Log.d(TAG, "Image URL: " + result.getImageURI().getPath());
                            Uri uri = result.getImageURI();
                            String imagePath = uri.getPath();
                            Log.d(TAG, "Image Path: " + imagePath);

                            if (mViewModel != null) {
                                mViewModel.onVisitorFacialImage(imagePath, uri);
                            }
                        }
                    }
                    break;
                case AppData.RESULT_CODE_IMAGE_SELECTION:
                    if (data != null && AppData.getInstance().getMobileAppFacialEnrol() && resultCode == Activity.RESULT_OK) {

                        // The progress opens before the SDK call and is closed by onSuccess or
                        // onError.
                        mFacialEnrollmentProgress.show();

                        Uri selectedImage = data.getData();

                        if (selectedImage != null) {
                            /*
                             * The user has successfully picked an image
                             * Facial Enrollment SDK will provide back file path to the picked image
                             *
                             */
                            Log.d(TAG, "Image URL: " + selectedImage.getPath());
                            // Enroll returns a Single. subscribeWith starts it, and the observer
                            // receives either an enrollment result or an error.
                            OpenItemFacialEnrollmentSDK.Enroll(getContext(), selectedImage).subscribeWith(new DisposableSingleObserver<FacialEnrollmentResult>() {
                                @Override
                                public void onSuccess(FacialEnrollmentResult result) {
                                    mFacialEnrollmentProgress.dismiss();

                                    // A successful Single can still carry an enrollment error,
                                    // which is shown as a toast. Only a result with no error and a
                                    // URI is passed on.
                                    if (result.getError() == null) {
                                        if (result.getUri() != null) {

                                            Uri uri = result.getUri();
                                            String imagePath = result.getUri().getPath();

                                            Log.d(TAG, "ImagePath: " + imagePath);

                                            if (mViewModel != null)
                                                mViewModel.onVisitorFacialImage(imagePath, uri);
                                        }
                                    } else {
                                        Log.d(TAG, "Facial Enrollment Exception: " + result.getError().getMessage());
                                        Toast.makeText(getContext(), "" + result.getError().getMessage(), Toast.LENGTH_LONG).show();
                                    }
                                }

                                // Errors from the Single are only logged, after the progress
                                // closes.
                                @Override
                                public void onError(Throwable e) {
                                    Log.d(TAG, "Exception: " + e.toString());
                                    mFacialEnrollmentProgress.dismiss();
                                }
                            });
                        }
                    }
                    break;
            }
        } catch (Exception e) {
            Crashlytics.getInstance().log("[AddVisitorFragment][onActivityResult] Exception Processing Results");
            Crashlytics.getInstance().recordException(e);
        }
    }

}
