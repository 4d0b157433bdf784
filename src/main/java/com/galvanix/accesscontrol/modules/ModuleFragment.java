/*
 * Base fragment for module screens: it finds the fragment manager of the nearest enclosing
 * ModuleControllerFragment and uses it to swap screens into R.id.container and to pop them off the
 * back stack. By default back presses are not handled, so subclasses can opt in.
 */
package com.galvanix.accesscontrol.modules;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.galvanix.accesscontrol.R;
import com.galvanix.accesscontrol.utils.OnBackPressedHandler;
import com.galvanix.openitemsdk.utils.Crashlytics;

public class ModuleFragment extends Fragment implements OnBackPressedHandler {

    /**
     * Walks up the parent chain: a ModuleControllerFragment parent supplies its child manager, any
     * other parent is cast to ModuleFragment and asked in turn, and a fragment with no parent gets
     * null.
     */
    protected FragmentManager getModuleFragmentManager() {
        if(
            (getParentFragment() != null) && (getParentFragment() instanceof ModuleControllerFragment)
        ) {
            return getParentFragment().getChildFragmentManager();
        } else if(
                getParentFragment() != null
        ) {
            return ((ModuleFragment) getParentFragment()).getModuleFragmentManager();
        } else {
            return null;
        }
    }

    protected void navigate(String navigationCompleteId, ModuleFragment fragment) {

        if(getModuleFragmentManager() != null) {
            // The navigation id serves as both the fragment tag and the back-stack entry name;
            // commitAllowingStateLoss lets the swap go through even after the host state is saved.
            getModuleFragmentManager()
                    .beginTransaction()
                    .replace(
                            R.id.container,
                            fragment,
                            navigationCompleteId
                    )
                    .addToBackStack(navigationCompleteId)
                    .commitAllowingStateLoss();
        } else {
            Crashlytics.getInstance().log("Navigation from "+ this +  " -> " + fragment + " Failed");
            Crashlytics.getInstance().recordException(new Exception("Fragment Manager nullPointerException"));
        }
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    protected void navigateBack() {
        if(getModuleFragmentManager() != null && getActivity() != null && isAdded()) {
            try {
                Crashlytics.getInstance().log("ModuleControllerFragment: " + toString());
                // Pops only when more than one entry exists, so this method never removes the last
                // remaining screen.
                if(getModuleFragmentManager().getBackStackEntryCount() > 1) {
                    Crashlytics.getInstance().log("ChildFragmentManager: " + getModuleFragmentManager().toString());
                    getModuleFragmentManager().popBackStack();
                }
            } catch (IllegalArgumentException e) {
            } catch (Exception e) {
                Crashlytics.getInstance().recordException(e);
            }
        }
    }
}
