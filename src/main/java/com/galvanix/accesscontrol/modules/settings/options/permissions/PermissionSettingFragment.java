/*
 * Lists seven permission entries in a RecyclerView and reports whether file system validation
 * passes. onCreate builds one PermissionAdapter per fragment, and that adapter is kept when the
 * view is recreated. onCreateView inflates and binds the layout, attaches the adapter and colors
 * the heading with the success or important color from the adapter's overall state. Permission
 * results arrive through onRequestPermissionsResult, which turns each request code into an entry
 * name for the adapter. onDestroyView detaches the adapter and releases the ButterKnife bindings,
 * so the view fields are null between views.
 */
package com.galvanix.accesscontrol.modules.settings.options.permissions;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.galvanix.accesscontrol.R;
import com.galvanix.accesscontrol.modules.ModuleFragment;
import com.galvanix.accesscontrol.modules.settings.options.permissions.permission.CalenderPermission;
import com.galvanix.accesscontrol.modules.settings.options.permissions.permission.CameraPermission;
import com.galvanix.accesscontrol.modules.settings.options.permissions.permission.ContactsPermission;
import com.galvanix.accesscontrol.modules.settings.options.permissions.permission.LocationPermission;
import com.galvanix.accesscontrol.modules.settings.options.permissions.permission.MicrophonePermission;
import com.galvanix.accesscontrol.modules.settings.options.permissions.permission.StoragePermission;
import com.galvanix.accesscontrol.modules.settings.options.permissions.permission.TelephonePermission;
import com.galvanix.openitemsdk.helpers.APIHelper;

/**
 * Shows the state of the app's runtime permissions and of the file system.
 */
public class PermissionSettingFragment extends ModuleFragment
{
    private static final String TAG = PermissionSettingFragment.class.getSimpleName();

    @BindView (R.id.tvFileSystemStatus) public TextView tvFileSystemStatus;
    @BindView (R.id.recycler_permissions) public RecyclerView mPermissionRecycler;
    @BindView (R.id.tvPageHeading) public TextView tvPageHeading;

    /**
     * Created in onCreate, so it survives onDestroyView and is attached again to each new
     * RecyclerView.
     */
    private PermissionAdapter _permissions;
    private View _view;
    private Unbinder _unbinder;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        _permissions = new PermissionAdapter();
        // The listener can fire while no view is bound, because unbind sets tvPageHeading to null;
        // the check skips recoloring then, and onCreateView sets the color again from the current
        // state.
        _permissions.setOnPermissionsGrantedListener(isGranted -> {
            if (tvPageHeading != null)
            {
                tvPageHeading.setBackgroundColor(getResources().getColor(isGranted ? R.color.success : R.color.important));
            }
        });
        // Each entry receives this fragment, and the seven entries are built once per fragment
        // instance, not once per view.
        _permissions.add(new CameraPermission(this));
        _permissions.add(new CalenderPermission(this));
        _permissions.add(new ContactsPermission(this));
        _permissions.add(new LocationPermission(this));
        _permissions.add(new TelephonePermission(this));
        _permissions.add(new StoragePermission(this));
        _permissions.add(new MicrophonePermission(this));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        _view = inflater.inflate(R.layout.setting_permissions_fragment, container, false);
        // Fills the three @BindView fields and wires btnBack to onBack through
        // PermissionSettingFragment_ViewBinding; every field use below depends on this step.
        _unbinder = ButterKnife.bind(this, _view);
        final LinearLayoutManager lm = new LinearLayoutManager(getActivity());
        mPermissionRecycler.setLayoutManager(lm);
        mPermissionRecycler.setAdapter(_permissions);
        // The listener only recolors a heading that is bound, so each new view takes its starting
        // color here from isPermissionsGranted.
        tvPageHeading.setBackgroundColor(getResources().getColor(_permissions.isPermissionsGranted() ? R.color.success : R.color.important));

        // A null result means validation passed; otherwise the returned Throwable's toString text
        // is shown after the unstable label.
        Throwable fileSystemException = APIHelper.doFileSystemValidation(getContext());
        if (fileSystemException == null)
        {
            tvFileSystemStatus.setText("File System: Stable");
            tvFileSystemStatus.setTextColor(getResources().getColor(R.color.success));
        }
        else
        {
            tvFileSystemStatus.setText("File System Unstable: " + fileSystemException.toString());
            tvFileSystemStatus.setTextColor(getResources().getColor(R.color.error_color));
        }
        return _view;
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // The adapter outlives the view, so the old list stops observing it before the views go;
        // onCreateView binds the next view again.
        mPermissionRecycler.setAdapter(null);
        // Runs after the adapter is detached, because unbind sets mPermissionRecycler to null; a
        // second unbind on the same binder throws IllegalStateException.
        _unbinder.unbind();
        _view = null;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        // Only the request code is read, not the permission names or grant results; each listed
        // code maps to one entry name given to notify, and any other code is ignored.
        switch (requestCode)
        {
            case 5555:
                _permissions.notify("Camera");
                break;
            case 5559:
                _permissions.notify("Calender");
                break;
            case 5557:
                _permissions.notify("Contacts");
                break;
            case 5558:
                _permissions.notify("Location");
                break;
            case 5589:
                _permissions.notify("Telephone");
                break;
            case 5590:
                _permissions.notify("Storage");
                break;
            case 5581:
                _permissions.notify("Microphone");
                break;
        }
    }

    /**
     * Bound by the generated binding through a debouncing listener, so rapid repeated taps on
     * btnBack collapse into one call.
     */
    @OnClick (R.id.btnBack)
    public void onBack(View v)
    {
        Log.d(TAG, "OnBackPressed");
        super.navigateBack();
    }
}
