package com.galvanix.accesscontrol.lib.ui;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * Search field whose compound drawables act as buttons. A tap that starts and ends on one of the
 * drawables goes to the {@link DrawableClickListener} (the inbox opens its menu from the drawable
 * at the end) and does not move the cursor or open the keyboard. Every other touch is the
 * field's own.
 */
public class SearchBoxWidget extends AppCompatEditText {

    /**
     * Which compound drawable was tapped.
     */
    public enum DrawablePosition {
        LEFT, TOP, RIGHT, BOTTOM
    }

    public interface DrawableClickListener {
        /**
         * @param target      this search box, for example as the anchor of a popup
         * @param drawableHit the drawable that was tapped
         */
        void onClick(View target, DrawablePosition drawableHit);
    }

    private DrawableClickListener mDrawableClickListener;

    /**
     * The drawable under the pointer at ACTION_DOWN, or null when the press began on the text.
     */
    private DrawablePosition mPressed;

    public SearchBoxWidget(Context context) {
        super(context);
    }

    public SearchBoxWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SearchBoxWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setDrawableClickListener(DrawableClickListener listener) {
        this.mDrawableClickListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mDrawableClickListener != null) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    mPressed = drawableAt(event.getX(), event.getY());
                    if (mPressed != null)
                        return true;
                    break;

                case MotionEvent.ACTION_MOVE:
                    if (mPressed != null)
                        return true;
                    break;

                case MotionEvent.ACTION_UP:
                    if (mPressed != null) {
                        DrawablePosition hit = drawableAt(event.getX(), event.getY());
                        DrawablePosition pressed = mPressed;
                        mPressed = null;
                        if (hit == pressed) {
                            performClick();
                            mDrawableClickListener.onClick(this, hit);
                        }
                        return true;
                    }
                    break;

                case MotionEvent.ACTION_CANCEL:
                    if (mPressed != null) {
                        mPressed = null;
                        return true;
                    }
                    break;
            }
        }

        return super.onTouchEvent(event);
    }

    /**
     * The drawable whose strip along the matching edge holds the point. The strip is as wide as
     * the drawable plus its padding, so a tap just beside a small icon still counts.
     */
    private DrawablePosition drawableAt(float x, float y) {
        Drawable[] drawables = getCompoundDrawables();
        int width = getWidth();
        int height = getHeight();
        int padding = getCompoundDrawablePadding();

        if (drawables[2] != null && x >= width - getPaddingRight() - bounds(drawables[2]).width() - padding)
            return DrawablePosition.RIGHT;
        if (drawables[0] != null && x <= getPaddingLeft() + bounds(drawables[0]).width() + padding)
            return DrawablePosition.LEFT;
        if (drawables[1] != null && y <= getPaddingTop() + bounds(drawables[1]).height() + padding)
            return DrawablePosition.TOP;
        if (drawables[3] != null && y >= height - getPaddingBottom() - bounds(drawables[3]).height() - padding)
            return DrawablePosition.BOTTOM;

        return null;
    }

    private static Rect bounds(Drawable drawable) {
        Rect rect = drawable.getBounds();
        if (rect.isEmpty())
            rect = new Rect(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        return rect;
    }
}
