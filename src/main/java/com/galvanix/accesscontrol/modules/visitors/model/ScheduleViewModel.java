/*
 * Holds the schedule editor's state. init reads the visitor from Realm, fills in default dates and
 * day codes, and records a signature string of the editable fields. The on…Change/Selected methods
 * change mSchedule and post the new value to LiveData the screen observes. isValid and
 * saveSchedule are separate calls, and saveSchedule does not check validity itself. Server calls
 * go through call(), which turns every result into either a done callback or a Throwable event.
 * After a save the signature is taken again, so isScheduleModified is false until the next edit.
 * onCleared disposes pending calls.
 */
package com.galvanix.accesscontrol.modules.visitors.model;

import android.app.Application;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Pair;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.galvanix.accesscontrol.R;
import com.galvanix.accesscontrol.config.AppData;
import com.galvanix.accesscontrol.utils.Event;
import com.galvanix.accesscontrol.utils.ImageHelper;
import com.galvanix.openitemsdk.helpers.DateHelper;
import com.galvanix.openitemsdk.helpers.StringHelper;
import com.galvanix.openitemsdk.helpers.http.HttpResponseResult;
import com.galvanix.openitemsdk.models.RegularVisitorContract;
import com.galvanix.openitemsdk.models.RegularVisitorScheduleContract;

import io.reactivex.Single;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableSingleObserver;
import io.realm.Realm;

import org.json.JSONObject;

import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.function.Consumer;

/**
 * The schedule editor's state: a detached copy of one regular and its schedule, edited here and
 * saved to or deleted on the server. One-shot results are wrapped in Event.
 */
public class ScheduleViewModel extends AndroidViewModel {
    /**
     * The order matches the 0–6 (Monday–Sunday) indices of timeCodes, days and setTimeCode, and
     * isValid maps them with Day.values()[i], so reordering the constants would put flags on the
     * wrong days.
     */
    public enum Day {MON, TUE, WED, THUR, FRI, SAT, SUN}

    /**
     * Time code for a day with no visit. isValid compares it ignoring case.
     */
    private static final String DISABLED = "Disabled";
    /**
     * 86,400,000 milliseconds.
     */
    private static final long DAY_MS = 24L * 60 * 60 * 1000;

    /**
     * Replaced in init by a detached copy. Until then it is an empty instance.
     */
    public RegularVisitorContract mVisitor = new RegularVisitorContract();
    /**
     * Replaced by the visitor's own schedule when it has one. Otherwise this blank one is filled
     * with today's dates in init.
     */
    public RegularVisitorScheduleContract mSchedule = new RegularVisitorScheduleContract();
    public String[] mAmenities = VisitorsRepository.ScheduleOptions("Amenities");
    public String[] mVehicleMake = VisitorsRepository.ScheduleOptions("VehicleMakes");
    /**
     * The per-day time choices: "Disabled" (no visit that day) and the estate's time codes.
     */
    public String[] mAdvancedScheduleTimes;
    /**
     * When false, saveSchedule skips the server and goes straight to the notification step with
     * the schedule's existing Comments.
     */
    public boolean requiresServiceCallForNotify = true;

    /**
     * Signature at the last load or save. It stays "" before init, so isScheduleModified is true
     * until then.
     */
    private String mSaved = "";
    /**
     * Set by isAdvancedSchedule. When true, isValid rebuilds the day flags from the time codes.
     */
    private boolean mAdvanced;
    /**
     * mFacialImagePath enters the signature and mFacialImage is what gets sent. A successful save
     * clears both.
     */
    private String mFacialImagePath;
    private String mFacialImage;
    private final CompositeDisposable mDisposable = new CompositeDisposable();

