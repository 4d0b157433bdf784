/*
 * Turns a regular visitor's stored weekly schedule into a single line of display text.
 * getVisitorSchedule reads the seven day flags and the start and end dates from the visitor's
 * schedule object. It calls getFriendlyDate to render each date relative to the device's current
 * day. The summary phrases and the relative-date words come from string resources of the passed
 * Context.
 */
package com.galvanix.accesscontrol.modules.visitors.utils;

import android.content.Context;

import com.galvanix.accesscontrol.R;
import com.galvanix.openitemsdk.helpers.DateHelper;
import com.galvanix.openitemsdk.models.RegularVisitorContract;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class VisitorHelper {
    /**
     * Returned instead of a schedule when the visitor or its schedule is null; unlike the other
     * texts it is a plain literal, not a string resource.
     */
    public static final String VISITOR_NOT_ACTIVE = "Not Active";

    /**
     * Builds a readable schedule: the active days (or a summary phrase), the start date label, and
     * "until" plus the end date when it is a different day; Never when no day is set. Returns
     * VISITOR_NOT_ACTIVE when the visitor or schedule is null.
     */
    public static String getVisitorSchedule(Context context, RegularVisitorContract visitor) {
        if (visitor != null && visitor.realmGet$VisitorSchedule() != null) {
            // Mon is added without a leading space and each later day adds its own, so Monday plus
            // Wednesday gives "Mon Wed"; when Monday is off the text starts with a space, as in "
            // Tue Thu", and none of the summary phrases below can match.
            String schedule = "";
            if (visitor.realmGet$VisitorSchedule().realmGet$Monday()) {
                schedule = schedule + "Mon";
            }

            if (visitor.realmGet$VisitorSchedule().realmGet$Tuesday()) {
                schedule = schedule + " Tue";
            }

            if (visitor.realmGet$VisitorSchedule().realmGet$Wednesday()) {
                schedule = schedule + " Wed";
            }

            if (visitor.realmGet$VisitorSchedule().realmGet$Thursday()) {
                schedule = schedule + " Thu";
            }

            if (visitor.realmGet$VisitorSchedule().realmGet$Friday()) {
                schedule = schedule + " Fri";
            }

            if (visitor.realmGet$VisitorSchedule().realmGet$Saturday()) {
                schedule = schedule + " Sat";
            }

            if (visitor.realmGet$VisitorSchedule().realmGet$Sunday()) {
                schedule = schedule + " Sun";
            } else if (schedule.equals("Mon Tue Wed Thu Fri")) {
                schedule = context.getResources().getString(R.string.weekdays);
            }

            // These checks compare against the day-name text: all seven days give the everyday
            // phrase, and Monday to Saturday without Sunday gives the every-except-Sunday phrase.
            if (schedule.equals("Mon Tue Wed Thu Fri Sat Sun")) {
                schedule = context.getResources().getString(R.string.everyday);
            }

            if (schedule.equals("Mon Tue Wed Thu Fri Sat")) {
                schedule = context.getResources().getString(R.string.every_exepct_sunday);
            }

            // No day flag is set, so the dates are not shown at all.
            if (schedule.isEmpty()) {
                return context.getResources().getString(R.string.never);
            }

            // getFriendlyDate gives "" for past dates, which leaves just the joining space.
            schedule = schedule + " " + getFriendlyDate(context, visitor.realmGet$VisitorSchedule().realmGet$StartDate());
            // Both dates go through DateHelper.setTimeToMidnight first because Date.equals
            // compares exact milliseconds; a schedule that starts and ends on the same day shows
            // only the start label.
            Date startDate = DateHelper.setTimeToMidnight(visitor.realmGet$VisitorSchedule().realmGet$StartDate());
            Date endDate = DateHelper.setTimeToMidnight(visitor.realmGet$VisitorSchedule().realmGet$EndDate());
            if (!startDate.equals(endDate)) {
                String endDateText = getFriendlyDate(context, visitor.realmGet$VisitorSchedule().realmGet$EndDate());
                // An end date in the past yields an empty label, so the until part is dropped.
                // Example: Mon and Wed, starting today and ending three days ahead, gives "Mon
                // Wed", the today word, the until word and the end date as dd/MM/yyyy.
                if (!endDateText.isEmpty()) {
                    schedule = schedule + " " + context.getResources().getString(R.string.until) + " " + endDateText;
                }
            }

            return schedule;
        } else {
            return VISITOR_NOT_ACTIVE;
        }
    }

    /**
     * Labels a date against the device's current day: empty for any earlier day, the today or
     * tomorrow resource for those days, otherwise the date formatted as dd/MM/yyyy with the
     * default locale.
     */
    private static String getFriendlyDate(Context context, Date dateParameter) {
        Calendar calendar = Calendar.getInstance();
        Date date = DateHelper.setTimeToMidnight(dateParameter);
        Date helperTodayMidnight = DateHelper.setTimeToMidnight(calendar.getTime());
        if (date.before(helperTodayMidnight)) {
            return "";
        } else if (date.equals(helperTodayMidnight)) {
            return context.getResources().getString(R.string.today_string);
        } else {
            // The calendar is reset to today's midnight before each add, so tomorrow and yesterday
            // are each one day from today rather than from each other.
            calendar.setTime(helperTodayMidnight);
            calendar.add(Calendar.DATE, 1);
            Date helperTomorrowMidnight = DateHelper.setTimeToMidnight(calendar.getTime());
            calendar.setTime(helperTodayMidnight);
            calendar.add(Calendar.DATE, -1);
            Date helperYesterdayMidnight = DateHelper.setTimeToMidnight(calendar.getTime());
            if (date.equals(helperTomorrowMidnight)) {
                return context.getResources().getString(R.string.tomorrow_string);
            } else if (date.equals(helperYesterdayMidnight)) {
                return context.getResources().getString(R.string.yesterday_string);
            } else {
                SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");
                return formatter.format(date);
            }
        }
    }
}
