/*
 * Plays the engine's side of the game under Robolectric. Each input line becomes a call on
 * AppActivity or the plug-in, or an answer given in the device user's place. After each line,
 * report() prints only what is new since the last report, judged by counters and remembered sets.
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.service.notification.StatusBarNotification;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;

import com.dorlavia.plugin.Plugin;
import com.dorlavia.plugin.R;
import com.dorlavia.plugin.view.PNWView;
import com.google.android.gms.ads.AdView;

import org.cocos2dx.cpp.AppActivity;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystem;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The start (the engine's side of the game, which is not rebuilt): it launches AppActivity under
 * Robolectric with the stand-ins, then reads lines from standard input, each one call the engine
 * makes or one answer of the device's user, and prints what comes of it: the calls into the
 * engine's native side, the plug-in's messages (until the game's own listener replaces the
 * start's), and what the device shows.
 *
 * Lines:
 *   method arg...           calls that public method of the activity that cppCall() returns
 *   Plugin.method arg...    calls the plug-in's static method (an Activity parameter takes the activity)
 *   press LABEL             presses the showing dialog's button (or view, such as "close")
 *   grant | deny            answers the last permission request
 *   pick VALUE | cancel     answers the activity started for a result: the account on the
 *                           sign-in screen, or a file's path or Uri in the file chooser
 *   photo                   the camera answers the file chooser
 *   wait SECONDS            lets time pass; due alarms fire
 *   page alert|confirm TEXT the page in the showing web dialog calls a JavaScript dialog
 *   page file TYPE...       the page asks for a file of those MIME types
 * Arguments are split at spaces; "double quotes" keep spaces. A byte[] argument is a file's path.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    /** The log tags of the plug-in and of the stand-ins that tell what the services were sent. */
    private static final Set<String> LOG_TAGS = new HashSet<>(Arrays.asList("DorlaViaPlugin", "BillingClient", "Tapjoy", "AdMob"));
    private static final Pattern TOKEN = Pattern.compile("\"([^\"]*)\"|(\\S+)");

    private final ConcurrentLinkedQueue<String> messages = new ConcurrentLinkedQueue<>();
    private final List<Activity> activities = new ArrayList<>();
    private Activity requester;
    private Intent requested;
    private int calls, posts, toasts, logs;
    private Object permissionRequest;
    private final Map<Dialog, String> showing = new HashMap<>();
    private Boolean bannerShown;
    private JsResult pageDialog;
    private final Set<Object> alarms = Collections.newSetFromMap(new IdentityHashMap<>());
    private final Set<String> notifications = new HashSet<>();

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Start.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void session() throws Exception {
        Device.prepare();
        Plugin.setOnSendMessage((code, state, value) -> messages.add("plug-in message: " + code + " " + state + " " + value));
        activities.add(Robolectric.buildActivity(AppActivity.class).setup().get());
        say("started " + AppActivity.class.getName());
        report();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            if (line.trim().isEmpty() || line.startsWith("#")) {
                continue;
            }
            say("> " + line);
            try {
                run(tokens(line));
            } catch (InvocationTargetException e) {
                say("error: " + e.getCause());
            } catch (Exception e) {
                say("error: " + e);
            }
            report();
            if (activities.isEmpty()) {
                say("the game has finished");
                return;
            }
        }
    }

    private static List<String> tokens(String line) {
        List<String> tokens = new ArrayList<>();
        Matcher matcher = TOKEN.matcher(line);
        while (matcher.find()) {
            tokens.add(matcher.group(1) != null ? matcher.group(1) : matcher.group(2));
        }
        return tokens;
    }

    private void run(List<String> line) throws Exception {
        String word = line.get(0);
        List<String> args = line.subList(1, line.size());
        switch (word) {
            case "press":
                Device.press(String.join(" ", args));
                return;
            case "grant":
            case "deny":
                Device.answerPermissions(top(), word.equals("grant"));
                return;
            case "pick":
            case "cancel":
            case "photo":
                if (requested == null) {
                    throw new IllegalStateException("no activity waits for a result");
                }
                Intent started = requested;
                requested = null;
                if (word.equals("photo")) {
                    Device.answerWithPhoto(requester, started);
                } else {
                    Device.answer(requester, started, word.equals("pick") ? String.join(" ", args) : null);
                }
                return;
            case "wait":
                Device.passTime(Integer.parseInt(args.get(0)));
                return;
            case "page":
                page(args.get(0), args.subList(1, args.size()));
                return;
            default:
                boolean plugin = word.startsWith("Plugin.");
                call(plugin ? Plugin.class : AppActivity.class, plugin ? null : AppActivity.cppCall(),
                        plugin ? word.substring("Plugin.".length()) : word, args);
                Device.settle();
        }
    }

    /** Calls the method of that name whose parameters, Activity ones left aside, take the arguments. */
    private void call(Class<?> type, Object target, String name, List<String> args) throws Exception {
        Exception mismatch = new NoSuchMethodException(name + " with " + args.size() + " arguments");
        for (Method method : type.getMethods()) {
            if (!method.getName().equals(name) || (target == null) != Modifier.isStatic(method.getModifiers())) {
                continue;
            }
            Class<?>[] params = method.getParameterTypes();
            Object[] values = new Object[params.length];
            int next = 0;
            try {
                for (int i = 0; i < params.length; i++) {
                    values[i] = Activity.class.isAssignableFrom(params[i]) ? top() : value(params[i], args.get(next++));
                }
            } catch (IndexOutOfBoundsException | IllegalArgumentException e) {
                mismatch = e;
                continue;
            }
            if (next != args.size()) {
                continue;
            }
            Object result = method.invoke(target, values);
            if (method.getReturnType() != void.class) {
                say("= " + result);
            }
            return;
        }
        throw mismatch;
    }

    private static Object value(Class<?> type, String text) throws Exception {
        if (type == String.class) {
            return text;
        } else if (type == int.class) {
            return Integer.parseInt(text);
        } else if (type == long.class) {
            return Long.parseLong(text);
        } else if (type == double.class) {
            return Double.parseDouble(text);
        } else if (type == boolean.class || type == Boolean.class) {
            if (!text.equals("true") && !text.equals("false")) {
                throw new IllegalArgumentException("not a boolean: " + text);
            }
            return Boolean.parseBoolean(text);
        } else if (type == byte[].class) {
            return Files.readAllBytes(Paths.get(text));
        }
        throw new IllegalArgumentException("cannot type a " + type.getSimpleName());
    }

    /** Plays the renderer's part for the page in the showing web dialog. */
    private void page(String action, List<String> args) {
        Dialog dialog = Device.showingDialog();
        if (!(dialog instanceof PNWView)) {
            throw new IllegalStateException("no web dialog is showing");
        }
        WebView webView = dialog.findViewById(R.id.pn_webview);
        WebChromeClient chrome = shadowOf(webView).getWebChromeClient();
        String url = webView.getUrl();
        String text = String.join(" ", args);
        switch (action) {
            case "alert":
                // The result's receiver only queues a printed message for report(); no script
                // waits on the answer, as one on a real page would.
                chrome.onJsAlert(webView, url, text, pageDialog = new JsResult(result -> answered(true)));
                break;
            case "confirm":
                chrome.onJsConfirm(webView, url, text, pageDialog = new JsResult(result -> answered(true)));
                break;
            case "file":
                // The chosen Uris go only into a printed message; no page receives them, as a real
                // WebView's file input would.
                chrome.onShowFileChooser(webView, uris -> messages.add("page: file chooser gave " + (uris == null ? "null" : Arrays.toString(uris))),
                        new DeviceWebView.FileInput(args.toArray(new String[0])));
                break;
            default:
                throw new IllegalArgumentException("a page can alert, confirm or ask for a file");
        }
        Device.settle();
    }

    /** Robolectric's JsResult only records a cancel, so the start reads it from there. */
    private void answered(boolean confirmed) {
        messages.add("page: its dialog was " + (confirmed ? "confirmed" : "cancelled"));
        pageDialog = null;
    }

    private Activity top() {
        return activities.get(activities.size() - 1);
    }

    private static void say(String line) {
        System.out.println(line);
        System.out.flush();
    }

    /** Prints what came of the last line. */
    private void report() throws Exception {
        activities.removeIf(Activity::isFinishing);
        if (pageDialog != null && shadowOf(pageDialog).wasCancelled()) {
            answered(false);
        }
        List<NativeEngine.Call> engine = NativeEngine.calls();
        for (; calls < engine.size(); calls++) {
            say("engine: " + engine.get(calls));
        }
        for (String message; (message = messages.poll()) != null; ) {
            say(message);
        }
        reportDialogs();
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            say("toast: " + ShadowToast.getTextOfLatestToast());
        }
        if (!activities.isEmpty()) {
            reportActivities();
            ShadowActivity.PermissionsRequest request = shadowOf(top()).getLastRequestedPermission();
            if (request != null && request != permissionRequest) {
                permissionRequest = request;
                say("permission request: " + String.join(", ", request.requestedPermissions));
            }
            reportBanner();
        }
        reportNotifications();
        AlarmManager alarmManager = RuntimeEnvironment.getApplication().getSystemService(AlarmManager.class);
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarmManager).getScheduledAlarms()) {
            if (alarms.add(alarm)) {
                say("alarm set: in " + (alarm.triggerAtTime - ShadowSystem.currentTimeMillis()) / 1000 + " s, "
                        + describe(shadowOf(alarm.operation).getSavedIntent()));
            }
        }
        List<String[]> web = DeviceWebView.posts();
        for (; posts < web.size(); posts++) {
            say("web view posts to " + web.get(posts)[0]);
            for (String field : web.get(posts)[1].split("&")) {
                say("  " + URLDecoder.decode(field, "UTF-8"));
            }
        }
        List<ShadowLog.LogItem> logged = ShadowLog.getLogs();
        for (; logs < logged.size(); logs++) {
            if (LOG_TAGS.contains(logged.get(logs).tag)) {
                say("log " + logged.get(logs).tag + ": " + logged.get(logs).msg);
            }
        }
    }

    private void reportDialogs() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            String shown = dialog.isShowing() ? describe(dialog) : null;
            if (shown != null && !shown.equals(showing.put(dialog, shown))) {
                say("dialog shown: " + shown);
            } else if (shown == null && showing.remove(dialog) != null) {
                say("dialog dismissed: " + dialog.getClass().getSimpleName());
            }
        }
    }

    private static String describe(Dialog dialog) {
        if (dialog instanceof ProgressDialog) {
            return "progress \"" + shadowOf((ProgressDialog) dialog).getMessage() + "\"";
        }
        if (dialog instanceof AlertDialog) {
            StringBuilder text = new StringBuilder("alert \"" + shadowOf((AlertDialog) dialog).getTitle() + "\": "
                    + shadowOf((AlertDialog) dialog).getMessage());
            for (Button button : Device.buttons((AlertDialog) dialog)) {
                text.append(" [").append(button.getText()).append(']');
            }
            return text.toString();
        }
        if (dialog instanceof PNWView) {
            return "web dialog (layout pnwebview, web view " + (dialog.findViewById(R.id.pn_webview) != null)
                    + ", logo " + image(dialog.findViewById(R.id.pn_img_logo))
                    + ", close button " + image(dialog.findViewById(R.id.pn_btn_close)) + ")";
        }
        return dialog.getClass().getSimpleName();
    }

    /** Whether the control shows, and the size of its image: the host's or the layout's own. */
    private static String image(ImageView view) {
        if (view.getVisibility() != View.VISIBLE) {
            return "hidden";
        }
        Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        return "shown with a " + bitmap.getWidth() + "x" + bitmap.getHeight() + " image";
    }

    private void reportActivities() {
        // Robolectric only records started activities and launches none. So plug-in activities are
        // built here by hand, and any other activity started for a result waits for a pick, cancel
        // or photo line.
        for (ShadowActivity.IntentForResult started; (started = shadowOf(top()).getNextStartedActivityForResult()) != null; ) {
            if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(started.intent.getAction())) {
                continue;
            }
            say("activity started" + (started.requestCode >= 0 ? " for a result: " : ": ") + describe(started.intent));
            String target = started.intent.getComponent() == null ? null : started.intent.getComponent().getClassName();
            if (target != null && target.startsWith("com.dorlavia.plugin.")) {
                try {
                    activities.add(Robolectric.buildActivity(Class.forName(target).asSubclass(Activity.class), started.intent).setup().get());
                } catch (ClassNotFoundException e) {
                    say("error: " + e);
                }
            } else if (started.requestCode >= 0) {
                requester = top();
                requested = started.intent;
            }
        }
    }

    /** Tells when the game's banner ad comes into view or leaves it. */
    private void reportBanner() {
        View banner = Device.find(top().getWindow().getDecorView(), AdView.class::isInstance);
        boolean shown = banner != null && banner.isShown();
        if (bannerShown != null && shown != bannerShown) {
            say(shown ? "banner shown: " + banner.getWidth() + "x" + banner.getHeight() + " px at the top" : "banner hidden");
        }
        bannerShown = shown;
    }

    private void reportNotifications() {
        NotificationManager manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        Set<String> active = new HashSet<>();
        for (StatusBarNotification posted : manager.getActiveNotifications()) {
            Bundle extras = posted.getNotification().extras;
            String text = "id " + posted.getId() + ": " + extras.getCharSequence(Notification.EXTRA_TITLE)
                    + " - " + extras.getCharSequence(Notification.EXTRA_TEXT);
            active.add(text);
            if (!notifications.contains(text)) {
                say("notification " + text);
            }
        }
        if (active.isEmpty() && !notifications.isEmpty()) {
            say("notifications cleared");
        }
        notifications.clear();
        notifications.addAll(active);
    }

    private static String describe(Intent intent) {
        StringBuilder text = new StringBuilder(String.valueOf(intent.getAction()));
        if (intent.getComponent() != null) {
            text.append(' ').append(intent.getComponent().getClassName());
        }
        if (intent.getType() != null) {
            text.append(" type=").append(intent.getType());
        }
        if (intent.getData() != null) {
            text.append(" data=").append(intent.getData());
        }
        Bundle extras = intent.getExtras();
        if (extras != null) {
            for (String key : new TreeSet<>(extras.keySet())) {
                Object value = extras.get(key);
                text.append(' ').append(key).append('=');
                if (value instanceof Intent) {
                    text.append('[').append(describe((Intent) value)).append(']');
                } else if (value instanceof Parcelable[]) {
                    for (Parcelable item : (Parcelable[]) value) {
                        text.append('[').append(item instanceof Intent ? describe((Intent) item) : item).append(']');
                    }
                } else if (value instanceof Uri || value instanceof CharSequence || value instanceof Number || value instanceof Boolean) {
                    text.append(value);
                } else {
                    text.append(value == null ? "null" : value.getClass().getSimpleName());
                }
            }
        }
        return text.toString();
    }
}
