// Host for the supervisor (voice clearance) tab; filled by its own issue.
package com.galvanix.openitemsdk.supervisor;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

/**
 * The supervisor tab, shown when the server turns on MobileAppVoiceClearanceTab.
 */
public class SupervisorFragment extends Fragment {

    public SupervisorFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return new FrameLayout(inflater.getContext());
    }
}
