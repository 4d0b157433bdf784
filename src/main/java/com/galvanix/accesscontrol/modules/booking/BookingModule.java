/*
 * Wires visitor booking into the app: register supplies the bookings screen, subscribe listens for
 * shared vCard files, and inviteVia drives a chain of invite dialogs. A shared vCard is read as
 * raw bytes, decoded as UTF-8 and parsed into contacts. Each contact in turn gets an invite
 * dialog. Picking a visitor type, date and channel there requests a booking, and the server's
 * message is then sent through the chosen channel. Only after that success does the next contact's
 * dialog open.
 */
package com.galvanix.accesscontrol.modules.booking;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.galvanix.accesscontrol.config.AppData;
import com.galvanix.accesscontrol.lib.ui.dialog.ProgressDialog;
import com.galvanix.accesscontrol.models.RouterViewModel;
import com.galvanix.accesscontrol.modules.booking.dialogs.invite.InviteVisitorDialog;
import com.galvanix.accesscontrol.modules.booking.dialogs.invite.strategy.InviteViaEmail;
import com.galvanix.accesscontrol.modules.booking.dialogs.invite.strategy.InviteViaSMS;
import com.galvanix.accesscontrol.modules.booking.dialogs.invite.strategy.InviteViaWhatsapp;
import com.galvanix.accesscontrol.modules.booking.dialogs.invite.utils.Contact;
import com.galvanix.accesscontrol.modules.booking.dialogs.invite.utils.VCard;
import com.galvanix.accesscontrol.modules.booking.repositories.BookingRepository;
import com.galvanix.openitemsdk.helpers.JSONHelper;
import com.galvanix.openitemsdk.helpers.StringHelper;
import com.galvanix.openitemsdk.helpers.http.HttpResponseResult;
import com.galvanix.openitemsdk.utils.Crashlytics;

import io.reactivex.observers.DisposableSingleObserver;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.List;

public class BookingModule {

    private static final String TAG = "BookingModule";

    /**
     * Returns the bookings screen only when the pre-book setting is on; otherwise callers get null
     * and must treat the module as absent.
     */
    public static Fragment register(AppData config) {
        if(AppData.getInstance().getMobileAppPreBook()) {
            return new BookingsControllerFragment();
        }
        return null;
    }

