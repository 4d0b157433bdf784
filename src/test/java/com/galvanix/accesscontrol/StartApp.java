package com.galvanix.accesscontrol;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.galvanix.accesscontrol.lib.ui.dialog.OTPDialog;
import com.galvanix.accesscontrol.modules.registration.RegistrationActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import server.EstateServer;

/**
 * The app's start command (README): the backend stand-in on loopback, then the app under
 * Robolectric (its host here) from its launcher activity. AppHost does the host's part: it runs the
 * main looper until the screen settles and starts the activities the app asks for. With
 * -Dregister=NUMBER it registers that mobile number as a member would. At the end it prints the
 * activity shown with its visible texts and writes target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        EstateServer server = new EstateServer(EstateServer.DEFAULT_PORT).start();
        try {
            AppHost host = AppHost.launch(LaunchActivity.class);
            Activity shown = host.settle(3000);
            String number = System.getProperty("register");
            if (number != null && shown instanceof RegistrationActivity) {
                shown = register(host, server, number);
            }
            report(shown);
        } finally {
            server.stop();
        }
    }

    /** Registers as a member would: the number, then the PIN the server texted to it. */
    static Activity register(AppHost host, EstateServer server, String number) throws Exception {
        Activity registration = host.top();
        ((EditText) registration.findViewById(R.id.et_registration_mobile_number)).setText(number);
        registration.findViewById(R.id.btn_registration_register).performClick();
        AppHost.idle(2000);
        String pin = server.store().lastPinSentTo(number);
        System.out.println("SMS to " + number + ": PIN " + pin);
        for (Fragment fragment : ((FragmentActivity) registration).getSupportFragmentManager().getFragments()) {
            if (fragment instanceof OTPDialog && pin != null) ((OTPDialog) fragment).getInput().setText(pin);
        }
        return host.settle(3000);
    }

    static void report(Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        System.out.println("Shown: " + activity.getClass().getName());
        List<String> texts = new ArrayList<>();
        collectTexts(root, texts);
        for (String text : texts) System.out.println("  " + text);
        root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.EXACTLY));
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: " + png.getAbsolutePath());
    }

    static void collectTexts(View view, List<String> texts) {
        if (!view.isShown()) return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) texts.add(text.toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collectTexts(group.getChildAt(i), texts);
        }
    }
}
