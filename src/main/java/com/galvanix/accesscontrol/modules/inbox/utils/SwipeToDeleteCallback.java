/*
 * Turns a left swipe on a RecyclerView row into a delete of that row's adapter position, and
 * paints the area the row uncovers while it slides. The constructor resolves the colours, label,
 * margin and text size from resources once. onSwiped passes the position and the delete callback
 * to the adapter, and onChildDraw repaints the strip on every frame of the movement.
 */
package com.galvanix.accesscontrol.modules.inbox.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.galvanix.accesscontrol.R;
import com.galvanix.accesscontrol.modules.inbox.adapters.InboxMessageAdapter;

/**
 * Swiping an inbox row to the left deletes its message through the adapter, which hands it to the
 * given delete callback (the same path as the action bar's delete). While the row moves, a red
 * strip with the word "Delete" shows behind it.
 */
public class SwipeToDeleteCallback extends ItemTouchHelper.SimpleCallback {

    private final InboxMessageAdapter mAdapter;
    private final InboxMessageAdapter.OnDeleteCallback mOnDelete;
    private final ColorDrawable mBackground;
    private final Paint mTextPaint;
    private final String mLabel;
    private final int mMargin;

    public SwipeToDeleteCallback(Context context, InboxMessageAdapter adapter, InboxMessageAdapter.OnDeleteCallback onDelete) {
        // Drag flags of 0 turn dragging off, and only LEFT swipes are reported to onSwiped, so a
        // right swipe does nothing.
        super(0, ItemTouchHelper.LEFT);
        this.mAdapter = adapter;
        this.mOnDelete = onDelete;

        mBackground = new ColorDrawable(ContextCompat.getColor(context, R.color.inbox_swipe_delete));
        mLabel = context.getString(R.string.inbox_delete);
        mMargin = context.getResources().getDimensionPixelSize(R.dimen.inbox_swipe_label_margin);

        mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTextPaint.setColor(ContextCompat.getColor(context, R.color.inbox_swipe_delete_text));
        mTextPaint.setTextSize(context.getResources().getDimension(R.dimen.inbox_swipe_label_size));
        // With right alignment the x given to drawText is the label's right edge, so the text ends
        // mMargin pixels inside the row's right edge.
        mTextPaint.setTextAlign(Paint.Align.RIGHT);
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
        return false;
    }

    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
        // A holder that is being removed or rebound reports NO_POSITION, and then nothing is
        // deleted.
        int position = viewHolder.getAdapterPosition();
        if (position != RecyclerView.NO_POSITION && mAdapter != null)
            mAdapter.delete(position, mOnDelete);
    }

    @Override
    public void onChildDraw(@NonNull Canvas c, @NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder,
                            float dX, float dY, int actionState, boolean isCurrentlyActive) {
        // The base call translates the row by dX; the strip below fills the gap the row leaves.
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);

        View item = viewHolder.itemView;
        if (dX < 0) {
            // dX is negative on a left swipe, so for a row whose right edge is 1080 and dX = -300
            // the strip runs from 780 to 1080.
            mBackground.setBounds(item.getRight() + (int) dX, item.getTop(), item.getRight(), item.getBottom());
            mBackground.draw(c);

            // ascent is negative, so subtracting half of (descent + ascent) centres the text; for
            // top 0, height 200, ascent -30 and descent 8 the baseline is 100 + 11 = 111.
            float baseline = item.getTop() + item.getHeight() / 2f - (mTextPaint.descent() + mTextPaint.ascent()) / 2f;
            c.drawText(mLabel, item.getRight() - mMargin, baseline, mTextPaint);
        } else {
            // Empty bounds leave nothing painted once the row is back in place or moves right.
            mBackground.setBounds(0, 0, 0, 0);
        }
    }
}
