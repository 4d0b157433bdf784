package com.galvanix.accesscontrol.modules.remote.remotes;

import androidx.fragment.app.Fragment;

/**
 * Base of a remote module's fragment on the Remotes screen.
 */
public class RemoteFragment extends Fragment {
}
