/*
 * Row taps and long presses are recognised by one GestureDetector, which receives the events that
 * RecyclerView offers to onInterceptTouchEvent. A tap is reported from onInterceptTouchEvent,
 * because onSingleTapUp makes the detector return true for the up event that ends it. A long press
 * is reported from inside the detector's onLongPress callback. Either way, the row is found again
 * from the event's coordinates and passed on with its adapter position.
 */
package com.galvanix.accesscontrol.modules.support.utils;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Reports taps and long presses on a RecyclerView's rows with the row's adapter position, for
 * adapters that set no listeners of their own.
 */
public class RecyclerTouchListener implements RecyclerView.OnItemTouchListener {

    public interface ClickListener {
        void onClick(View view, int position);

        void onLongClick(View view, int position);
    }

    private final GestureDetector mGestureDetector;
    private final ClickListener mClickListener;

    public RecyclerTouchListener(Context context, final RecyclerView recyclerView, final ClickListener clickListener) {
        mClickListener = clickListener;
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Returning true makes GestureDetector.onTouchEvent return true for the up event
                // of a tap, and that is how onInterceptTouchEvent tells a tap from the other
                // events it sees.
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                if (child != null && clickListener != null)
                    clickListener.onLongClick(child, recyclerView.getChildAdapterPosition(child));
            }
        });
    }

    /**
     * Never takes the touch from the rows, so they still scroll and show their pressed state.
     */
    @Override
    public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent e) {
        View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
        // Because of short-circuiting, the detector gets an event only when a row lies under it
        // and a listener is set, so touches over empty space never reach it.
        if (child != null && mClickListener != null && mGestureDetector.onTouchEvent(e)) {
            int position = recyclerView.getChildAdapterPosition(child);
            // A row that is being removed, or whose layout is still pending, has NO_POSITION, and
            // a tap on it is dropped.
            if (position != RecyclerView.NO_POSITION)
                mClickListener.onClick(child, position);
        }
        return false;
    }

    /**
     * Stays empty because onInterceptTouchEvent always returns false, and RecyclerView sends
     * onTouchEvent only to a listener that has intercepted.
     */
    @Override
    public void onTouchEvent(RecyclerView recyclerView, MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