    private final MutableLiveData<String> mOnVisitorName = new MutableLiveData<>();
    private final MutableLiveData<Date> mOnStartDate = new MutableLiveData<>();
    private final MutableLiveData<Date> mOnEndDate = new MutableLiveData<>();
    private final MutableLiveData<Boolean> mOnAfterHours = new MutableLiveData<>();
    private final MutableLiveData<Event<Throwable>> mOnDelete = new MutableLiveData<>();
    private final MutableLiveData<Event<String>> mOnFinish = new MutableLiveData<>();
    private final MutableLiveData<Event<String>> mOnAmenity = new MutableLiveData<>();
    private final MutableLiveData<Event<String>> mOnPurpose = new MutableLiveData<>();
    private final MutableLiveData<Event<String>> mOnVehicleMake = new MutableLiveData<>();
    private final MutableLiveData<Event<Pair<String, String>>> mOnSaveSchedule = new MutableLiveData<>();
    private final MutableLiveData<Event<Long>> mOnMaxDays = new MutableLiveData<>();
    private final MutableLiveData<Event<Date>> mOnRepeatDate = new MutableLiveData<>();
    private final MutableLiveData<Event<String>> mOnAlert = new MutableLiveData<>();
    private final MutableLiveData<Event<Throwable>> mOnInvalidFacialImage = new MutableLiveData<>();
    private final MutableLiveData<Event<Throwable>> mOnException = new MutableLiveData<>();
    private final MutableLiveData<Event<Boolean>> mOnAdvanced = new MutableLiveData<>();
    private final MutableLiveData<Event<RegularVisitorScheduleContract>> mOnScheduleInit = new MutableLiveData<>();
    private final MutableLiveData<Event<Pair<Day, Boolean>>> mOnRepeat = new MutableLiveData<>();
    private final MutableLiveData<Event<String>> mOnFacialImage = new MutableLiveData<>();

    public ScheduleViewModel(Application application) {
        super(application);
        // With two codes c1 and c2 the array becomes {Disabled, c1, c2}, so index 0 is always the
        // no-visit choice.
        String[] codes = VisitorsRepository.ScheduleOptions("TimeCodes");
        mAdvancedScheduleTimes = new String[codes.length + 1];
        mAdvancedScheduleTimes[0] = DISABLED;
        System.arraycopy(codes, 0, mAdvancedScheduleTimes, 1, codes.length);
    }

    /**
     * Loads the visitor and its schedule (a schedule of today only when it has none); the screen
     * is left when the visitor is no longer stored.
     */
    public void init(String guid) {
        // The finally block closes the instance even on the early return.
        Realm realm = Realm.getDefaultInstance();
        try {
            RegularVisitorContract visitor = realm.where(RegularVisitorContract.class).equalTo("VisitorGuid", guid).findFirst();
            if (visitor == null) {
                // The exception event is posted before the finish event, so the screen can show
                // the message before leaving.
                mOnException.setValue(new Event<>(new Exception("This regular is no longer listed.")));
                onFinish("");
                return;
            }
            // copyFromRealm returns an unmanaged object, so edits here need no transaction and the
            // stored data stays unchanged until the server save succeeds.
            mVisitor = realm.copyFromRealm(visitor);
        } finally {
            realm.close();
        }
        if (mVisitor.VisitorSchedule != null) mSchedule = mVisitor.VisitorSchedule;
        RegularVisitorScheduleContract s = mSchedule;
        Date today = new Date();
        // Only missing dates are filled in. Both defaults come from the same day, so for a new
        // schedule isValid's day span is 0.
        if (s.StartDate == null) s.StartDate = DateHelper.setTimeToMidnight(today);
        if (s.EndDate == null) s.EndDate = DateHelper.setTimeToJustBeforeMidnight(s.StartDate);
        String[] codes = timeCodes();
        // Blank codes become Disabled before the signature is taken, so this normalisation does
        // not count as a modification.
        for (int i = 0; i < codes.length; i++) if (StringHelper.isNullOrEmpty(codes[i])) setTimeCode(i, DISABLED);
        // Taken after all defaults, so a screen left untouched reports no change.
        mSaved = signature();

        mOnVisitorName.setValue(mVisitor.VisitorName);
        mOnStartDate.setValue(s.StartDate);
        mOnEndDate.setValue(s.EndDate);
        mOnAfterHours.setValue(s.AfterHours);
        // Only the first entry of a comma list is announced; for example, "Pool,Gym" posts "Pool".
        if (!StringHelper.isNullOrEmpty(s.Amenities)) mOnAmenity.setValue(new Event<>(s.Amenities.split(",")[0]));
        if (!StringHelper.isNullOrEmpty(s.Purposes)) mOnPurpose.setValue(new Event<>(s.Purposes.split(",")[0]));
        if (!StringHelper.isNullOrEmpty(s.VehicleMake)) mOnVehicleMake.setValue(new Event<>(s.VehicleMake));
        mOnScheduleInit.setValue(new Event<>(s));
    }

