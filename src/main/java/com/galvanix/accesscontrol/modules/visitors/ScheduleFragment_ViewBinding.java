/*
 * Binds the views of a schedule screen's layout into a ScheduleFragment's fields and wires five
 * click handlers, then undoes all of it in unbind. The constructor looks up each view by resource
 * id under the given source view and assigns it to the fragment. Butter Knife's required lookups
 * throw if a view is missing or of the wrong class. Views that get a click listener are also kept
 * in this object's own fields so their listeners can be removed later. unbind may run at most
 * once; it clears the fragment's fields, detaches every listener and drops the kept views.
 */
package com.galvanix.accesscontrol.modules.visitors;

import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.galvanix.accesscontrol.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class ScheduleFragment_ViewBinding implements Unbinder {
    /**
     * The fragment being bound; set to null by unbind, which is how a second unbind call is
     * detected.
     */
    private ScheduleFragment target;

    /**
     * These five fields hold only the views that received click listeners, so unbind can detach
     * them; views bound purely as fragment fields are not kept here.
     */
    private View startDateView;
    private View endDateView;
    private View backButton;
    private View shareButton;
    private View deleteButton;

    /**
     * source must be the inflated root that contains every id used below. Lookups run in order, so
     * the first missing or mistyped view throws and stops binding, with earlier fields on target
     * already assigned. The quoted description strings only name the field or method in that error
     * message.
     */
    public ScheduleFragment_ViewBinding(final ScheduleFragment target, View source) {
        this.target = target;

        target.tvVisitorName = Utils.findRequiredViewAsType(source, R.id.tvVisitorName, "field 'tvVisitorName'", TextView.class);
        target.lAnchor = Utils.findRequiredViewAsType(source, R.id.anchor, "field 'lAnchor'", CoordinatorLayout.class);
        // The start date view is looked up once as a plain View and then cast, because the same
        // view is both a fragment field and a click target; the description names both uses.
        View startDate = Utils.findRequiredView(source, R.id.etStartDate, "field 'etStartDate' and method 'onStartDate'");
        target.etStartDate = Utils.castView(startDate, R.id.etStartDate, "field 'etStartDate'", EditText.class);
        startDateView = startDate;
        // DebouncingOnClickListener drops clicks that arrive before it re-enables itself on a
        // later main-thread post, so a quick double tap does not call onStartDate twice.
        startDate.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                // The listener captures the final constructor parameter, not this.target, so it
                // keeps calling the fragment even after unbind nulls this.target; that is why
                // unbind must also remove the listener.
                target.onStartDate();
            }
        });
        // The same pattern as the start date: one lookup, a cast into etEndDate, the kept
        // reference, and a debounced call to onEndDate.
        View endDate = Utils.findRequiredView(source, R.id.etEndDate, "field 'etEndDate' and method 'onEndDate'");
        target.etEndDate = Utils.castView(endDate, R.id.etEndDate, "field 'etEndDate'", EditText.class);
        endDateView = endDate;
        endDate.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onEndDate();
            }
        });
        // From here the views are bound as fields only, with no listener. The class passed to each
        // lookup must match the layout's view; for example, ivVisitorFacialEnrollmentPhoto is
        // bound as a FrameLayout, not an ImageView.
        target.chkAfterHours = Utils.findRequiredViewAsType(source, R.id.chkAfterHours, "field 'chkAfterHours'", Switch.class);
        target.lSimpleSchedule = Utils.findRequiredViewAsType(source, R.id.lSimpleSchedule, "field 'lSimpleSchedule'", LinearLayout.class);
        target.lAdvancedSchedule = Utils.findRequiredViewAsType(source, R.id.lAdvancedSchedule, "field 'lAdvancedSchedule'", LinearLayout.class);
        target.ivUploadIndicator = Utils.findRequiredViewAsType(source, R.id.ivUploadIndicator, "field 'ivUploadIndicator'", ImageView.class);
        target.chkEnableBiometricAccess = Utils.findRequiredViewAsType(source, R.id.chkEnableBiometricAccess, "field 'chkEnableBiometricAccess'", Switch.class);
        target.lVisitVenues = Utils.findRequiredViewAsType(source, R.id.lVisitVenues, "field 'lVisitVenues'", LinearLayout.class);
        target.tvScheduleMaxDays = Utils.findRequiredViewAsType(source, R.id.tvScheduleMaxDays, "field 'tvScheduleMaxDays'", TextView.class);
        target.lVisitPurposes = Utils.findRequiredViewAsType(source, R.id.lVisitPurposes, "field 'lVisitPurposes'", LinearLayout.class);
        target.dVisitVenues = Utils.findRequiredViewAsType(source, R.id.dVisitVenues, "field 'dVisitVenues'", AutoCompleteTextView.class);
        target.dVisitPurposes = Utils.findRequiredViewAsType(source, R.id.dVisitPurposes, "field 'dVisitPurposes'", AutoCompleteTextView.class);
        target.lVehicleMake = Utils.findRequiredViewAsType(source, R.id.lVehicleMake, "field 'lVehicleMake'", LinearLayout.class);
        target.dVehicleMake = Utils.findRequiredViewAsType(source, R.id.dVehicleMake, "field 'dVehicleMake'", AutoCompleteTextView.class);
        target.lVehicleRegno = Utils.findRequiredViewAsType(source, R.id.lVehicleRegno, "field 'lVehicleRegno'", LinearLayout.class);
        target.dVehicleRegno = Utils.findRequiredViewAsType(source, R.id.dVehicleRegno, "field 'dVehicleRegno'", AutoCompleteTextView.class);
        // Each weekday from Monday through Sunday has its own AutoCompleteTextView, bound to a
        // field named for that day.
        target.dMondayTimeSchedule = Utils.findRequiredViewAsType(source, R.id.dMondayTimeSchedule, "field 'dMondayTimeSchedule'", AutoCompleteTextView.class);
        target.dTuesdayTimeSchedule = Utils.findRequiredViewAsType(source, R.id.dTuesdayTimeSchedule, "field 'dTuesdayTimeSchedule'", AutoCompleteTextView.class);
        target.dWednesdayTimeSchedule = Utils.findRequiredViewAsType(source, R.id.dWednesdayTimeSchedule, "field 'dWednesdayTimeSchedule'", AutoCompleteTextView.class);
        target.dThursdayTimeSchedule = Utils.findRequiredViewAsType(source, R.id.dThursdayTimeSchedule, "field 'dThursdayTimeSchedule'", AutoCompleteTextView.class);
        target.dFridayTimeSchedule = Utils.findRequiredViewAsType(source, R.id.dFridayTimeSchedule, "field 'dFridayTimeSchedule'", AutoCompleteTextView.class);
        target.dSaturdayTimeSchedule = Utils.findRequiredViewAsType(source, R.id.dSaturdayTimeSchedule, "field 'dSaturdayTimeSchedule'", AutoCompleteTextView.class);
        target.dSundayTimeSchedule = Utils.findRequiredViewAsType(source, R.id.dSundayTimeSchedule, "field 'dSundayTimeSchedule'", AutoCompleteTextView.class);
        target.lScheduleRepeat = Utils.findRequiredViewAsType(source, R.id.lScheduleRepeat, "field 'lScheduleRepeat'", LinearLayout.class);
        target.dVisitorRepeat = Utils.findRequiredViewAsType(source, R.id.dVisitorRepeat, "field 'dVisitorRepeat'", AutoCompleteTextView.class);
        target.chkAdvancedSchedule = Utils.findRequiredViewAsType(source, R.id.chkAdvancedSchedule, "field 'chkAdvancedSchedule'", Switch.class);
        target.swAdvancedSchedule = Utils.findRequiredViewAsType(source, R.id.swAdvancedSchedule, "field 'swAdvancedSchedule'", ConstraintLayout.class);
        target.ivVisitorFacialEnrollmentPhoto = Utils.findRequiredViewAsType(source, R.id.ivVisitorFacialEnrollmentPhoto, "field 'ivVisitorFacialEnrollmentPhoto'", FrameLayout.class);
        target.ivVisitorFacialPhoto = Utils.findRequiredViewAsType(source, R.id.ivVisitorFacialPhoto, "field 'ivVisitorFacialPhoto'", CircleImageView.class);
        target.btnSubmitRequest = Utils.findRequiredViewAsType(source, R.id.btnSubmitRequest, "field 'btnSubmitRequest'", Button.class);
        // The back, share and delete buttons are bound only for their click methods. No fragment
        // field receives them, so the references kept here are the only ones unbind can use.
        View back = Utils.findRequiredView(source, R.id.btnBack, "method 'onBack'");
        backButton = back;
        back.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onBack();
            }
        });
        View share = Utils.findRequiredView(source, R.id.btnShare, "method 'onShare'");
        shareButton = share;
        share.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onShare();
            }
        });
        View delete = Utils.findRequiredView(source, R.id.btnScheduleDelete, "method 'onDelete'");
        deleteButton = delete;
        delete.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onDelete();
            }
        });
    }

    @Override
    public void unbind() {
        // The target is copied to a local and checked first, so a second call throws "Bindings
        // already cleared." instead of failing later on a null view field.
        ScheduleFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Clearing this.target before nulling the fields marks this binding as spent, which the
        // check above relies on.
        this.target = null;

        // Every field the constructor assigned on the fragment is nulled, so the fragment keeps no
        // view references after unbinding. A binding added to the constructor needs a matching
        // line here.
        target.tvVisitorName = null;
        target.lAnchor = null;
        target.etStartDate = null;
        target.etEndDate = null;
        target.chkAfterHours = null;
        target.lSimpleSchedule = null;
        target.lAdvancedSchedule = null;
        target.ivUploadIndicator = null;
        target.chkEnableBiometricAccess = null;
        target.lVisitVenues = null;
        target.tvScheduleMaxDays = null;
        target.lVisitPurposes = null;
        target.dVisitVenues = null;
        target.dVisitPurposes = null;
        target.lVehicleMake = null;
        target.dVehicleMake = null;
        target.lVehicleRegno = null;
        target.dVehicleRegno = null;
        target.dMondayTimeSchedule = null;
        target.dTuesdayTimeSchedule = null;
        target.dWednesdayTimeSchedule = null;
        target.dThursdayTimeSchedule = null;
        target.dFridayTimeSchedule = null;
        target.dSaturdayTimeSchedule = null;
        target.dSundayTimeSchedule = null;
        target.lScheduleRepeat = null;
        target.dVisitorRepeat = null;
        target.chkAdvancedSchedule = null;
        target.swAdvancedSchedule = null;
        target.ivVisitorFacialEnrollmentPhoto = null;
        target.ivVisitorFacialPhoto = null;
        target.btnSubmitRequest = null;

        // Each listener holds the fragment through its captured target, so leaving it attached
        // would keep calling fragment methods after unbind. These views cannot be null here, since
        // a failed lookup would have aborted the constructor.
        startDateView.setOnClickListener(null);
        startDateView = null;
        endDateView.setOnClickListener(null);
        endDateView = null;
        backButton.setOnClickListener(null);
        backButton = null;
        shareButton.setOnClickListener(null);
        shareButton = null;
        deleteButton.setOnClickListener(null);
        deleteButton = null;
    }
}
