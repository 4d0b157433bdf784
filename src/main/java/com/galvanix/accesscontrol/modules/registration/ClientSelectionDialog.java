/*
 * Presents a full-screen list of Client records and reports the user's choice through an RxJava
 * SingleEmitter. Callers use Builder, which sorts the clients by name and optionally sets the
 * emitter before build returns the dialog. The clients have to be set before the view is created,
 * because onCreateView passes mClients straight to the ClientAdapter. A completed tap on a row
 * emits that client with onSuccess and dismisses; a failure while selecting emits onError with the
 * caught exception; and the back button dismisses and emits UnspecifiedEstateException, so a
 * subscriber gets either a client or an error.
 */
package com.galvanix.accesscontrol.modules.registration;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galvanix.accesscontrol.R;
import com.galvanix.accesscontrol.modules.registration.adapters.ClientAdapter;
import com.galvanix.accesscontrol.modules.registration.lib.client.Client;
import com.galvanix.openitemsdk.helpers.UIHelper;
import com.wyobi.openitemcore.lib.exceptions.registration.UnspecifiedEstateException;

import io.reactivex.SingleEmitter;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ClientSelectionDialog extends DialogFragment {

    private static final String TAG = "ClientSelectionDialog";
    private ClientAdapter mAdapter;
    private RecyclerView mClientsRecycler;
    private RecyclerView.LayoutManager mLayoutManager;
    private List<Client> mClients;
    private View mView;

    /**
     * Null until setClientSelectionListener runs, and every emit below is skipped while it is
     * null, so a choice or a back press then goes unreported.
     */
    private SingleEmitter<Client> mClientSelectionEmitter;

    public ClientSelectionDialog() {

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // setStyle has to run here, before onCreateDialog, because the dialog built there takes
        // getTheme(), which then returns this full-screen theme.
        int style = DialogFragment.STYLE_NORMAL, theme = R.style.AppTheme_FullScreenDialog;
        setStyle(style, theme);
    }

    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // A plain Dialog subclass lets back do more than close: it also fails the Single, so a
        // subscriber waiting for a client is not left waiting forever.
        return new Dialog(getActivity(), getTheme()) {
            @Override
            public void onBackPressed() {
                Log.d(TAG, "On Back Pressed");
                ClientSelectionDialog.this.dismiss();

                if (mClientSelectionEmitter != null) {
                    mClientSelectionEmitter.onError(new UnspecifiedEstateException());
                }
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Reuses the estate chooser's layout, of which only the recycler_estates list is looked
        // up.
        mView = inflater.inflate(R.layout.choose_estate_activity, container, false);
        Log.d(TAG, "Layout: " + mView);

        mClientsRecycler = mView.findViewById(R.id.recycler_estates);
        mClientsRecycler.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(getContext());
        mClientsRecycler.setLayoutManager(mLayoutManager);

        // The adapter takes whatever setClients stored before this point; its mClients list is
        // what the tap handler indexes by adapter position.
        mAdapter = new ClientAdapter(mClients);
        mClientsRecycler.setAdapter(mAdapter);

        mClientsRecycler.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
            // Only onSingleTapUp answers true, so the detector reports true just for the up event
            // of a plain tap, and scrolls and long presses pass through to the rows.
            GestureDetector mGestureDetector = new GestureDetector(ClientSelectionDialog.this.getContext(),
                    new GestureDetector.SimpleOnGestureListener() {
                        @Override
                        public boolean onSingleTapUp(MotionEvent e) {
                            return true;
                        }

                        @Override
                        public void onLongPress(MotionEvent e) {
                            View child = mClientsRecycler.findChildViewUnder(e.getX(), e.getY());
                            mClientsRecycler.getChildAdapterPosition(child);
                        }
                    });

            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                View child = rv.findChildViewUnder(e.getX(), e.getY());
                int position = rv.getChildAdapterPosition(child);
                // The branch runs only when the event lies on a row and the detector reports a
                // finished tap, for example position 0 for the top row, which after sorting is the
                // first name alphabetically.
                if (child != null && mGestureDetector.onTouchEvent(e)) {
                    if (e.getAction() == MotionEvent.ACTION_SCROLL) {
                        UIHelper.setDeselectedBackground(child);
                    }
                    if (e.getAction() == MotionEvent.ACTION_UP) {
                        UIHelper.setSelectedBackground(child);
                    }
                    // Success is emitted before dismiss; an exception, such as a position outside
                    // mClients, is forwarded as onError and the dialog stays open.
                    try {
                        Client selectedClient = mAdapter.mClients.get(position);
                        Log.d(TAG, "Selected estate: " + selectedClient.getClientName());

                        if (mClientSelectionEmitter != null) {
                            mClientSelectionEmitter.onSuccess(selectedClient);
                        }
                        dismiss();
                    } catch (Exception ex) {
                        if (mClientSelectionEmitter != null) {
                            mClientSelectionEmitter.onError(ex);
                        }
                    }

                    // Returning true makes the RecyclerView take the tap so the row's own views do
                    // not also handle it.
                    return true;
                }

                return false;
            }

            @Override
            public void onTouchEvent(RecyclerView rv, MotionEvent e) {
            }

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
            }
        });

        return mView;
    }

    /**
     * Stores the emitter that the tap handler and the back button report to.
     */
    public void setClientSelectionListener(SingleEmitter<Client> emitter) {
        mClientSelectionEmitter = emitter;
    }

    /**
     * Must be called before onCreateView, since the adapter is created from this list there.
     */
    public void setClients(List<Client> clients) {
        mClients = clients;
    }

    @Override
    public void onStart() {
        super.onStart();

        // getDialog is null when the fragment is not shown as a dialog; otherwise the window is
        // resized after super.onStart has shown it, so it fills the screen in both directions.
        Dialog dialog = getDialog();
        if (dialog != null)
        {
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.MATCH_PARENT;
            dialog.getWindow().setLayout(width, height);
        }
    }

    /**
     * Every setter works on the one dialog made in the constructor, and build returns that same
     * instance each time it is called.
     */
    public static class Builder {
        private ClientSelectionDialog mInstance;

        public Builder(Context context) {
            mInstance = new ClientSelectionDialog();
        }

        public Builder setClientSelectionListener(SingleEmitter<Client> emitter) {
            mInstance.setClientSelectionListener(emitter);
            return this;
        }

        public Builder setClients(List<Client> clients) {
            // Sorting happens in place on the caller's list, so ["delta", "Alpha", "charlie"]
            // becomes ["Alpha", "charlie", "delta"]. If a name is null the comparator throws, the
            // exception is only logged, and the list is still stored in whatever order the sort
            // left it.
            try {

                // Sort the client list alphabetically by name, ignoring case.

                Comparator<Client> clientNameComparator = (client1, client2) ->
                        client1.getClientName().compareToIgnoreCase(client2.getClientName());
                Collections.sort(clients, clientNameComparator);
            } catch (Exception e) {
                Log.e(TAG, "Exception: " + e.toString());
            }

            mInstance.setClients(clients);
            return this;
        }

        public ClientSelectionDialog build() {
            return mInstance;
        }
    }
}