    private String[] timeCodes() {
        RegularVisitorScheduleContract s = mSchedule;
        return new String[]{s.MondayTimeCode, s.TuesdayTimeCode, s.WednesdayTimeCode, s.ThursdayTimeCode, s.FridayTimeCode, s.SaturdayTimeCode, s.SundayTimeCode};
    }

    private void setTimeCode(int day, String code) {
        switch (day) {
            case 0: mSchedule.MondayTimeCode = code; break;
            case 1: mSchedule.TuesdayTimeCode = code; break;
            case 2: mSchedule.WednesdayTimeCode = code; break;
            case 3: mSchedule.ThursdayTimeCode = code; break;
            case 4: mSchedule.FridayTimeCode = code; break;
            case 5: mSchedule.SaturdayTimeCode = code; break;
            // The default branch takes index 6 and any other value outside 0–5.
            default: mSchedule.SundayTimeCode = code; break;
        }
    }

    private boolean[] days() {
        RegularVisitorScheduleContract s = mSchedule;
        return new boolean[]{s.Monday, s.Tuesday, s.Wednesday, s.Thursday, s.Friday, s.Saturday, s.Sunday};
    }

    /**
     * Fields are joined with "|": dates through toString, day flags as "[true, false, …]", and
     * codes comma-joined, with null appearing as "null". Comments and Purposes are not included,
     * so changing them does not mark the schedule modified, while picking a photo does.
     */
    private String signature() {
        RegularVisitorScheduleContract s = mSchedule;
        return TextUtils.join("|", new Object[]{s.StartDate, s.EndDate, s.AfterHours, Arrays.toString(days()),
                TextUtils.join(",", timeCodes()), s.Amenities, s.VehicleMake, s.VehicleRegNo, s.Biometric, mFacialImagePath});
    }

    public boolean isScheduleModified() {
        return !signature().equals(mSaved);
    }

    /**
     * In the advanced schedule a day is visited when it has a time code.
     */
    public void isAdvancedSchedule(boolean advanced) {
        // Only the flag is stored here. The day flags are recomputed in isValid.
        mAdvanced = advanced;
        mOnAdvanced.setValue(new Event<>(advanced));
    }

    /**
     * The dates must be in order and span at most the estate's maximum; a repeating schedule
     * must end on a later day than it starts. Each failure is reported through its event.
     */
    public boolean isValid() {
        if (mAdvanced) {
            String[] codes = timeCodes();
            // A day is on unless its code is Disabled. Each day also posts an mOnRepeat event, so
            // the screen's toggles follow the codes.
            for (int i = 0; i < codes.length; i++) onRepeatChange(Day.values()[i], !DISABLED.equalsIgnoreCase(codes[i]));
        }
        Date start = mSchedule.StartDate, end = mSchedule.EndDate;
        if (end.before(start)) {
            mOnException.setValue(new Event<>(new Exception("The end date must not be before the start date.")));
            return false;
        }
        // The span is measured between midnights and rounded, so a 23- or 25-hour day around a
        // clock change still counts as one day. For example, a start on Monday at 09:00 and an end
        // on Wednesday at 17:00 give 2.
        long days = Math.round((DateHelper.setTimeToMidnight(end).getTime() - DateHelper.setTimeToMidnight(start).getTime()) / (double) DAY_MS);
        // A span equal to the maximum passes; only a larger one fails.
        if (days > AppData.getInstance().getMobileAppRegularsMaxDurationDays()) {
            mOnMaxDays.setValue(new Event<>(days));
            return false;
        }
        // A same-day repeating schedule fails; for example, start and end both today with Monday
        // set.
        if (repeats() && days == 0) {
            mOnRepeatDate.setValue(new Event<>(end));
            return false;
        }
        return true;
    }

