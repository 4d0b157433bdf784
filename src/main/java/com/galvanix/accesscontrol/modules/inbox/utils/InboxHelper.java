package com.galvanix.accesscontrol.modules.inbox.utils;

import android.text.format.DateUtils;

import com.galvanix.openitemsdk.helpers.DateHelper;
import com.galvanix.openitemsdk.helpers.communication.InboxMessage;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date texts and the CSV row of the inbox.
 */
public class InboxHelper {

    private static final String CSV_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

    /**
     * The date of a row in the list: the time for today's messages, "Yesterday", the day and
     * month within this year, and the full date before that. No date gives "".
     */
    public static String dateFriendly(Date date) {
        if (date == null)
            return "";

        if (DateUtils.isToday(date.getTime()))
            return new SimpleDateFormat("HH:mm", Locale.getDefault()).format(date);

        if (DateUtils.isToday(date.getTime() + DateUtils.DAY_IN_MILLIS))
            return "Yesterday";

        Calendar then = Calendar.getInstance();
        then.setTime(date);
        Calendar now = Calendar.getInstance();

        if (then.get(Calendar.YEAR) == now.get(Calendar.YEAR))
            return new SimpleDateFormat("d MMM", Locale.getDefault()).format(date);

        return new SimpleDateFormat("d MMM yyyy", Locale.getDefault()).format(date);
    }

    /**
     * Date and time as the open message shows them, for example "Tue, 7 May 2024 09:30".
     */
    public static String dateFull(Date date) {
        if (date == null)
            return "";
        return new SimpleDateFormat("EEE, d MMM yyyy HH:mm", Locale.getDefault()).format(date);
    }

    /**
     * A date that can stand in a file name, as the export file's suffix.
     */
    public static String dateString(Date date) {
        return DateHelper.getDateTimeFileNameFormatted(date);
    }

    /**
     * One CSV row in the export's column order: creationDate, messageType, subject, body.
     */
    public static String[] messageAsCsvExport(InboxMessage message) {
        Date created = message.getCreationDate();
        return new String[]{
                created == null ? "" : new SimpleDateFormat(CSV_DATE_FORMAT, Locale.US).format(created),
                message.realmGet$messageType(),
                message.getSubject(),
                message.realmGet$body()
        };
    }
}
