package com.galvanix.accesscontrol;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part that a device does and Robolectric leaves to its caller: it starts the activities
 * the app asks for, hands a finished activity's result back to the one that asked for it, and lets
 * looper time pass.
 */
public final class AppHost {

    private static final class Started {
        final Activity activity;
        final Intent intent;
        final int requestCode;

        Started(Activity activity, Intent intent, int requestCode) {
            this.activity = activity;
            this.intent = intent;
            this.requestCode = requestCode;
        }
    }

    private final Deque<Started> stack = new ArrayDeque<>();

    /** Every screen a host started, so that closeAll can end them. */
    private static final List<ActivityController<? extends Activity>> screens = new ArrayList<>();

    public static AppHost launch(Class<? extends Activity> launcher) throws ReflectiveOperationException {
        TestBackend.enableClicks();
        AppHost host = new AppHost();
        host.stack.push(new Started(setUp(Robolectric.buildActivity(launcher)), null, -1));
        return host;
    }

    /**
     * Opens a link as a device delivers it: the package manager picks the activity whose manifest
     * filter takes the VIEW intent.
     */
    public static AppHost open(String link) throws ReflectiveOperationException {
        TestBackend.enableClicks();
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE);
        ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(view, 0);
        if (target == null) throw new AssertionError("no activity takes " + link);
        AppHost host = new AppHost();
        host.stack.push(new Started(start(view.setClassName(target.activityInfo.packageName, target.activityInfo.name)), null, -1));
        return host;
    }

    /** Runs the looper for the given time at most until nothing more starts or finishes; the activity on top. */
    public Activity settle(long millis) throws InterruptedException {
        for (int round = 0; round < 20; round++) {
            idle(millis);
            Started top = stack.peek();
            ShadowActivity.IntentForResult next = shadowOf(top.activity).getNextStartedActivityForResult();
            while (next != null && next.intent.getComponent() == null) {
                // a system screen (dialler, permission or Bluetooth prompt): nothing to start here
                next = shadowOf(top.activity).getNextStartedActivityForResult();
            }
            if (next != null) {
                stack.push(new Started(start(next.intent), next.intent, next.requestCode));
            } else if (top.activity.isFinishing() && stack.size() > 1) {
                stack.pop();
                if (top.requestCode >= 0) {
                    shadowOf(stack.peek().activity).receiveResult(top.intent,
                            shadowOf(top.activity).getResultCode(), shadowOf(top.activity).getResultIntent());
                }
            } else {
                return top.activity;
            }
        }
        return stack.peek().activity;
    }

    public Activity top() {
        return stack.peek().activity;
    }

    /** The texts of the dialogs the activity shows. */
    public static List<String> dialogTexts(Activity activity) {
        List<String> texts = new ArrayList<>();
        for (View root : dialogRoots(activity)) StartApp.collectTexts(root, texts);
        return texts;
    }

    /** A view of a dialog the activity shows, by id; null when none has it. */
    public static View dialogView(Activity activity, int id) {
        for (View root : dialogRoots(activity)) {
            if (root.findViewById(id) != null) return root.findViewById(id);
        }
        return null;
    }

    private static List<View> dialogRoots(Activity activity) {
        List<View> roots = new ArrayList<>();
        for (Fragment fragment : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
            if (fragment instanceof DialogFragment && ((DialogFragment) fragment).getDialog() != null) {
                roots.add(((DialogFragment) fragment).getDialog().getWindow().getDecorView());
            }
        }
        return roots;
    }

    @SuppressWarnings("unchecked")
    private static Activity start(Intent intent) {
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            return setUp(Robolectric.buildActivity(type, intent));
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Activity setUp(ActivityController<? extends Activity> screen) {
        screens.add(screen);
        return screen.setup().get();
    }

    /**
     * Ends the screens the hosts started, as a device does when the app closes, so that replies to
     * their requests reach no later test.
     */
    public static void closeAll() {
        for (ActivityController<? extends Activity> screen : screens)
            if (!screen.get().isDestroyed()) screen.pause().stop().destroy();
        screens.clear();
    }

    /** Lets looper time pass (splash delays) while background replies arrive. */
    public static void idle(long millis) throws InterruptedException {
        for (long passed = 0; passed < millis; passed += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
    }
}
