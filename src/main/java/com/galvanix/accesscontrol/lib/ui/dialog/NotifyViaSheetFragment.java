/*
 * Shows a bottom sheet where the user picks how to send a message, and reports the choice as an
 * integer code through MessageTypeActionSheetListener. On API 27 and later, onCreateDialog paints
 * the window background so that the strip behind the navigation bar is white. onCreateView
 * inflates the layout, binds the views and hides the buttons for messaging apps that are not
 * installed. A click on an option maps the button id to a MESSAGE_TYPE_ constant, hands it to the
 * listener if one was given, and dismisses the sheet. onDestroyView releases the bindings made in
 * onCreateView.
 */
package com.galvanix.accesscontrol.lib.ui.dialog;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.galvanix.accesscontrol.AccessControlApplication;
import com.galvanix.accesscontrol.R;

public class NotifyViaSheetFragment extends BottomSheetDialogFragment {
    private static final String TAG              = "NotifyViaSheetFragment";
    private              Unbinder unbinder;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        // Earlier versions keep the default dialog window background.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            setWhiteNavigationBar(dialog);
        }
        return dialog;
    }

    @TargetApi(Build.VERSION_CODES.O_MR1)
    private void setWhiteNavigationBar(Dialog dialog) {
        Window window = dialog.getWindow();
        if (window != null) {
            DisplayMetrics      metrics = new DisplayMetrics();
            WindowManager       windowManager = window.getWindowManager();
            Display             display = windowManager.getDefaultDisplay();
            display.getMetrics(metrics);

            // Has no color set, so as layer 0 it draws nothing and the rest of the window stays
            // transparent.
            GradientDrawable dimDrawable = new GradientDrawable();

            GradientDrawable navigationBarDrawable = new GradientDrawable();
            navigationBarDrawable.setShape(GradientDrawable.RECTANGLE);
            navigationBarDrawable.setColor(Color.WHITE);

            Drawable[] layers = {dimDrawable, navigationBarDrawable};

            // white layer starts below the screen height, i.e. behind the navigation bar
            LayerDrawable windowBackground = new LayerDrawable(layers);
            // Worked example: if getMetrics reports heightPixels 1920, the white rectangle begins
            // 1920 pixels from the window's top and paints only the area past that point.
            windowBackground.setLayerInsetTop(1, metrics.heightPixels);

            window.setBackgroundDrawable(windowBackground);

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.message_type_action_sheet, container, false);

        // The unbinder is kept for onDestroyView. Binding has to come before the checks below,
        // because they use the bound button fields.
        unbinder = ButterKnife.bind(this, v);

        // Each check hides one option whose package is missing. The text message and share buttons
        // are never hidden here.
        if (!AccessControlApplication.isAppInstalled("org.telegram.messenger")) {
            btnMessageTypeActionSheetTelegram.setVisibility(View.GONE);
        }

        if (!AccessControlApplication.isAppInstalled("com.whatsapp")) {
            btnMessageTypeActionSheetWhatsApp.setVisibility(View.GONE);
        }

        if (!AccessControlApplication.isAppInstalled("com.whatsapp.w4b")) {
            btnMessageTypeActionSheetWhatsAppBusiness.setVisibility(View.GONE);
        }

        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // unbind releases the buttons and click listeners. Calling it a second time without a new
        // onCreateView would throw.
        unbinder.unbind();
    }

    /**
     * The codes are plain ints, and the callback receives one of the constants below.
     */
    public interface MessageTypeActionSheetListener {
        int MESSAGE_TYPE_WHATSAPP = 1;

        int MESSAGE_TYPE_TEXTMESSAGE = 2;

        int MESSAGE_TYPE_SHARE = 3;

        int MESSAGE_TYPE_TELEGRAM = 4;

        int MESSAGE_TYPE_WHATSAPP_BUSINESS = 5;

        void onMessageTypeSelected(int type);
    }

    /**
     * Set only by the one-argument constructor. Without it, a selection just closes the sheet.
     */
    private MessageTypeActionSheetListener listener;

    @BindView(R.id.btnMessageTypeActionSheetTelegram)
    Button btnMessageTypeActionSheetTelegram;

    @BindView(R.id.btnMessageTypeActionSheetWhatsApp)
    Button btnMessageTypeActionSheetWhatsApp;

    @BindView(R.id.btnMessageTypeActionSheetWhatsAppBusiness)
    Button btnMessageTypeActionSheetWhatsAppBusiness;

    @OnClick(R.id.btn_privacy_policy)
    public void onPrivacyPolicy(){
        // The URL comes from a string resource and is opened with a generic VIEW intent, so the
        // system chooses the handler.
        String url = getContext().getString(R.string.privacy_policy);
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        startActivity(i);
    }

    @OnClick(R.id.btnMessageTypeActionSheetCancel)
    public void onCancel(View view){
        // Dismisses only while the fragment is actually shown.
        if (isVisible()) {
            this.dismiss();
        }
    }

    @OnClick({R.id.btnMessageTypeActionSheetWhatsApp, R.id.btnMessageTypeActionSheetTextMessage, R.id.btnMessageTypeActionSheetSharing, R.id.btnMessageTypeActionSheetTelegram, R.id.btnMessageTypeActionSheetWhatsAppBusiness})
    public void onClick(View view){
        // Stays 0 if no case matches, and 0 is none of the listener's constants.
        int type = 0;
        switch(view.getId()){
            case R.id.btnMessageTypeActionSheetWhatsApp:
                type = MessageTypeActionSheetListener.MESSAGE_TYPE_WHATSAPP;
                break;
            case R.id.btnMessageTypeActionSheetTextMessage:
                type = MessageTypeActionSheetListener.MESSAGE_TYPE_TEXTMESSAGE;
                break;
            case R.id.btnMessageTypeActionSheetSharing:
                type = MessageTypeActionSheetListener.MESSAGE_TYPE_SHARE;
                break;
            case R.id.btnMessageTypeActionSheetTelegram:
                type = MessageTypeActionSheetListener.MESSAGE_TYPE_TELEGRAM;
                break;
            case R.id.btnMessageTypeActionSheetWhatsAppBusiness:
                type = MessageTypeActionSheetListener.MESSAGE_TYPE_WHATSAPP_BUSINESS;
                break;

        }

        if(listener != null){
            listener.onMessageTypeSelected(type);
        }
        // Runs whether or not a listener is set, so every selection closes the sheet.
        this.dismiss();
    }

    public NotifyViaSheetFragment(MessageTypeActionSheetListener listener) {
        this.listener = listener;
    }

    /**
     * The framework can use this constructor when it recreates the fragment. It leaves listener
     * null.
     */
    public NotifyViaSheetFragment() {
    }
}
