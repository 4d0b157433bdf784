/*
 * Builds the Support tab's first screen on a SupportViewModel scoped to this fragment, so its data
 * outlives re-creating the view. The view shows the stored disclaimer and tickets at once, then
 * starts a request. Each answer either shows a failure snackbar or updates the description, the
 * user manual link and the contacts list. Taps on tickets and contacts reach touch listeners on
 * the lists, which look the row up by position. Contacts are opened as URIs, and telephone numbers
 * are first turned into tel: links.
 */
package com.galvanix.accesscontrol.modules.support;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galvanix.accesscontrol.R;
import com.galvanix.accesscontrol.modules.ModuleFragment;
import com.galvanix.accesscontrol.modules.support.adapters.SupportContactAdapter;
import com.galvanix.accesscontrol.modules.support.adapters.SupportTicketAdapter;
import com.galvanix.accesscontrol.modules.support.model.RequestTicketResponse;
import com.galvanix.accesscontrol.modules.support.model.SupportContact;
import com.galvanix.accesscontrol.modules.support.model.SupportViewModel;
import com.galvanix.accesscontrol.modules.support.utils.RecyclerTouchListener;
import com.galvanix.accesscontrol.utils.Utils;
import com.galvanix.openitemsdk.controls.SwipeRefreshLayout;
import com.galvanix.openitemsdk.helpers.StringHelper;
import com.galvanix.openitemsdk.helpers.communication.SupportTicket;

/**
 * First screen of the Support tab: the estate's support description and user manual link, the
 * support contacts (each opens by its kind) and the member's tickets, fetched on opening and on
 * pull-to-refresh. A ticket opens its conversation; "New ticket" opens the form.
 */
public class SupportTicketsFragment extends ModuleFragment {

    public static final String TAG = "SupportTicketsFragment";

    private SupportViewModel mViewModel;
    private SupportContactAdapter mContactAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Scoped to this fragment, so the tickets and answers survive view re-creation while the
        // fragment exists.
        mViewModel = ViewModelProviders.of(this).get(SupportViewModel.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.support_tickets, container, false);
        TextView tvDescription = view.findViewById(R.id.tvSupportDescription);
        TextView tvUserManual = view.findViewById(R.id.tvUserManual);
        TextView tvNoTickets = view.findViewById(R.id.tvNoTickets);
        SwipeRefreshLayout swipeRefresh = view.findViewById(R.id.swipe_refresh_container);
        RecyclerView rvContacts = view.findViewById(R.id.recycler_contacts);
        RecyclerView rvTickets = view.findViewById(R.id.recycler_tickets);

        tvDescription.setText(mViewModel.mDisclaimer);

        // The adapter wraps the view model's ticket list. The empty message follows its count now
        // and after each full data-set change, which is the only kind the observer below handles.
        SupportTicketAdapter ticketAdapter = new SupportTicketAdapter(mViewModel.getSupportTickets());
        rvTickets.setLayoutManager(new LinearLayoutManager(getContext()));
        rvTickets.setAdapter(ticketAdapter);
        tvNoTickets.setVisibility(ticketAdapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
        ticketAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                tvNoTickets.setVisibility(ticketAdapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
            }
        });
        rvTickets.addOnItemTouchListener(new RecyclerTouchListener(getContext(), rvTickets, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View row, int position) {
                SupportTicket ticket = ticketAdapter.getItem(position);
                if (ticket != null)
                    navigate(TicketDetailFragment.TAG, TicketDetailFragment.newInstance(ticket.getTicketGUID()));
            }

            @Override
            public void onLongClick(View row, int position) {
            }
        }));

        rvContacts.setLayoutManager(new LinearLayoutManager(getContext()));
        rvContacts.addOnItemTouchListener(new RecyclerTouchListener(getContext(), rvContacts, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View row, int position) {
                // The contacts adapter exists only after the first successful answer. A tap before
                // then finds no contact and does nothing.
                SupportContact contact = mContactAdapter == null ? null : mContactAdapter.getItem(position);
                if (contact != null)
                    openContact(contact.mContactNumber);
            }

            @Override
            public void onLongClick(View row, int position) {
            }
        }));

        view.findViewById(R.id.btnAddTicket).setOnClickListener(v -> navigate(AddTicketFragment.TAG, new AddTicketFragment()));
        // Pull-to-refresh only starts a new request. The spinner is stopped in the observer below
        // once the answer arrives.
        swipeRefresh.setOnRefreshListener(() -> mViewModel.RequestSupportTickets());

        // The view model sends null before each answer; an answer is shown once.
        mViewModel.onRequestTickets().observe(getViewLifecycleOwner(), event -> {
            if (event == null || event.isHandled())
                return;
            // Stopped before the branches, so failures end the spinner too.
            swipeRefresh.setRefreshing(false);
            Pair<Throwable, RequestTicketResponse> result = event.getEvent();
            if (result.first != null) {
                Utils.showSnackbar(getActivity(), getActivity().findViewById(R.id.main),
                        getString(R.string.ticket_load_failed, result.first.getMessage()), Utils.Exception);
                return;
            }
            RequestTicketResponse response = result.second;
            // An empty disclaimer keeps the text already shown, which is the view model's stored
            // one at first.
            if (!StringHelper.isNullOrEmpty(response.mDisclaimer))
                tvDescription.setText(response.mDisclaimer);
            tvUserManual.setVisibility(StringHelper.isNullOrEmpty(response.mUserManualURL) ? View.GONE : View.VISIBLE);
            // The listener is set even when the link is hidden, so only the visibility keeps an
            // empty URL from being tapped.
            tvUserManual.setOnClickListener(v -> open(response.mUserManualURL));
            // Each answer builds a fresh adapter that replaces the old contacts wholesale. The tap
            // listener reads the field, so it always looks up the current list.
            mContactAdapter = new SupportContactAdapter(response.mContacts);
            rvContacts.setAdapter(mContactAdapter);
        });

        // Requested after the observer is attached, so the answer reaches this view. Each new view
        // asks again.
        mViewModel.RequestSupportTickets();
        return view;
    }

    /**
     * A contact's number is opened as it is (WhatsApp, web and mail links); a plain telephone number
     * is dialled.
     */
    private void openContact(String number) {
        // Only telephone-type numbers without tel: are rewritten; for example, "555 0100" becomes
        // "tel:5550100". Other kinds reach open unchanged.
        if (SupportContactAdapter.getContactType(number) == SupportContactAdapter.ContactType.TELEPHONE && !number.contains("tel:"))
            number = "tel:" + number.replace(" ", "");
        open(number);
    }

    private void open(String uri) {
        try {
            // Any app that handles the URI may open it. When no app can, a warning snackbar names
            // the URI instead of the call crashing.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
        } catch (ActivityNotFoundException e) {
            Utils.showSnackbar(getActivity(), getActivity().findViewById(R.id.main),
                    getString(R.string.ticket_cannot_open, uri), Utils.Warning);
        }
    }
}
