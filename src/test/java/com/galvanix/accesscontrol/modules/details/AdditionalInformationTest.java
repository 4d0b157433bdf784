/*
 * Checks that a file input on the additional-information page gets a camera photo. It sets the
 * page link in AppData, hosts the fragment in a bare FragmentActivity, makes a camera activity
 * resolvable and prepares the Pictures folder. It then opens the web view's file chooser and
 * answers the started chooser. The test passes when the output the camera was offered is a content
 * URI and the page's callback gets exactly one .jpg URI, even though the camera's reply carries no
 * data.
 */
package com.galvanix.accesscontrol.modules.details;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.webkit.WebView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;

import com.galvanix.accesscontrol.R;
import com.galvanix.accesscontrol.config.AppData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The additional-information page, whose file inputs take a photo from the camera app. */
@RunWith(RobolectricTestRunner.class)
public class AdditionalInformationTest {

    @Test
    public void aPhotoTakenForAFileInputReachesThePage() throws Exception {
        AppData.getInstance().setMobileAppAdditionalInformationLink("http://127.0.0.1:8089/info?tabname=Info");
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        AdditionalInformationFragment page = new AdditionalInformationFragment();
        // commitNow runs the transaction at once, so page.getView() below already returns the
        // created view.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();

        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "com.example.camera.Capture";
        // Registers an activity that answers ACTION_IMAGE_CAPTURE, so this test's package manager
        // resolves a camera for the capture intent.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        // As on a device, the shared folders (Pictures) lie in the external storage folder, and the
        // FileProvider's folders are this app's (it keeps those of the first app a test made).
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        // The field is private and static, so reflection is needed to reach it; the map outlives a
        // single test in the same JVM.
        Field folders = FileProvider.class.getDeclaredField("sCache");
        folders.setAccessible(true);
        ((Map<?, ?>) folders.get(null)).clear();
        // The photo file is created inside Pictures, so the folder must exist before the chooser
        // opens.
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).mkdirs();

        WebView web = page.getView().findViewById(R.id.webview);
        AtomicReference<Uri[]> upload = new AtomicReference<>();
        // upload::set serves as the ValueCallback, so whatever the page hands back lands in the
        // reference; null is passed for the chooser parameters.
        shadowOf(web).getWebChromeClient().onShowFileChooser(web, upload::set, null);

        // The fragment starts the chooser for a result; the capture intent travels as its first
        // initial intent.
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        Parcelable[] offered = chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS);
        // EXTRA_OUTPUT is where the camera must write; a content scheme shows the URI was built
        // through FileProvider and not as a plain file URI.
        Uri output = ((Intent) offered[0]).getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content", output.getScheme());

        // The camera app writes the photo to the output and answers with an intent without data.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent());
        // With RESULT_OK and no data, the page must fall back to the output URI it made, so
        // exactly one URI arrives.
        assertNotNull(upload.get());
        assertEquals(1, upload.get().length);
        // getPath of the content URI ends in the file's name, which must carry the .jpg extension.
        assertTrue(new File(upload.get()[0].getPath()).getName().endsWith(".jpg"));
    }
}
