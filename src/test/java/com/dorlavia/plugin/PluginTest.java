/*
 * Tests the plug-in's calls end to end against the service GameTest runs: each test joins under
 * its own user id, calls Plugin, and compares the results in the order they were reported.
 * joinPlugin runs setInit for that user, and takeMessages gives each result as code, state and
 * value joined by spaces. Because each test has its own user, coupons, postboxes, storage and
 * rankings never carry over between tests. Tests that change the service, such as paid receipts or
 * a stopped server, put it back in a finally block so later tests see the default.
 */
package com.dorlavia.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.dorlavia.plugin.common.ApiLoader;

import org.cocos2dx.cpp.GameTest;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import standin.DorlaviaService;

public class PluginTest extends GameTest {

    @Test
    public void setInitReadsTheManifestAndPostsStats() {
        joinPlugin("p1");
        assertEquals("YOUR_DORLAVIA_ID", Plugin.getAppID());
        assertEquals(1, Plugin.getAppVersion());
        assertEquals("YOUR_DORLAVIA_SERVICE_KEY", Plugin.getServiceKey());
        assertEquals("YOUR_DORLAVIA_SECRET_KEY", Plugin.getSecretKey());
        Plugin.statsAccess();
        Plugin.statsExit();
        // As the test's name says, setInit posts a stat when joining, so the two stats posted here
        // report counts 2 and 3.
        assertEquals(Arrays.asList("STATS success 2", "STATS success 3"), takeMessages());
    }

    @Test
    public void setInitKeepsHandSetValuesAndMovesToANewScreen() {
        Plugin.setAppID("hand-set-id");
        // The version is given as text and read back as the number 9.
        Plugin.setAppVersion("9");
        joinPlugin("p1-hand");
        assertEquals("hand-set-id", Plugin.getAppID());
        assertEquals(9, Plugin.getAppVersion());
        // Only the id and version were set by hand, so the secret key still comes from the
        // manifest.
        assertEquals("YOUR_DORLAVIA_SECRET_KEY", Plugin.getSecretKey());
        activity.finish();
        Activity next = Robolectric.buildActivity(Activity.class).setup().get();
        // A second setInit with a new activity replaces the one Plugin holds.
        Plugin.setInit(next);
        assertSame(next, Plugin.getActivity());
    }

    @Test
    public void aCallBeforeInitialisationOnlyLogs() {
        // The listener is set but setInit has not run, so nothing may reach it.
        Plugin.setOnSendMessage((code, state, value) -> messages.add(code));
        Plugin.coupon("WELCOME2024");
        Plugin.storageLoad("slot");
        assertTrue(takeMessages().isEmpty());
        // Each of the two calls writes one log line instead of posting.
        assertEquals(2, ShadowLog.getLogsForTag("DorlaViaPlugin").size());
    }

    @Test
    public void accessEventCountsTheUsersVisits() {
        joinPlugin("p2");
        Plugin.accessEvent();
        Plugin.accessEvent();
        // The visit count grows by one with each call for the same user.
        assertEquals(Arrays.asList("ACCESS_EVENT success 1", "ACCESS_EVENT success 2"), takeMessages());
    }

    @Test
    public void couponCheckOnlyChecksAndUseIsOnce() {
        joinPlugin("p3");
        Plugin.coupon("STYLEQUEEN", true);
        Plugin.coupon("STYLEQUEEN", true);
        Plugin.coupon("STYLEQUEEN");
        Plugin.coupon("STYLEQUEEN");
        Plugin.coupon("UNKNOWN");
        String reward = "{\"item\":\"inapp1200\",\"count\":3}";
        // Both checks return the reward without using the code, so the first real use still
        // succeeds and only the second use fails.
        assertEquals(Arrays.asList("COUPON success " + reward, "COUPON success " + reward, "COUPON success " + reward,
                "COUPON fail coupon already used: STYLEQUEEN", "COUPON fail no such coupon: UNKNOWN"), takeMessages());
    }