    private boolean repeats() {
        for (boolean day : days()) if (day) return true;
        return false;
    }

    /**
     * Sends the schedule, unless only a notification is wanted; then offers to notify the
     * visitor with the server's message for them.
     */
    public void saveSchedule() {
        // The dates are not checked here, so the screen is expected to call isValid first.
        if (!requiresServiceCallForNotify) {
            notifyOrFinish(mSchedule.Comments);
            return;
        }
        RegularVisitorScheduleContract s = mSchedule;
        Context context = getApplication();
        HashMap<String, Object> args = new HashMap<>();
        // Some keys come from string resources, so their text is whatever those resources hold.
        args.put("VisitorScheduleGuid", s.VisitorScheduleGuid);
        args.put("Repeat", repeats());
        args.put(context.getString(R.string.after_hours), s.AfterHours);
        args.put(context.getString(R.string.startdate), s.StartDate);
        args.put(context.getString(R.string.enddate), s.EndDate);
        int[] names = {R.string.monday, R.string.tuesday, R.string.wednesday, R.string.thursday, R.string.friday, R.string.saturday, R.string.sunday};
        for (int i = 0; i < names.length; i++) {
            // days() and timeCodes() are rebuilt on each pass. They are only read.
            args.put(context.getString(names[i]), days()[i]);
            args.put(context.getString(names[i]) + "_TimeCode", timeCodes()[i]);
        }
        args.put("Amenities", s.Amenities);
        args.put("VehicleMake", s.VehicleMake);
        args.put("VehicleRegNo", s.VehicleRegNo);
        args.put("Biometric", s.Biometric);
        // Sent only when a new photo has been picked since the last successful save.
        if (mFacialImage != null) args.put("FacialImage", mFacialImage);
        call(VisitorsRepository.ModifyVisitorSchedule(mVisitor.PersonIdentifier, args), mOnException, answer -> {
            mFacialImagePath = null;
            mFacialImage = null;
            // The state just saved becomes the new baseline, and the photo is cleared so it is not
            // sent again.
            mSaved = signature();
            // The server's Comments are preferred, with the schedule's own Comments as the
            // fallback.
            notifyOrFinish(answer.optString("Comments", s.Comments));
        });
    }

    private void notifyOrFinish(String message) {
        // With no message or no number the screen simply finishes. Otherwise it receives the
        // message and number to offer a notification.
        if (StringHelper.isNullOrEmpty(message) || StringHelper.isNullOrEmpty(mVisitor.ContactNumber)) {
            onFinish("");
        } else {
            mOnSaveSchedule.setValue(new Event<>(new Pair<>(message, mVisitor.ContactNumber)));
        }
    }

    public void onDeleteSchedule() {
        // Success finishes the screen, and failures arrive on onDelete.
        call(VisitorsRepository.RegularScheduleRemove(mSchedule.VisitorScheduleGuid), mOnDelete, answer -> onFinish(""));
    }

    /**
     * Runs a server call: a ReturnCode 200 answer goes to done, anything else to failed.
     */
    private void call(Single<HttpResponseResult> request, MutableLiveData<Event<Throwable>> failed, Consumer<JSONObject> done) {
        mDisposable.add(request.subscribeWith(new DisposableSingleObserver<HttpResponseResult>() {
            @Override
            public void onSuccess(HttpResponseResult result) {
                String error = VisitorsRepository.ErrorMessage(result);
                if (error == null) done.accept(result.JSONObjectResult);
                else failed.setValue(new Event<>(new Exception(error)));
            }

            @Override
            public void onError(Throwable e) {
                // The exception itself is dropped, and the generic message from ErrorMessage(null)
                // is used instead.
                failed.setValue(new Event<>(new Exception(VisitorsRepository.ErrorMessage(null))));
            }
        }));
    }

    public void onFinish(String message) {
        mOnFinish.setValue(new Event<>(message));
    }

    public void onStartDateChange(Date date) {
        mSchedule.StartDate = date;
        mOnStartDate.setValue(date);
    }

    public void onEndDateChange(Date date) {
        mSchedule.EndDate = date;
        mOnEndDate.setValue(date);
    }