    public static void subscribe(
            FragmentActivity activity,
            RouterViewModel viewModel
    ) {
        final Context context = activity.getApplicationContext();

        // Each deep-link event is skipped if null or already handled; only vCard shares are acted
        // on, and other intent types are logged and ignored.
        viewModel.onDeepLink().observe(
                activity,
                viewEvent -> {
                    Log.d(TAG, "Received Intent");
                    if(!(viewEvent == null || viewEvent.isHandled())) {

                        // retrieve the intent from the event
                        Intent itemIntent = viewEvent.getEvent().getIntent();

                        Log.d(TAG, "Type: " + itemIntent.getType());

                        if("text/x-vcard".equalsIgnoreCase(itemIntent.getType())) {
                            // The shared file arrives as a content URI in EXTRA_STREAM; if opening
                            // it fails, the stack trace is printed and the event is dropped at the
                            // null check below.
                            Uri uri = (Uri) itemIntent.getExtras().get(Intent.EXTRA_STREAM);
                            ContentResolver cr = context.getContentResolver();
                            InputStream stream = null;
                            try {
                                stream = cr.openInputStream(uri);
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                            }
                            if(stream == null) {
                                return;
                            }
                            StringBuffer fileContent = new StringBuffer("");
                            int ch;
                            try {
                                // Each byte is appended as one char in the range 0 to 255, so the
                                // buffer holds the raw bytes rather than decoded text; a read
                                // error keeps whatever was read so far.
                                while( (ch = stream.read()) != -1)
                                    fileContent.append((char)ch);
                                stream.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            // Re-encoding as ISO-8859-1 turns each char back into its original
                            // byte before UTF-8 decoding; for example the bytes C3 A9 are read as
                            // two chars, become C3 A9 again, and decode to a single é.
                            String data = new String(new String(fileContent).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
                            Log.d(TAG, data);

                            // All parsed contacts go into one dialog chain starting at index 0,
                            // with no preset date or visitor type.
                            BookingModule.inviteVia (
                                    activity,
                                    VCard.Parse(data),
                                    0
                            );

                        }
                    }
                }
        );

    }

    /**
     * Delegates with no preset visitor type.
     */
    public static void inviteVia(
            FragmentActivity activity,
            List<Contact> contacts,
            Date bookingFor,
            int pos
    ) {
        BookingModule.inviteVia(
                activity,
                contacts,
                null,
                bookingFor,
                pos
        );
    }

    /**
     * The null here matches the Date overload, so this ends up with neither a preset visitor type
     * nor a preset date.
     */
    public static void inviteVia(
            FragmentActivity activity,
            List<Contact> contacts,
            int pos
    ) {
        BookingModule.inviteVia(
                activity,
                contacts,
                null,
                pos
        );
    }

    /**
     * Shows the invite dialog for the contact at pos and, after each successful booking, calls
     * itself for pos+1, so contacts are booked one at a time. The preset type and date passed in
     * are reused for every step; values picked in an earlier dialog are not carried forward.
     */
    public static void inviteVia(
            FragmentActivity activity,
            List<Contact> contacts,
            String _visitorType,
            Date _bookingFor,
            int pos
    ) {

        InviteVisitorDialog.Builder builder = new InviteVisitorDialog.Builder(activity)
                .addVisitorTypes(
                        new String[]{
                                "Visitors",
                                "Pedestrians",
                                "Contractors"
                        }
                )
                .addInviteVia(new InviteViaSMS())
                .addInviteVia(new InviteViaEmail())
                .addInviteVia(new InviteViaWhatsapp())
                .addOnInviteListener(
                        (
                                inviteVisitorDialog,
                                contact,
                                bookingDate,
                                visitorType,
                                inviteViaStrategy
                        ) -> {
                            // Nothing is booked unless a contact was picked and the member is
                            // registered; either way the dialog is dismissed at the end of this
                            // listener.
                            if(
                                    contact != null
                                    &&
                                    AppData.getInstance().getIsRegistered()
                            ) {

                                // doFinally dismisses this progress dialog whether the request
                                // succeeds or fails.
                                final ProgressDialog progressDialog = new ProgressDialog(activity);
                                progressDialog.setTitle("Visitor Booking");
                                progressDialog.setMessage("Please wait while we make a booking for your visitor");
                                progressDialog.show();

                                (new BookingRepository()).requestBooking(
                                        visitorType,
                                        AppData.getInstance().getMemberNumber(),
                                        contact.getPreferredContactNumber(),
                                        contact.getName(),
                                        bookingDate
                                ).doFinally(
                                        progressDialog::dismiss
                                ).subscribeWith(
                                        new DisposableSingleObserver<HttpResponseResult>() {

                                            @Override
                                            public void onSuccess(
                                                    HttpResponseResult httpResponseResult
                                            ) {
                                                inviteVisitorDialog.dismiss();
                                                Log.d(TAG, "On Pin Result");
                                                if (httpResponseResult != null) {


                                                    try {

                                                        // A response counts only when it has no Error and
                                                        // carries a JSON body with a non-empty Message;
                                                        // anything else ends the chain silently, with no
                                                        // toast.
                                                        if (
                                                                httpResponseResult.Error == null
                                                                        &&
                                                                        httpResponseResult.JSONObjectResult != null
                                                        ) {

                                                            final String message = JSONHelper.getString(
                                                                    httpResponseResult.JSONObjectResult,
                                                                    "Message"
                                                            );
                                                            if (!StringHelper.isNullOrEmpty(message)) {
                                                                Log.d(TAG, "Message: " + message);
                                                                // send
                                                                if(inviteViaStrategy != null) {
                                                                    Log.d(TAG, "Invite Via: " + inviteViaStrategy.getLabel());
                                                                    inviteViaStrategy.invite(
                                                                            activity,
                                                                            contact,
                                                                            message
                                                                    );
                                                                }

                                                                // Example: with three contacts, pos 0 opens pos 1
                                                                // and pos 1 opens pos 2; at pos 2 the test 3 < 3
                                                                // fails and the chain stops.
                                                                if(pos+1 < contacts.size()) {
                                                                    BookingModule.inviteVia(
                                                                            activity,
                                                                            contacts,
                                                                            _visitorType,
                                                                            _bookingFor,
                                                                            (pos+1)
                                                                    );
                                                                }
                                                            }

                                                        }
                                                    } catch (Exception ex) {
                                                        // Any exception while reading the response or
                                                        // sending the invite is recorded and shown as a
                                                        // toast, and the remaining contacts get no dialog.
                                                        Crashlytics.getInstance().log("[Booking Module][onRequestPin] Exception Processing Response");
                                                        Crashlytics.getInstance().recordException(ex);
                                                        Toast.makeText(
                                                                activity,
                                                                "Issue Processing Booking. Please try again.",
                                                                Toast.LENGTH_SHORT
                                                        ).show();
                                                    }
                                                }

                                            }

                                            // A failed request is recorded and shown as a toast;
                                            // the chain stops here, so later contacts get no
                                            // dialog.
                                            @Override
                                            public void onError(
                                                    Throwable throwable
                                            ) {
                                                Crashlytics.getInstance().log("[Booking Module][onRequestPin]");
                                                Crashlytics.getInstance().recordException(throwable);
                                                Toast.makeText(
                                                        activity,
                                                        "Issue Processing Booking. Please try again.",
                                                        Toast.LENGTH_SHORT
                                                ).show();
                                            }
                                        }
                                );

                            }

                            // dismiss the dialog
                            inviteVisitorDialog.dismiss();

                        }
                );
        // Presets are applied only when given, so a null date or an empty type leaves the
        // builder's own defaults in place.
        if(_bookingFor != null) {
            builder.setBookingDate(_bookingFor);
        }
        if(!StringHelper.isNullOrEmpty(_visitorType)) {
            builder.setVisitorType(_visitorType);
        }
        // The dialog is built for the entry at pos of the list; if the result is null or there is
        // no manager, nothing is shown.
        InviteVisitorDialog dialog = builder.build(pos, contacts);

        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        if(fragmentManager != null && dialog != null) {
            dialog.show(
                    fragmentManager.beginTransaction(),
                    TAG
            );
        }
    }
}
