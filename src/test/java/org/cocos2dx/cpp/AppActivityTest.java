/*
 * Drives the game's activity through its public methods on a Robolectric device and checks what
 * comes out: native engine calls, log lines, dialogs, toasts, started intents, notifications and
 * written files. Each test gets a freshly built activity from GameTest, calls activity methods,
 * and runs Device.settle() so background requests and main-thread posts finish before it reads
 * engine(), which lists only the native calls made since that test began. Where the activity waits
 * on the user, the test answers through Device (a dialog button, a permission, a result for a
 * started activity), so the order of call, settle, press and answer steps matters.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.service.notification.StatusBarNotification;
import android.view.View;

import com.android.billingclient.api.BillingClient;
import com.google.android.gms.ads.AdView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.Device;

/**
 * Inherits the built activity, the engine() filter and the per-test reset of the plug-in's static
 * fields from GameTest.
 */
public class AppActivityTest extends GameTest {

    /**
     * Collects the messages logged under the "Tapjoy" tag that start with "track", in log order,
     * so tests can compare the exact tracking lines the activity sent.
     */
    private List<String> tapjoy() {
        List<String> tracked = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Tapjoy")) {
            if (item.msg.startsWith("track")) {
                tracked.add(item.msg);
            }
        }
        return tracked;
    }

    /**
     * Pops the next started activity, requires it to be a chooser, and returns the intent the
     * chooser wraps in EXTRA_INTENT. Each call consumes one started activity, so a second call
     * reads the next share.
     */
    private Intent chooserTarget() {
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void startReportsEveryProductAndTheVersion() {
        // One nativeSetPrice call per INAPP_LIST entry. The last argument is the product's index,
        // so index 0 and index 16 are checked against their own entries.
        List<String> prices = engine("nativeSetPrice");
        assertEquals(AppActivity.INAPP_LIST.length, prices.size());
        assertEquals("nativeSetPrice(₩2,000, Queen Package, 0)", prices.get(0));
        assertEquals("nativeSetPrice(₩10,000, Gera Package, 16)", prices.get(16));
        assertEquals("1.0.52", activity.getAppVersion());
        assertEquals(68, activity.getAppVersionNum());
        assertTrue(activity.getNetworkState());
        // The banner is 50 dp high, so its share of the screen is 50 × density ÷ screen height in
        // pixels; for example, a density of 2 and a height of 1600 px give 100 / 1600 = 0.0625,
        // with 0.01 of slack.
        float bannerPx = 50 * activity.getResources().getDisplayMetrics().density;
        assertEquals(bannerPx / activity.getResources().getDisplayMetrics().heightPixels, activity.getAdmobBannerHPercent(), 0.01f);
    }

    @Test
    public void setUserInfoLogsInWithNoneForAnEmptyId() {
        // An empty user id is sent to the plug-in as "none", and the access callback still reports
        // success exactly once.
        activity.setUserInfo("", "Nick");
        Device.settle();
        assertEquals("none", com.dorlavia.plugin.Plugin.getUniquUserID());
        assertEquals(1, engine("nativeCallbackAccess").size());
        assertTrue(engine("nativeCallbackAccess").get(0).startsWith("nativeCallbackAccess(success, "));
    }

    @Test
    public void couponIsUsedOnceThenRefused() {
        activity.setUserInfo("coupon-user", "Nick");
        activity.sendCoupon("RETROLOOK");
        Device.settle();
        // The same user redeems the same code a second time, and the refusal text reaches the
        // engine as the fail argument.
        activity.sendCoupon("RETROLOOK");
        Device.settle();
        assertEquals(Arrays.asList("nativeCallbackCoupon(success, {\"item\":\"lookretro1\",\"count\":1})",
                "nativeCallbackCoupon(fail, coupon already used: RETROLOOK)"), engine("nativeCallbackCoupon"));
    }

    @Test
    public void purchaseIsUnpaidUntilTheStoreApprovesThenConsumed() throws Exception {
        // Without approveNextPurchase() the store leaves the purchase unpaid, so no billing
        // response reaches the engine.
        activity.buyInappCallback(5);
        Device.settle();
        assertTrue(engine("nativeBillingReponse").isEmpty());

        // Approval covers only the next purchase, so it is set immediately before the second buy
        // of index 5.
        BillingClient.approveNextPurchase();
        activity.buyInappCallback(5);
        Device.settle();
        List<String> bought = engine("nativeBillingReponse");
        assertEquals(1, bought.size());
        // The second argument of the billing response is the purchase JSON written as hex. Each
        // pair of hex digits is one character; for example, "7b" is 123, which is '{'.
        String hex = bought.get(0).split(", ")[1];
        StringBuilder json = new StringBuilder();
        for (int i = 0; i < hex.length(); i += 2) {
            json.append((char) Integer.parseInt(hex.substring(i, i + 2), 16));
        }
        JSONObject response = new JSONObject(json.toString());
        assertEquals("com.peldarix.style.dia1", new JSONObject(response.getString("signedData")).getString("productId"));
        assertFalse(response.getString("signature").isEmpty());
        assertTrue(bought.get(0).startsWith("nativeBillingReponse(com.peldarix.style.dia1, "));
        assertTrue(bought.get(0).endsWith(", com.peldarix.style)"));

        // Consuming the product shows the complete popup with its INAPP_LIST index (5) and logs
        // one purchase track line built from that product's entry.
        activity.consumePurchase("com.peldarix.style.dia1");
        Device.settle();
        assertEquals(Arrays.asList("nativeShowInappCompletePopup(5)"), engine("nativeShowInappCompletePopup"));
        assertEquals(Arrays.asList("trackPurchase Diamonds 1 KRW 1000.0 Normal"), tapjoy());
    }

    @Test
    public void anOwnedItemIsDeliveredAgainAndAnUnknownSkuIsNotTracked() {
        // One approval, then two buys of index 0: both produce a billing response, because the
        // second buy delivers the item the user already owns.
        BillingClient.approveNextPurchase();
        activity.buyInappCallback(0);
        Device.settle();
        activity.buyInappCallback(0);
        Device.settle();
        assertEquals(2, engine("nativeBillingReponse").size());

        // A product id outside INAPP_LIST gives the popup index -1 and logs no purchase track
        // line.
        activity.consumePurchase("com.peldarix.style.unknown");
        Device.settle();
        assertEquals(Arrays.asList("nativeShowInappCompletePopup(-1)"), engine("nativeShowInappCompletePopup"));
        assertTrue(tapjoy().isEmpty());
    }

    @Test
    public void bannerIsShownAndHidden() {
        View banner = activity.mAdmobBannerView;
        assertTrue(banner instanceof AdView);
        activity.showBanner();
        assertEquals(View.VISIBLE, banner.getVisibility());
        // isShown() is true only if the banner's ancestors are visible as well, so this checks
        // that the banner is actually on screen.
        assertTrue(banner.isShown());
        activity.hideBanner();
        assertEquals(View.GONE, banner.getVisibility());
    }

    @Test
    public void interstitialShowsWhenLoadedAndReloadsAfterDismissal() {
        // The interstitial is loaded at start, and it is ready again both right after showing and
        // after settle lets the dismissal and reload run.
        assertTrue(activity.canShowAdmobInterAds());
        activity.showAdmobInter();
        assertTrue(activity.canShowAdmobInterAds());
        Device.settle();
        assertTrue(activity.canShowAdmobInterAds());
    }

    @Test
    public void rewardedVideosOfEachNetworkEarnTheReward() {
        // Each network's video is ready at start. Showing it and settling earns one reward,
        // reported as nativeCallbackVideoAds(1).
        assertTrue(activity.canShowAdmobVideoAds());
        activity.showAdmobVideoAds();
        Device.settle();
        assertTrue(activity.canShowUnityVideoAds());
        activity.showUnityVideoAds();
        Device.settle();
        assertTrue(activity.canShowTapjoyVideoAds());
        activity.showTapjoyAds();
        Device.settle();
        assertEquals(Arrays.asList("nativeCallbackVideoAds(1)", "nativeCallbackVideoAds(1)", "nativeCallbackVideoAds(1)"),
                engine("nativeCallbackVideoAds"));
        // After all three rewards, every network has loaded its next video.
        assertTrue(activity.canShowAdmobVideoAds() && activity.canShowUnityVideoAds() && activity.canShowTapjoyVideoAds());
    }

    @Test
    public void videosThatAreNotReadyLoadAndReportNothing() {
        // Showing while a video is not ready leaves all three networks not ready immediately
        // afterwards.
        activity.showAdmobVideoAds();
        activity.showUnityVideoAds();
        activity.showTapjoyAds();
        assertFalse(activity.canShowAdmobVideoAds() || activity.canShowUnityVideoAds() || activity.canShowTapjoyVideoAds());
        activity.showAdmobVideoAds();
        activity.showUnityVideoAds();
        activity.showTapjoyAds();
        Device.settle();
        // Across both rounds exactly three video callbacks are recorded once settled, and
        // afterwards only the first two networks are required to be ready.
        assertEquals(3, engine("nativeCallbackVideoAds").size());
        assertTrue(activity.canShowAdmobVideoAds() && activity.canShowUnityVideoAds());
    }

    @Test
    public void trackEventReachesTapjoy() {
        // The log line puts the second argument first: ("level_up", "game", "stage", "3", 1)
        // becomes "trackEvent game level_up stage 3 1".
        activity.sendTrackEvent("level_up", "game", "stage", "3", 1);
        assertEquals(Arrays.asList("trackEvent game level_up stage 3 1"), tapjoy());
    }

    @Test
    public void shareImageCopiesIntoPicturesAndSharesTheScannedUri() throws Exception {
        File png = new File(activity.getCacheDir(), "shot.png");
        // Four bytes are enough, because the test compares the copy's bytes with the source and
        // never decodes the image.
        Files.write(png.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        activity.shareImage(png.getPath());
        Device.settle();
        Intent send = chooserTarget();
        assertEquals("image/png", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        // Exactly one copy is expected in the app's folder under DCIM, and it must hold the same
        // bytes as the source file.
        File[] copies = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Style Queen").listFiles();
        assertEquals(1, copies.length);
        assertTrue(Arrays.equals(Files.readAllBytes(png.toPath()), Files.readAllBytes(copies[0].toPath())));

        // A 2 × 2 bitmap at 4 bytes per pixel needs 16 bytes. Sharing it must also give a content
        // Uri.
        activity.shareBitmap(new byte[2 * 2 * 4], 2, 2);
        assertEquals("content", ((Uri) chooserTarget().getParcelableExtra(Intent.EXTRA_STREAM)).getScheme());
    }

    @Test
    public void galleryAsksForPermissionThenSaves() throws Exception {
        File png = new File(activity.getCacheDir(), "gallery.png");
        Files.write(png.toPath(), new byte[]{1, 2, 3});
        // Before the permission is granted, saving only shows a dialog, so no completion callback
        // arrives.
        activity.saveImageGallery(png.getPath());
        Device.settle();
        assertTrue(engine("nativeSaveImageGalleryComplete").isEmpty());
        // Pressing the dialog's 확인 button is what makes the activity request
        // WRITE_EXTERNAL_STORAGE.
        Device.press("확인");
        assertEquals(Arrays.asList(android.Manifest.permission.WRITE_EXTERNAL_STORAGE),
                Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions));
        // Granting the permission completes the pending save with the original path.
        Device.answerPermissions(activity, true);
        assertEquals(Arrays.asList("nativeSaveImageGalleryComplete(" + png.getPath() + ")"), engine("nativeSaveImageGalleryComplete"));
    }

    /**
     * Takes the next activity started for a result, requires it to be the sign-in screen, and
     * answers it with the account name.
     */
    private void signIn(String account) {
        ShadowActivity.IntentForResult signIn = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("com.google.android.gms.auth.GOOGLE_SIGN_IN", signIn.intent.getAction());
        Device.answer(activity, signIn.intent, account);
    }

    @Test
    public void cloudSaveSignsInThenLoadGivesTheSavedBytes() throws Exception {
        File save = new File(activity.getCacheDir(), "save.dat");
        Files.write(save.toPath(), "level=7;coins=120".getBytes(StandardCharsets.UTF_8));
        // Saving while signed out starts sign-in first, and the save finishes once signIn answers.
        activity.saveGameData(save.getPath(), 1, 0);
        signIn("saver@example.com");
        assertEquals("저장하기 완료", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        activity.loadGameData();
        Device.settle();
        assertEquals(1, engine("nativeLoadFile").size());
        activity.loadGameDataOk();
        // The saved text "level=7;coins=120" is 17 bytes, and it comes back unchanged.
        assertEquals(Arrays.asList("nativeLoadComplete(17 bytes \"level=7;coins=120\")"), engine("nativeLoadComplete"));

        // Saving a file that does not exist fails with an alert, and the earlier save is left in
        // place.
        activity.saveGameData(new File(activity.getCacheDir(), "missing.dat").getPath(), 1, 0);
        Device.settle();
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("Failed save."));
        activity.loadGameData();
        Device.settle();
        activity.loadGameDataOk();
        assertEquals("the saved game is kept", 2, engine("nativeLoadComplete").size());
        assertEquals(engine("nativeLoadComplete").get(0), engine("nativeLoadComplete").get(1));
    }

    @Test
    public void loadingAnEmptySlotSaysSoAndACancelledSignInToasts() {
        activity.loadGameData();
        // A null answer cancels the sign-in, and the cancellation shows as a toast.
        Device.answer(activity, shadowOf(activity).getNextStartedActivityForResult().intent, null);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("signInResult:failed"));

        activity.loadGameData();
        // A new account has nothing saved, so loading shows "Save file not found." and never calls
        // nativeLoadFile.
        signIn("empty@example.com");
        assertEquals("Save file not found.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertTrue(engine("nativeLoadFile").isEmpty());
    }

    @Test
    public void localPushIsPostedWhenDueAndRemoved() throws Exception {
        // The arguments are the text, the delay in seconds and the notification id. Exactly one
        // alarm is scheduled.
        activity.addLocalPush("Your queen misses you", 5, 7);
        assertEquals(1, shadowOf(activity.getSystemService(AlarmManager.class)).getScheduledAlarms().size());
        NotificationManager notifications = activity.getSystemService(NotificationManager.class);
        // At 4 s the alarm is not yet due, and the extra second brings it to the 5 s delay.
        Device.passTime(4);
        assertEquals(0, notifications.getActiveNotifications().length);
        Device.passTime(1);
        StatusBarNotification posted = notifications.getActiveNotifications()[0];
        assertEquals(7, posted.getId());
        assertEquals("Style Queen", posted.getNotification().extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Your queen misses you", posted.getNotification().extras.getString(Notification.EXTRA_TEXT));
        // A second push with a 1 s delay and id 8 posts alongside the first, giving two active
        // notifications.
        activity.addLocalPush("Come back", 1, 8);
        Device.passTime(1);
        assertEquals(2, notifications.getActiveNotifications().length);
        for (StatusBarNotification shown : notifications.getActiveNotifications()) {
            // Tapping either notification starts AppActivity from the application context.
            shown.getNotification().contentIntent.send();
            assertEquals(AppActivity.class.getName(), shadowOf(activity.getApplication()).getNextStartedActivity().getComponent().getClassName());
        }
        // Removal clears every posted notification.
        activity.removeLocalPush();
        assertEquals(0, notifications.getActiveNotifications().length);
    }

    @Test
    public void openUrlViewsAValidLinkAndToastsAnInvalidOne() {
        activity.openURL("https://example.com/news");
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://example.com/news", view.getDataString());
        // Text that is not a link starts no activity. The toast text, including its leading space,
        // must match exactly.
        activity.openURL("not a link");
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(" This is not a valid link", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void exitAlertYesExitsTheGame() {
        activity.showExitAlert("Exit?", "Leave the game?", "Yes", "No");
        // The negative button leaves the activity running. Only the positive button calls
        // nativeExit and finishes it.
        Device.press("No");
        assertFalse(activity.isFinishing());
        activity.showExitAlert("Exit?", "Leave the game?", "Yes", "No");
        Device.press("Yes");
        assertEquals(Arrays.asList("nativeExit()"), engine("nativeExit"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void alertAndProgressDialogsShowAndDismiss() {
        activity.alertTest("hi");
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("hi", shadowOf(alert).getMessage().toString());
        // addProgressCheckNetwork changes the message of the progress dialog that is already
        // showing, so the reference taken here still sees the new text.
        activity.addProgress();
        Dialog progress = Device.showingDialog();
        assertTrue(progress instanceof ProgressDialog);
        activity.addProgressCheckNetwork();
        assertEquals("Checking Network...", shadowOf((ProgressDialog) progress).getMessage().toString());
        // destroyProgress dismisses that same dialog.
        activity.destroyProgress();
        assertFalse(progress.isShowing());
        activity.exitApp();
        assertNotNull(engine("nativeExit"));
        assertTrue(activity.isFinishing());
    }
}