    @Test
    public void forumThreadListsABoardOrGivesOneThread() {
        joinPlugin("p4");
        // Type 0 with no id asks for the sticky board's listing, which arrives as an array. An id
        // on the thread board gives one object.
        Plugin.forumThread(0);
        Plugin.forumThread("102", 1);
        assertEquals(Arrays.asList(
                "FORUM_THREAD success [{\"id\":\"1\",\"title\":\"Welcome to Style Queen\"},{\"id\":\"2\",\"title\":\"Community rules\"}]",
                "FORUM_THREAD success {\"id\":\"102\",\"title\":\"How to get more diamonds\"}"), takeMessages());
    }

    @Test
    public void postboxSendsListsUsesAndClears() {
        joinPlugin("p5");
        Plugin.postboxItemSend("gem", 3, 7, "hello");
        Plugin.PostboxItemSend("gem", 1, 7);
        Plugin.postboxItemSendFriend("rose", "p5-friend", 2, 7, "for you");
        Plugin.postboxItemSendFriend("rose", "p5-friend", 1, 7);
        Plugin.postbox();
        Plugin.postboxItemUse("gem");
        Plugin.postboxItemUse("rose");
        Plugin.postboxSubscriptionRegister("daily");
        Plugin.postboxSubscriptionRegister("weekly", 32400);
        Plugin.postboxSubscriptionCancel("daily");
        Plugin.postboxSubscriptionCancel("daily");
        Plugin.postboxClear();
        String first = "{\"item_id\":\"gem\",\"from\":\"p5\",\"count\":3,\"time\":7,\"message\":\"hello\"}";
        // A send without a message has no message key in the item.
        String second = "{\"item_id\":\"gem\",\"from\":\"p5\",\"count\":1,\"time\":7}";
        // Both friend sends go to p5-friend, so p5's own postbox lists just the two gem items.
        // Using gem removes the first of them, so clear reports 1. Registering without a time
        // sends Utils.timeOffset(), and the second cancel of daily fails because it is already
        // gone.
        assertEquals(Arrays.asList(
                "POSTBOX_ITEM_SEND success " + first,
                "POSTBOX_ITEM_SEND success " + second,
                "POSTBOX_ITEM_FRIEND_SEND success {\"item_id\":\"rose\",\"from\":\"p5\",\"count\":2,\"time\":7,\"message\":\"for you\"}",
                "POSTBOX_ITEM_FRIEND_SEND success {\"item_id\":\"rose\",\"from\":\"p5\",\"count\":1,\"time\":7}",
                "POSTBOX success [" + first + "," + second + "]",
                "POSTBOX_ITEM_USE success " + first,
                "POSTBOX_ITEM_USE fail no such item in the postbox: rose",
                "POSTBOX_SUBSCRIPTION_REGISTER success {\"item_id\":\"daily\",\"time\":" + com.dorlavia.plugin.common.Utils.timeOffset() + "}",
                "POSTBOX_SUBSCRIPTION_REGISTER success {\"item_id\":\"weekly\",\"time\":32400}",
                "POSTBOx_SUBSCRIPTION_CANCEL success daily",
                "POSTBOx_SUBSCRIPTION_CANCEL fail no such subscription: daily",
                "POSTBOX_CLEAR success 1"), takeMessages());
    }

    @Test
    public void receiptsAreUnpaidUnlessTheServiceIsPaid() {
        joinPlugin("p6");
        Plugin.iapAndroid("o1", "com.peldarix.style.dia1", "{}", "sig", 1000.0);
        Plugin.iapAndroidOneStoreKR("o2", "dia1", "sig", "com.peldarix.style", 1000.0, true);
        // By default the service treats every receipt as unpaid, whatever the mode.
        assertEquals(Arrays.asList("IAP fail the receipt is not paid", "IAP fail the receipt is not paid"), takeMessages());
        DorlaviaService.payReceipts(true);
        try {
            Plugin.iapAndroid("o1", "com.peldarix.style.dia1", "{}", "sig", 1000.0, true);
            // bCheck true gives mode TEST and false gives LIVE, as the results show.
            Plugin.iapAndroidOneStoreKR("o2", "dia1", "sig", "com.peldarix.style", 1000.0, true, false);
            assertEquals(Arrays.asList(
                    "IAP success {\"order_id\":\"o1\",\"product_id\":\"com.peldarix.style.dia1\",\"mode\":\"TEST\"}",
                    "IAP success {\"order_id\":\"o2\",\"product_id\":\"dia1\",\"mode\":\"LIVE\"}"), takeMessages());
        } finally {
            // Unpaid receipts are restored here even when an assertion fails.
            DorlaviaService.payReceipts(false);
        }
    }

