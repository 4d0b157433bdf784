package com.galvanix.openitemsdk.helpers;

import android.content.Context;

/**
 * The common end of a caught exception: it is logged and recorded to Crashlytics. No UI is shown;
 * callers that want the user told show their own dialog.
 */
public class ExceptionHelper {
    private static final String TAG = ExceptionHelper.class.getSimpleName();

    /**
     * The context only names where the exception was caught. A null exception does nothing.
     */
    public static void handleException(Context context, Throwable exception) {
        if (exception == null) {
            return;
        }
        String where = context != null ? context.getClass().getSimpleName() : "no context";
        Logger.e(TAG, "[" + where + "] " + extractExceptionMessage(exception), exception, true);
    }

    /**
     * The exception's class and message, followed by those of its causes, for example
     * "SocketTimeoutException: connect timed out". Never null.
     */
    public static String extractExceptionMessage(Throwable exception) {
        if (exception == null) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        Throwable current = exception;
        int depth = 0;
        while (current != null && depth < 5) {
            if (depth > 0) {
                builder.append(" <- ");
            }
            builder.append(current.getClass().getSimpleName());
            if (current.getMessage() != null) {
                builder.append(": ").append(current.getMessage());
            }
            Throwable cause = current.getCause();
            current = cause == current ? null : cause;
            depth++;
        }
        return builder.toString();
    }
}
