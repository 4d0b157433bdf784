/*
 * Roots the Support tab at the ticket list. Once its view exists, it listens to the activity-wide
 * route stream for ticket links. An unhandled SupportTicket route is consumed and its url
 * parameter parsed. The ticket id taken from that link opens the detail screen on top of the tab's
 * back stack.
 */
package com.galvanix.accesscontrol.modules.support;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProviders;

import com.galvanix.accesscontrol.R;
import com.galvanix.accesscontrol.models.RouterViewModel;
import com.galvanix.accesscontrol.modules.ModuleControllerFragment;
import com.galvanix.accesscontrol.modules.ModuleFragment;
import com.galvanix.accesscontrol.utils.DeepRoute;
import com.galvanix.openitemsdk.helpers.StringHelper;

/**
 * The Support tickets tab: starts at the ticket list, and opens the ticket that a "SupportTicket"
 * route from MainActivity names (its link's TicketGUID parameter, else the link's last segment).
 */
public class SupportControllerFragment extends ModuleControllerFragment {

    public static final String ROUTE = "SupportTicket";

    @Override
    protected ModuleFragment getRootFragment() {
        return new SupportTicketsFragment();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ViewModelProviders.of(requireActivity()).get(RouterViewModel.class).onRoute().observe(getViewLifecycleOwner(), event -> {
            // Peeking first leaves routes meant for other tabs unconsumed. Only a SupportTicket
            // route is taken, through getEvent.
            if (event == null || !ROUTE.equals(event.peekEvent().getName()) || event.isHandled())
                return;
            DeepRoute route = event.getEvent();
            if (route.getParams().get("url") == null)
                return;
            Uri link = Uri.parse(String.valueOf(route.getParams().get("url")));
            String ticketGUID = link.getQueryParameter("TicketGUID");
            // A link whose path ends in abc and has no TicketGUID query yields abc as the id.
            if (StringHelper.isNullOrEmpty(ticketGUID))
                ticketGUID = link.getLastPathSegment();
            if (StringHelper.isNullOrEmpty(ticketGUID))
                return;
            // Allowing state loss lets a route that arrives after the state was saved still open
            // the ticket instead of throwing.
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.container, TicketDetailFragment.newInstance(ticketGUID), TicketDetailFragment.TAG)
                    .addToBackStack(TicketDetailFragment.TAG)
                    .commitAllowingStateLoss();
        });
    }
}
