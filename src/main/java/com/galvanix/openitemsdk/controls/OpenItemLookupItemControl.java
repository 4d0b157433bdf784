package com.galvanix.openitemsdk.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row answered by choosing an item of the lookup group groupName from a list; tapping it asks
 * the listener to show that list, which puts the choice back with setValue.
 */
public class OpenItemLookupItemControl extends OpenItemInputControl {

    public interface OpenItemLookupItemControlListener {
        void onOpenItemLookupItemControlClick(OpenItemLookupItemControl control);
    }

    public String groupName;
    private OpenItemLookupItemControlListener lookupListener;

    public OpenItemLookupItemControl(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected View createValueView(Context context) {
        View view = super.createValueView(context);
        makePicker(v -> {
            if (lookupListener != null) lookupListener.onOpenItemLookupItemControlClick(this);
        });
        return view;
    }

    public void setOpenItemLookupItemControlListener(OpenItemLookupItemControlListener listener) {
        lookupListener = listener;
    }
}
