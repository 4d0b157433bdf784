/*
 * Shows one ticket, identified by the GUID in its arguments, and lets the member reply to it. On a
 * fresh start (no saved state) the fragment loads the stored ticket and requests fresh details;
 * after a restore it reuses what the view model already holds. Three event streams drive the view:
 * init redraws the ticket; details reports errors or runs init again; post-reply re-enables
 * sending, clears the form and asks for the details again. A gallery pick comes back through
 * onActivityResult and is kept as a file path until the reply is sent.
 */
package com.galvanix.accesscontrol.modules.support;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProviders;

import com.galvanix.accesscontrol.R;
import com.galvanix.accesscontrol.modules.ModuleFragment;
import com.galvanix.accesscontrol.modules.support.model.TicketDetailViewModel;
import com.galvanix.accesscontrol.utils.FileHelper;
import com.galvanix.accesscontrol.utils.Utils;
import com.galvanix.openitemsdk.helpers.JSONHelper;
import com.galvanix.openitemsdk.helpers.StringHelper;
import com.galvanix.openitemsdk.helpers.communication.SupportTicket;
import com.galvanix.openitemsdk.utils.Crashlytics;

import java.io.File;
import java.text.DateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One ticket and its conversation, shown from the stored ticket and refreshed from the server on
 * opening and after each reply. The member can reply, with an optional image from the gallery.
 */
public class TicketDetailFragment extends ModuleFragment {

    public static final String TAG = "TicketDetailFragment";
    private static final String ARG_TICKET_GUID = "TicketGUID";

    private TicketDetailViewModel mViewModel;
    private String mTicketGUID;
    private String mAttachment;
    private TextView tvAttachment;

    public static TicketDetailFragment newInstance(String ticketGUID) {
        Bundle args = new Bundle();
        args.putString(ARG_TICKET_GUID, ticketGUID);
        TicketDetailFragment fragment = new TicketDetailFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The GUID set by newInstance is kept here for every request and reply below.
        mTicketGUID = getArguments().getString(ARG_TICKET_GUID);
        mViewModel = ViewModelProviders.of(this).get(TicketDetailViewModel.class);
        // Skipped after a restore, so a rotation neither reloads nor refetches. The new view's
        // observers receive the view model's latest values instead.
        if (savedInstanceState == null) {
            mViewModel.init(mTicketGUID);
            mViewModel.requestTicketDetails(mTicketGUID);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.support_ticket_detail, container, false);
        EditText etReply = view.findViewById(R.id.etReply);
        View btnSend = view.findViewById(R.id.btnSend);
        tvAttachment = view.findViewById(R.id.tvAttachment);

        view.findViewById(R.id.btnBack).setOnClickListener(v -> navigateBack());
        // The picker is started from this fragment, so its answer comes back to onActivityResult
        // below.
        view.findViewById(R.id.lAddAttachment).setOnClickListener(v -> FileHelper.SelectImageFromGallery(this));
        btnSend.setOnClickListener(v -> {
            String message = etReply.getText().toString().trim();
            if (message.isEmpty()) {
                etReply.setError("Required");
                return;
            }
            // Stays disabled until the post-reply answer arrives, which keeps a second tap from
            // sending the same reply again.
            btnSend.setEnabled(false);
            // Sends the loaded ticket's status with the reply, or 0 when no ticket has been loaded
            // yet.
            int statusId = mViewModel.mSupportTicket != null ? mViewModel.mSupportTicket.getStatusID() : 0;
            mViewModel.postReply(mTicketGUID, statusId, message, mAttachment);
        });

        // Every change to the stored ticket is drawn again, so the last one is drawn on a new view.
        mViewModel.onInit().observe(getViewLifecycleOwner(), event -> show(view, event.getEvent()));

        mViewModel.onTicketDetails().observe(getViewLifecycleOwner(), event -> {
            if (event.isHandled())
                return;
            Throwable error = event.getEvent().first;
            // A successful answer while no ticket is stored runs init again for this GUID. Errors
            // only show a snackbar.
            if (error != null)
                showError(error.getMessage());
            else if (mViewModel.mSupportTicket == null)
                mViewModel.init(mTicketGUID);
        });

        mViewModel.onPostReply().observe(getViewLifecycleOwner(), event -> {
            if (event.isHandled())
                return;
            btnSend.setEnabled(true);
            String error = event.getEvent();
            if (error != null) {
                showError(error);
                return;
            }
            // After a sent reply the text is cleared, the attachment dropped and the details
            // fetched again, so the new reply appears.
            etReply.setText("");
            setAttachment(null);
            mViewModel.requestTicketDetails(mTicketGUID);
        });
        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Accepts only the gallery request, a confirmed pick carrying a URI, and an attached
        // fragment, since getPath needs the activity.
        if (requestCode == FileHelper.REQUEST_SELECT_IMAGE && resultCode == Activity.RESULT_OK
                && data != null && data.getData() != null && getActivity() != null)
            setAttachment(FileHelper.getPath(getActivity(), data.getData()));
    }

    private void setAttachment(String path) {
        mAttachment = path;
        // Null hides the label, so a sent or removed attachment leaves no old file name showing.
        tvAttachment.setVisibility(path == null ? View.GONE : View.VISIBLE);
        if (path != null)
            tvAttachment.setText(getString(R.string.ticket_attachment, new File(path).getName()));
    }

    private void show(View view, SupportTicket ticket) {
        // A missing or invalid ticket leaves the current drawing as it is.
        if (ticket == null || !ticket.isValid())
            return;
        ((TextView) view.findViewById(R.id.tvTicketType)).setText(ticket.getQueryType());
        ((TextView) view.findViewById(R.id.tvTicketState)).setText(ticket.getState());
        ((TextView) view.findViewById(R.id.tvTicketDescription)).setText(ticket.getDescription());

        LinearLayout lReplies = view.findViewById(R.id.lReplies);
        // Cleared before each draw, so repeated updates don't stack the replies. An empty
        // conversation then leaves the list empty.
        lReplies.removeAllViews();
        if (StringHelper.isNullOrEmpty(ticket.getConversation()))
            return;
        try {
            // The conversation is a JSON array of reply objects. Each becomes a row showing the
            // sender, a short date and time when CreatedDate parses, the message, and any
            // attachment name.
            JSONArray replies = new JSONArray(ticket.getConversation());
            for (int i = 0; i < replies.length(); i++) {
                JSONObject reply = replies.getJSONObject(i);
                View row = getLayoutInflater().inflate(R.layout.support_ticket_reply, lReplies, false);
                Date date = JSONHelper.getDate(reply, "CreatedDate");
                String from = reply.optString("From");
                ((TextView) row.findViewById(R.id.tvReplyFrom)).setText(date == null ? from
                        : from + " · " + DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(date));
                String message = reply.optString("Message");
                if (!StringHelper.isNullOrEmpty(reply.optString("AttachmentName")))
                    message += "\n" + getString(R.string.ticket_attachment, reply.optString("AttachmentName"));
                ((TextView) row.findViewById(R.id.tvReplyMessage)).setText(message);
                lReplies.addView(row);
            }
        } catch (Exception e) {
            // A malformed entry stops the drawing there. Rows already added stay, and the error is
            // recorded.
            Crashlytics.getInstance().recordException(e);
        }
    }

    private void showError(String message) {
        // Errors that arrive once the fragment has no activity are dropped.
        if (getActivity() != null)
            Utils.showSnackbar(getActivity(), getActivity().findViewById(R.id.main), message, Utils.Exception);
    }
}
