package com.galvanix.openitemsdk.controls;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;

/**
 * A row answered with a photo: tapping the image asks the listener to take one, which it hands back
 * with setPhoto. The value is the photo as Base64 JPEG, "" before one is taken.
 */
public class OpenItemPhotoControl extends OpenItemInputControl {

    public interface OpenItemPhotoControlListener {
        void onOpenItemPhotoControlClick(OpenItemPhotoControl control);
    }

    public boolean photoRequired;
    /** Whether a taken photo replaces the placeholder image. */
    public boolean showPhoto;
    protected ImageView ivPhoto;
    private String photo;
    private OpenItemPhotoControlListener photoListener;

    public OpenItemPhotoControl(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected View createValueView(Context context) {
        ivPhoto = new ImageView(context);
        ivPhoto.setImageResource(android.R.drawable.ic_menu_camera);
        ivPhoto.setOnClickListener(v -> onImageClick());
        return ivPhoto;
    }

    protected void onImageClick() {
        if (photoListener != null) photoListener.onOpenItemPhotoControlClick(this);
    }

    public void setOpenItemPhotoControlListener(OpenItemPhotoControlListener listener) {
        photoListener = listener;
    }

    public void setPhotoPlaceHolderResource(int resId) {
        ivPhoto.setImageResource(resId);
    }

    public void setPhoto(Bitmap bitmap) {
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, jpeg);
        photo = Base64.encodeToString(jpeg.toByteArray(), Base64.NO_WRAP);
        if (showPhoto) ivPhoto.setImageBitmap(bitmap);
        valueChanged();
    }

    public String getPhoto() {
        return photo;
    }

    @Override
    public Object getValue() {
        return photo == null ? "" : photo;
    }

    @Override
    public boolean isValid() {
        return !photoRequired || photo != null;
    }
}