    public void onAfterHoursChanged(boolean afterHours) {
        mSchedule.AfterHours = afterHours;
        mOnAfterHours.setValue(afterHours);
    }

    public void onAmenitySelected(String amenity) {
        mSchedule.Amenities = amenity;
        mOnAmenity.setValue(new Event<>(amenity));
    }

    public void onVehicleMakeSelected(String make) {
        mSchedule.VehicleMake = make;
        mOnVehicleMake.setValue(new Event<>(make));
    }

    /**
     * The registration typed with the vehicle make; an empty field leaves a schedule without one
     * unchanged.
     */
    public void onVehicleRegNoChanged(String regNo) {
        // A stored null is compared as "". For example, null against "" leaves the field null and
        // the signature unchanged. regNo must not be null.
        if (!regNo.equals(StringHelper.isNullOrEmpty(mSchedule.VehicleRegNo) ? "" : mSchedule.VehicleRegNo))
            mSchedule.VehicleRegNo = regNo;
    }

    public void onRepeatChange(Day day, boolean on) {
        RegularVisitorScheduleContract s = mSchedule;
        switch (day) {
            case MON: s.Monday = on; break;
            case TUE: s.Tuesday = on; break;
            case WED: s.Wednesday = on; break;
            case THUR: s.Thursday = on; break;
            case FRI: s.Friday = on; break;
            case SAT: s.Saturday = on; break;
            case SUN: s.Sunday = on; break;
        }
        // Posts even when the flag did not change.
        mOnRepeat.setValue(new Event<>(new Pair<>(day, on)));
    }

    /**
     * An enrolled face to send with the schedule; a file that is no readable image is refused.
     */
    public void onVisitorFacialImage(String path, Uri uri) {
        // An empty result means the image could not be read. In that case the previously picked
        // image, if any, is kept.
        String image = ImageHelper.convertToBase64(path, 1024);
        if (image.isEmpty()) {
            mOnInvalidFacialImage.setValue(new Event<>(new Exception("The facial image could not be read. Please try another photo.")));
            return;
        }
        // Storing the path changes the signature, so the schedule now reports a modification.
        mFacialImagePath = path;
        mFacialImage = image;
        mOnFacialImage.setValue(new Event<>(path));
    }

    public String getFacialImagePath() {
        return mFacialImagePath;
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        mDisposable.dispose();
    }

    /**
     * Read-only views of the LiveData fields. Each shares its name with the mutator that feeds it
     * and differs only by having no parameters.
     */
    public LiveData<String> onVisitorNameChange() { return mOnVisitorName; }
    public LiveData<Date> onStartDateChange() { return mOnStartDate; }
    public LiveData<Date> onEndDateChange() { return mOnEndDate; }
    public LiveData<Boolean> onAfterHoursChanged() { return mOnAfterHours; }
    public LiveData<Event<Throwable>> onDelete() { return mOnDelete; }
    public LiveData<Event<String>> onFinish() { return mOnFinish; }
    public LiveData<Event<String>> onAmenitySelected() { return mOnAmenity; }
    public LiveData<Event<String>> onPurposeSelected() { return mOnPurpose; }
    public LiveData<Event<String>> onVehicleMakeSelected() { return mOnVehicleMake; }
    public LiveData<Event<Pair<String, String>>> onSaveSchedule() { return mOnSaveSchedule; }
    public LiveData<Event<Long>> onMaxDayValidation() { return mOnMaxDays; }
    public LiveData<Event<Date>> onRepeatDateValidation() { return mOnRepeatDate; }
    public LiveData<Event<String>> onAlert() { return mOnAlert; }
    public LiveData<Event<Throwable>> onInvalidFacialImageException() { return mOnInvalidFacialImage; }
    public LiveData<Event<Throwable>> onException() { return mOnException; }
    public LiveData<Event<Boolean>> onAdvancedDetails() { return mOnAdvanced; }
    public LiveData<Event<RegularVisitorScheduleContract>> onScheduleInit() { return mOnScheduleInit; }
    public LiveData<Event<Pair<Day, Boolean>>> onRepeatChange() { return mOnRepeat; }
    public LiveData<Event<String>> onVisitorFacialImage() { return mOnFacialImage; }
}
