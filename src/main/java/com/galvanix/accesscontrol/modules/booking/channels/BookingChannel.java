/*
 * Serves as the base for the booking options shown as tappable tiles in a list. Each subclass
 * supplies a label, an icon, a register() gate and a click action, while this class holds the
 * hosting fragment and reaches the context and activity through it. A ViewHolder draws one channel
 * and forwards taps on its whole item view. The result listener passed to setOnResultListener is
 * stored and handed back by getOnResultListener. Helpers show a warning snackbar over the
 * activity's content and check the contacts permission.
 */
package com.galvanix.accesscontrol.modules.booking.channels;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.material.snackbar.Snackbar;
import com.galvanix.accesscontrol.R;
import com.galvanix.accesscontrol.modules.booking.lib.BookingHelper;
import com.galvanix.accesscontrol.utils.Utils;

public abstract class BookingChannel {

    /**
     * Every context and activity lookup goes through this fragment, so those lookups return
     * whatever the fragment returns, including null while it is not attached.
     */
    Fragment fragment;
    BookingHelper.OnResultListener onResultListener;
    private View.OnClickListener onClick;

    /**
     * Returns null when the fragment has no context, so a subclass's getDrawable() can be called
     * before attachment; ViewHolder.bind then leaves the image alone.
     */
    Drawable getDrawable(int id){
        if(getContext() != null) {
            return getContext().getResources().getDrawable(id);
        }
        return null;
    }

    /**
     * Falls back to the empty string rather than null, so ViewHolder.bind still sets the text and
     * shows a blank label.
     */
    String getLabel(int id){
        if(getContext() != null) {
            return getContext().getString(id);
        }
        return "";
    }

    public abstract String getLabel();
    public abstract Drawable getDrawable();
    /**
     * Returns this to enable the channel or null to leave it out, as AdvancedBooking does with its
     * configuration flag.
     */
    public abstract BookingChannel register();
    public abstract void onClick(View v);

    public void onActivityResult(Context context, int requestCode, int resultCode, Intent data){
        //ToDo manage some generic results
        return;
    }

    public Context getContext() {
        return fragment.getContext();
    }

    public FragmentActivity getActivity() {
        return fragment.getActivity();
    }

    public Fragment getFragment() {
        return fragment;
    }

    public BookingChannel(Fragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Returns this so the setter can be chained onto the channel it configures.
     */
    public BookingChannel setOnResultListener(BookingHelper.OnResultListener onResultListener) {
        this.onResultListener = onResultListener;
        return this;
    }

    public BookingHelper.OnResultListener getOnResultListener(){
        return onResultListener;
    }

    /**
     * Anchors the snackbar on the first child of the activity's content frame, the root of the
     * inflated layout. It therefore needs a non-null activity and a content frame that has at
     * least one child.
     */
    public void showWarningBanner(Context ctx, String message){
        Utils.showSnackbar(
                ctx,
                (ViewGroup)((ViewGroup)getActivity().findViewById(android.R.id.content)).getChildAt(0),
                message,
                Utils.Warning
        );
    }

    /**
     * Returns true only when READ_CONTACTS is already granted. It returns false when the fragment
     * or its activity is missing. Otherwise it shows an indefinite snackbar whose OK action
     * requests the permission with request code REQUEST_CODE_PERMISSION_READ_CONTACTS, and returns
     * false. The grant arrives later through the fragment's permission callback, so the caller has
     * to try again.
     */
    public boolean requestBookingPermissions(Fragment f, View v){

        // Without a fragment attached to an activity, neither the permission check nor the
        // snackbar can run, so the call reports no permission.
        if(f == null || f.getActivity() == null){
            return false;
        }


        //Permission to read contacts is needed for the contact picker.
        if (ActivityCompat.checkSelfPermission(f.getActivity(), Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            // Ask for the permission from the snackbar action

            Snackbar.make(v==null?f.getActivity().findViewById(android.R.id.content):v,
                    f.getString(R.string.contacts_permission),
                    Snackbar.LENGTH_INDEFINITE)
                    .setAction("OK", view -> f.requestPermissions(new String[]{Manifest.permission.READ_CONTACTS},Utils.REQUEST_CODE_PERMISSION_READ_CONTACTS))
                    .show();

            return false;
        }
        return true;
    }

    /**
     * Holds one channel tile; ButterKnife fills the image and text views in the constructor, and
     * rootView is kept as the click target and as the view getViewAnchor returns.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder{

        @BindView(R.id.iv_booking_channel) ImageView ivBookingChannel;
        @BindView(R.id.tv_booking_channel)  TextView tvBookingChannel;

        View rootView;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this,itemView);
            this.rootView = itemView;
        }

        public void bind(BookingChannel channel){
            Drawable d = channel.getDrawable();
            String label = channel.getLabel();

            // An icon is set only while the fragment is attached; otherwise the ImageView keeps
            // whatever drawable it already had.
            if(d != null && channel.getContext() != null){
                ivBookingChannel.setImageDrawable(d);
            }
            // The base helper returns an empty string rather than null, so this check only matters
            // for subclasses that return null themselves.
            if(label != null){
                tvBookingChannel.setText(label);
            }
        }

        /**
         * The listener goes on the whole item view, so a tap anywhere on the tile fires it.
         */
        public void setOnClickListener(View.OnClickListener onClickListener) {
            rootView.setOnClickListener(onClickListener);
        }

        public View getViewAnchor(){
            return rootView;
        }

    }
}
