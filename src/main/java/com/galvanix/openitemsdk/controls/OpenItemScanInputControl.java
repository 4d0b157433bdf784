package com.galvanix.openitemsdk.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A row answered with a code, typed in or scanned: tapping the image takes the focus and asks the
 * listener to scan; the scanned code goes to the focused row. A photo is optional (photoRequired).
 */
public class OpenItemScanInputControl extends OpenItemPhotoControl {

    public interface OpenItemScanControlListener {
        void onOpenItemScanControlClick(OpenItemScanInputControl control);
    }

    private OpenItemScanControlListener scanListener;

    public OpenItemScanInputControl(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected View createValueView(Context context) {
        LinearLayout row = new LinearLayout(context);
        View text = createTextField(context);
        row.addView(text, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        row.addView(super.createValueView(context));
        return row;
    }

    @Override
    protected void onImageClick() {
        setFocus();
        if (scanListener != null) scanListener.onOpenItemScanControlClick(this);
    }

    public void setOpenItemScanControlListener(OpenItemScanControlListener listener) {
        scanListener = listener;
    }

    @Override
    public Object getValue() {
        return etValue.getText().toString();
    }

    @Override
    public boolean isValid() {
        return isTextValid(etValue.getText().toString()) && super.isValid();
    }
}
