/*
 * Shows the estate names passed in by the caller and hands the tapped one back as an activity
 * result. onCreate reads the estate list and phone number from the starting Intent, binds the list
 * to an EstateAdapter in a vertical RecyclerView, and attaches a touch listener that turns a
 * completed single tap into the result. The chosen name goes back under SELECTED_ESTATE along with
 * the phone number as received, and the activity then finishes. A caller whose user leaves without
 * tapping gets no SELECTED_ESTATE extra.
 */
package com.galvanix.accesscontrol.modules.registration;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galvanix.accesscontrol.AccessControlApplication;
import com.galvanix.accesscontrol.R;
import com.galvanix.accesscontrol.modules.registration.adapters.EstateAdapter;
import com.galvanix.openitemsdk.helpers.UIHelper;

import java.util.ArrayList;

public class ChooseEstateActivity extends AppCompatActivity {

    private static final String TAG = "ChooseEstateActivity";

    /**
     * Kept as a field so the anonymous listeners below can reach the activity as a Context.
     */
    private Activity mActivity = this;
    private EstateAdapter mAdapter;
    private RecyclerView mEstateRecycler;
    private RecyclerView.LayoutManager mLayoutManager;
    /**
     * Never null once onCreate has run, because a missing extra is replaced by an empty list,
     * which simply shows no rows.
     */
    private ArrayList<String> mEstates;
    /**
     * Sent back in the result so the caller gets the number it passed in, or an empty string when
     * the extra was absent.
     */
    private String mPhonenumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.choose_estate_activity);

        AccessControlApplication application = (AccessControlApplication) mActivity.getApplication();

        mEstateRecycler = findViewById(R.id.recycler_estates);
        mEstateRecycler.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(mActivity);
        mEstateRecycler.setLayoutManager(mLayoutManager);

        mEstates = getIntent().getStringArrayListExtra("LIST_OF_ESTATES");
        if (mEstates == null) {
            Log.e(TAG, "No estates sent from registration.");
            mEstates = new ArrayList<>();
        }

        mPhonenumber = getIntent().getStringExtra("PHONE_NUMBER_REGISTRATION");
        if (mPhonenumber == null) {
            Log.e(TAG, "Phone number not sent from registration.");
            mPhonenumber = "";
        }

        // The adapter's mDataset is indexed by the same adapter positions the touch listener
        // computes, which is how a tapped row maps back to an estate name.
        mAdapter = new EstateAdapter(mEstates);
        mEstateRecycler.setAdapter(mAdapter);

        mEstateRecycler.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
            // Only onSingleTapUp answers true, so the detector reports true just for the up event
            // that ends a plain tap, while down, scroll and long-press sequences yield false and
            // are left to the rows.
            GestureDetector mGestureDetector = new GestureDetector(ChooseEstateActivity.this.mActivity,
                    new GestureDetector.SimpleOnGestureListener() {
                        @Override
                        public boolean onSingleTapUp(MotionEvent e) {
                            return true;
                        }

                        @Override
                        public void onLongPress(MotionEvent e) {
                            View child = mEstateRecycler.findChildViewUnder(e.getX(), e.getY());
                            int position = mEstateRecycler.getChildAdapterPosition(child);

                            if (child != null) {
                                Log.d(TAG, "Long press at position: " + String.valueOf(position));
                            }
                        }
                    });

            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                // For example, a tap on the third row of an unscrolled list gives child as that
                // row's view and position 2.
                View child = rv.findChildViewUnder(e.getX(), e.getY());
                int position = rv.getChildAdapterPosition(child);
                // The detector sees each event that lands on a row, so it gets the down before the
                // matching up, and the branch runs only when it reports a finished tap.
                if (child != null && mGestureDetector.onTouchEvent(e)) {
                    if (e.getAction() == MotionEvent.ACTION_SCROLL) {
                        UIHelper.setDeselectedBackground(child);
                    }
                    if (e.getAction() == MotionEvent.ACTION_UP) {
                        UIHelper.setSelectedBackground(child);
                    }
                    Log.d(TAG, "Single tap at position: " + String.valueOf(position));
                    // setResult must come before finish so the caller receives RESULT_OK with both
                    // extras; any exception, such as a position past the end of the list, is
                    // logged and the activity stays open.
                    try {
                        String selectedEstate = mAdapter.mDataset.get(position);
                        Log.d(TAG, "Selected estate: " + selectedEstate);

                        Intent returnIntent = new Intent();
                        returnIntent.putExtra("SELECTED_ESTATE", selectedEstate);
                        returnIntent.putExtra("PHONE_NUMBER_REGISTRATION", mPhonenumber);

                        ChooseEstateActivity.this.setResult(RESULT_OK, returnIntent);
                        ChooseEstateActivity.this.finish();
                    } catch (Exception ex) {
                        Log.e(TAG, "Error opening message.", ex);
                    }

                    // Returning true makes the RecyclerView take the event, so the row's own views
                    // do not also handle the tap.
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
    }

    @Override
    public void onResume() {
        super.onResume();
        String ActivityName = "ChooseEstateActivity";
        Log.i(TAG, "Setting screen name: " + ActivityName);
    }
}
