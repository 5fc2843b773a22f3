package standin;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystem;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.Predicate;

/**
 * The host's part of the device, for the start and the tests: it sets the device up, lets it run
 * until it is quiet, lets its clock pass so that due alarms fire, and answers for its user (a
 * dialog's button, a permission, an activity started for a result).
 */
public final class Device {
    /** The action of the sign-in screen that the sign-in stand-in starts. */
    static final String SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";

    private Device() {
    }

    /** A device in Korea, whose plug-in service stand-in is running. */
    public static void prepare() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getSystemService(TelephonyManager.class)).setNetworkCountryIso("kr");
        DorlaviaService.start(app);
    }

    /**
     * Runs the main thread's queue and waits for background work (the plug-in's requests) until
     * the device has been quiet for a moment, or at most 20 seconds.
     */
    public static void settle() {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        long deadline = System.currentTimeMillis() + 20000;
        int quiet = 0;
        while (quiet < 8 && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            boolean busy = pool.getActiveCount() > 0 || !pool.getQueue().isEmpty();
            quiet = busy ? 0 : quiet + 1;
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the seconds pass on the device's clock; the alarms that fall due then fire. */
    public static void passTime(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        ShadowAlarmManager alarms = shadowOf(RuntimeEnvironment.getApplication().getSystemService(AlarmManager.class));
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            boolean wallClock = alarm.type == AlarmManager.RTC || alarm.type == AlarmManager.RTC_WAKEUP;
            if (alarm.triggerAtTime <= (wallClock ? ShadowSystem.currentTimeMillis() : SystemClock.elapsedRealtime())) {
                alarms.fireAlarm(alarm);
            }
        }
        settle();
    }

    /** The dialog shown last that is still showing, or null. */
    public static Dialog showingDialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing()) {
                return shown.get(i);
            }
        }
        return null;
    }

    /**
     * Presses, on the showing dialog, the button whose text is the label, or else the view whose
     * id's name holds it (such as "close").
     */
    public static void press(String label) {
        Dialog dialog = showingDialog();
        if (dialog == null) {
            throw new IllegalStateException("no dialog is showing");
        }
        if (dialog instanceof AlertDialog) {
            for (Button button : buttons((AlertDialog) dialog)) {
                if (button.getText().toString().equalsIgnoreCase(label)) {
                    button.performClick();
                    settle();
                    return;
                }
            }
        }
        // The user waits a moment for a control that is still loading its image.
        View view = findNamed(dialog.getWindow().getDecorView(), label);
        for (long until = System.currentTimeMillis() + 5000; view == null && System.currentTimeMillis() < until; ) {
            settle();
            view = findNamed(dialog.getWindow().getDecorView(), label);
        }
        if (view == null) {
            throw new IllegalArgumentException("the dialog has no button " + label);
        }
        view.performClick();
        settle();
    }

    /** The alert's shown buttons: positive, negative, neutral. */
    static List<Button> buttons(AlertDialog dialog) {
        List<Button> shown = new ArrayList<>();
        for (int which : new int[]{AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_NEUTRAL}) {
            Button button = dialog.getButton(which);
            if (button != null && button.getVisibility() == View.VISIBLE) {
                shown.add(button);
            }
        }
        return shown;
    }

    private static View findNamed(View root, String label) {
        return find(root, view -> {
            if (view.getId() <= 0 || view.getVisibility() != View.VISIBLE || !view.isClickable()) {
                return false;
            }
            try {
                return view.getResources().getResourceEntryName(view.getId()).contains(label);
            } catch (android.content.res.Resources.NotFoundException e) {
                return false; // a view of the framework's own
            }
        });
    }

    /** The first view in the tree, depth first, that passes the test, or null. */
    static View find(View view, Predicate<View> test) {
        if (test.test(view)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), test);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The user grants or denies the permissions that the activity asked for last. */
    public static void answerPermissions(Activity activity, boolean grant) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (grant) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        }
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        settle();
    }

    /**
     * The user answers an activity started for a result: on the sign-in screen the value is the
     * account to sign in with; elsewhere it is the picked file's path or Uri. A null value cancels.
     */
    public static void answer(Activity requester, Intent started, String value) {
        Intent data = null;
        if (value != null) {
            data = new Intent();
            if (SIGN_IN.equals(started.getAction())) {
                data.putExtra(AccountManager.KEY_ACCOUNT_NAME, value);
            } else {
                data.setData(value.startsWith("/") ? Uri.fromFile(new File(value)) : Uri.parse(value));
            }
        }
        shadowOf(requester).receiveResult(started, value == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, data);
        settle();
    }

    /** The camera answers the file chooser: it wrote the photo to the path it was given. */
    public static void answerWithPhoto(Activity requester, Intent started) {
        shadowOf(requester).receiveResult(started, Activity.RESULT_OK, null);
        settle();
    }
}
