package org.cocos2dx.cpp;

import android.util.Base64;

import com.dorlavia.plugin.Plugin;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import standin.Device;
import standin.NativeEngine;

/**
 * Starts the game as Android does, on a device whose plug-in service stand-in runs. Each test is a
 * new process for the game, so the plug-in's static state starts empty.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTest {
    protected AppActivity activity;
    protected final List<String> messages = new ArrayList<>();
    private int engineMark;

    @Before
    public void startGame() throws Exception {
        // The plug-in's statics outlive an activity. Clearing them makes each test start as a new
        // process would. A renamed field throws NoSuchFieldException here and fails every test.
        for (String name : new String[]{"_activity", "_uuid", "_appID", "_serviceKey", "_secretKey", "_listener"}) {
            Field field = Plugin.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
        Field version = Plugin.class.getDeclaredField("_appVersion");
        version.setAccessible(true);
        // setInt only works on a primitive number field, where set(null, null) throws.
        version.setInt(null, 0);
        Field optional = Plugin.class.getDeclaredField("_optional");
        optional.setAccessible(true);
        ((HashMap<?, ?>) optional.get(null)).clear();
        // engine() counts only calls after this mark, so earlier tests' calls are ignored. The
        // mark is taken before the activity starts, so start-up calls count.
        engineMark = NativeEngine.calls().size();
        Device.prepare();
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        Device.settle();
    }

    /** The plug-in, initialised as a game joins it, for that user; its messages are collected. */
    protected void joinPlugin(String user) {
        Plugin.setInit(activity);
        Plugin.setUniqueUserID(user);
        // The listener may run off the test thread, so messages is used only under its own lock.
        Plugin.setOnSendMessage((code, state, value) -> {
            synchronized (messages) {
                messages.add(code + " " + state + " " + value);
            }
        });
        Device.settle();
        synchronized (messages) {
            // This drops what joining itself sent, so takeMessages returns only the test's
            // messages.
            messages.clear();
        }
    }

    /** The messages since the last call, after the device settled. */
    protected List<String> takeMessages() {
        Device.settle();
        synchronized (messages) {
            List<String> taken = new ArrayList<>(messages);
            messages.clear();
            return taken;
        }
    }

    /** The plug-in's signature of that text with the manifest's secret key. */
    protected static String hash(String text) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec("YOUR_DORLAVIA_SECRET_KEY".getBytes(), "HmacSHA256"));
        // NO_WRAP gives one line, like DorlaviaService's java.util.Base64 encoder. Default flags
        // add a newline and the hashes would differ.
        return Base64.encodeToString(mac.doFinal(text.getBytes()), Base64.NO_WRAP);
    }

    /** This test's calls into the engine of that name, as "name(arg, ...)". */
    protected List<String> engine(String name) {
        List<String> named = new ArrayList<>();
        List<NativeEngine.Call> calls = NativeEngine.calls();
        for (NativeEngine.Call call : calls.subList(engineMark, calls.size())) {
            if (call.name.equals(name)) {
                named.add(call.toString());
            }
        }
        return named;
    }
}
