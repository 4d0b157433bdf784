package com.galvanix.accesscontrol.modules.remote;

import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProviders;

import com.galvanix.accesscontrol.R;
import com.galvanix.accesscontrol.models.RouterViewModel;
import com.galvanix.accesscontrol.modules.ModuleControllerFragment;
import com.galvanix.accesscontrol.modules.ModuleFragment;
import com.galvanix.accesscontrol.modules.remote.model.RemotesViewModel;
import com.galvanix.accesscontrol.modules.remote.remotes.barcode.model.BarcodeViewModel;
import com.galvanix.openitemsdk.helpers.StringHelper;

/**
 * The Remotes tab: shows RemotesFragment. The screen scans for gates, follows the location and
 * asks for permissions, so it is made when the tab is first shown, not when the pager prepares the
 * tab beside another one. A pulse link's route (named as the tab) opens the access point that its
 * Barcode parameter names, the way a scanned QR code does.
 */
public class RemotesControllerFragment extends ModuleControllerFragment {

    @Override
    @SuppressWarnings("deprecation")
    protected ModuleFragment getRootFragment() {
        return getUserVisibleHint() ? new RemotesFragment() : null;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RemotesViewModel remotes = ViewModelProviders.of(requireActivity()).get(RemotesViewModel.class);
        BarcodeViewModel barcodes = ViewModelProviders.of(this).get(BarcodeViewModel.class);
        barcodes.onTrigger().observe(this, event -> {
            if (event != null && !event.isHandled())
                remotes.doTrigger(event.getEvent());
        });
        barcodes.onException().observe(this, event -> {
            if (event != null && !event.isHandled())
                remotes.onException(event.getEvent());
        });
        String route = getString(R.string.lblRemoteQRTitleText);
        ViewModelProviders.of(requireActivity()).get(RouterViewModel.class).onRoute().observe(this, event -> {
            if (event == null || !route.equals(event.peekEvent().getName()) || event.isHandled())
                return;
            Object url = event.getEvent().getParams().get("url");
            String barcode = url == null ? null : Uri.parse(String.valueOf(url)).getQueryParameter("Barcode");
            if (!StringHelper.isNullOrEmpty(barcode))
                barcodes.onBarcodeScanned(getContext(), barcode, null);
        });
    }

    /**
     * The pager shows the tab: the screen is put in now if the view was made while hidden.
     */
    @Override
    @SuppressWarnings("deprecation")
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && getView() != null) {
            onViewCreated(getView(), null);
        }
    }
}