    @Test
    public void storageLoadsWhatWasSaved() {
        joinPlugin("p7");
        Plugin.storageSave("slot1", "{\"level\":3}", false);
        Plugin.storageLoad("slot1");
        Plugin.storageLoad("slot2");
        Plugin.storageSave("slot2", "not base64!", true);
        // Loading a name that was never saved fails. A save that says it is Base64 fails when the
        // data is not Base64.
        assertEquals(Arrays.asList("STORAGE_SAVE success slot1", "STORAGE_LOAD success {\"level\":3}",
                "STORAGE_LOAD fail nothing saved as slot2", "STORAGE_SAVE fail data is not Base64"), takeMessages());
    }

    @Test
    public void rankingListsRecordsBestFirst() {
        joinPlugin("p8");
        Plugin.setUserName("Bob");
        Plugin.rankingRecord("p8-table", 100, "red");
        Plugin.rankingRecord("p8-table", 250, "blue");
        Plugin.rankingList("p8-table", 10);
        Plugin.rankingList("p8-table", 1, 1);
        Plugin.rankingPersonal("p8-table");
        Plugin.rankingPersonal("p8-table", 2);
        Plugin.rankingSeason("p8-table");
        String best = "{\"uuid\":\"p8\",\"nickname\":\"Bob\",\"score\":250,\"player_data\":\"blue\",\"season\":1,\"rank\":1}";
        // The second record, 250, ranks first, and both records have the rank their score gives
        // them.
        assertEquals(Arrays.asList("RANKING_RECORD success 0", "RANKING_RECORD success 0",
                "RANKING_LIST success [" + best + ",{\"uuid\":\"p8\",\"nickname\":\"Bob\",\"score\":100,\"player_data\":\"red\",\"season\":1,\"rank\":2}]",
                "RANKING_LIST success [" + best + "]",
                "RANKING_PERSONAL success " + best,
                "RANKING_PERSONAL fail no record in p8-table",
                "RANKING_SEASON success {\"season\":1}"), takeMessages());
    }

    @Test
    public void aServerThatCannotBeReachedIsATimeout() throws Exception {
        joinPlugin("p-offline");
        DorlaviaService.stop();
        try {
            Plugin.accessEvent();
            assertEquals(Arrays.asList("ACCESS_EVENT fail timeout"), takeMessages());
        } finally {
            // The service is started again so later tests can reach it.
            DorlaviaService.start(activity);
        }
    }

    @Test
    public void theFormIsSignedOverItsValuesInOrder() throws Exception {
        joinPlugin("p-signed");
        Map<String, String> form = new HashMap<>();
        ApiLoader.requestPost("CODE", "https://api.dorlavia.com/v3/storage/load", form, "first", "second");
        // The hash covers the app id, service key and user id, then the signed values in the order
        // they were passed, then the ts that requestPost writes into the form. An example is
        // YOUR_DORLAVIA_ID + YOUR_DORLAVIA_SERVICE_KEY + p-signed + first + second + ts.
        assertEquals(hash("YOUR_DORLAVIA_IDYOUR_DORLAVIA_SERVICE_KEYp-signedfirstsecond" + form.get("ts")), form.get("hash"));
        // The form itself carries neither first nor second, and the service rejects it as an
        // invalid hash.
        assertEquals(Arrays.asList("CODE fail invalid hash"), takeMessages());
    }
}
