package com.galvanix.accesscontrol.modules;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.galvanix.accesscontrol.R;
import com.galvanix.accesscontrol.utils.OnBackPressedHandler;

/**
 * Tab host of a module: its child FragmentManager shows the module's ModuleFragment screens in
 * R.id.container, starting with getRootFragment(). ModuleFragment.navigate puts further screens
 * on the child back stack, and the back button walks back through them before leaving the tab.
 */
public class ModuleControllerFragment extends Fragment implements OnBackPressedHandler {

    /**
     * The module's first screen, or null to start empty. Subclasses override this.
     */
    protected ModuleFragment getRootFragment() {
        return null;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_module_controller, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // After a state restore the child manager brings back its own screens.
        FragmentManager fm = getChildFragmentManager();
        if (fm.findFragmentById(R.id.container) == null) {
            ModuleFragment root = getRootFragment();
            if (root != null) {
                String tag = root.getClass().getSimpleName();
                // The root is the first back stack entry; ModuleFragment.navigateBack never pops it.
                fm.beginTransaction()
                        .replace(R.id.container, root, tag)
                        .addToBackStack(tag)
                        .commit();
            }
        }
    }

    /**
     * The current screen gets the press first; otherwise one screen is popped. At the module's
     * first screen the press is left to the activity.
     */
    @Override
    public boolean onBackPressed() {
        if (!isAdded())
            return false;

        FragmentManager fm = getChildFragmentManager();
        Fragment current = fm.findFragmentById(R.id.container);
        if (current instanceof OnBackPressedHandler && ((OnBackPressedHandler) current).onBackPressed())
            return true;

        if (fm.getBackStackEntryCount() > 1) {
            fm.popBackStack();
            return true;
        }
        return false;
    }
}
