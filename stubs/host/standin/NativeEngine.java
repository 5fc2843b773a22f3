/*
 * A Robolectric shadow whose implementations replace AppActivity's native methods. Each one only
 * appends its name and arguments to one shared list, kept under a lock, so no native code runs and
 * nothing comes back to the game. Callers read a copy of that list, in call order.
 */
package standin;

import org.cocos2dx.cpp.AppActivity;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the game engine's native side (the engine is not rebuilt): a Robolectric shadow that
 * receives every AppActivity.native* call and keeps it, in order, for the start to print and for
 * tests to read.
 */
@Implements(AppActivity.class)
public class NativeEngine extends ShadowActivity {
    private static final List<Call> calls = new ArrayList<>();

    /** One call into the engine: the native method's name and its arguments. */
    public static final class Call {
        public final String name;
        public final Object[] args;

        Call(String name, Object... args) {
            this.name = name;
            this.args = args;
        }

        @Override
        public String toString() {
            StringBuilder text = new StringBuilder(name).append('(');
            for (int i = 0; i < args.length; i++) {
                Object arg = args[i];
                text.append(i == 0 ? "" : ", ").append(arg instanceof byte[]
                        ? ((byte[]) arg).length + " bytes \"" + new String((byte[]) arg, StandardCharsets.UTF_8) + "\""
                        : arg);
            }
            return text.append(')').toString();
        }
    }

    /** The calls so far, in order. */
    public static List<Call> calls() {
        synchronized (calls) {
            return new ArrayList<>(calls);
        }
    }

    private static void receive(String name, Object... args) {
        synchronized (calls) {
            calls.add(new Call(name, args));
        }
    }

    @Implementation
    protected static void nativeBillingReponse(String successSKU, String receipt, String packName) {
        receive("nativeBillingReponse", successSKU, receipt, packName);
    }

    @Implementation
    protected static void nativeShowInappCompletePopup(int type) {
        receive("nativeShowInappCompletePopup", type);
    }

    @Implementation
    protected static void nativeLoadFile(String filename) {
        receive("nativeLoadFile", filename);
    }

    @Implementation
    protected static void nativeLoadComplete(byte[] arr) {
        receive("nativeLoadComplete", (Object) arr);
    }

    @Implementation
    protected static void nativeSuccessBuyInapp(int type) {
        receive("nativeSuccessBuyInapp", type);
    }

    @Implementation
    protected static void nativeInappCancel() {
        receive("nativeInappCancel");
    }

    @Implementation
    protected static void nativeExit() {
        receive("nativeExit");
    }

    @Implementation
    protected static void nativeCallbackAccess(String accessInfo, String value) {
        receive("nativeCallbackAccess", accessInfo, value);
    }

    @Implementation
    protected static void nativeCallbackCoupon(String type, String value) {
        receive("nativeCallbackCoupon", type, value);
    }

    @Implementation
    protected static void nativeCallbackVideoAds(int type) {
        receive("nativeCallbackVideoAds", type);
    }

    @Implementation
    protected static void nativeSaveImageGalleryComplete(String filePath) {
        receive("nativeSaveImageGalleryComplete", filePath);
    }

    @Implementation
    protected static void nativeSetPrice(String price, String title, int skuIndex) {
        receive("nativeSetPrice", price, title, skuIndex);
    }
}
