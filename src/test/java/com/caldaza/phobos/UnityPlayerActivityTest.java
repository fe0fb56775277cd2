/*
 * Robolectric tests that drive UnityPlayerActivity the way the game does, calling FromGame with an
 * action and JSON text. Each test checks the replies, which are read back from "Unity" log lines,
 * and the SDK screens the activity starts. Wait, click, open and login helpers and the shared
 * ShadowLog come from SdkTest. SuperSDKManager keeps static fields, so each test builds its own
 * activity before asserting on them.
 */
package com.caldaza.phobos;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;

import com.fenranix.auth.SdkTest;
import com.fenranix.auth.SuperSDKManager;
import com.android.billingclient.api.BillingClient;
import com.fenranix.auth.activity.GuestBindingActivity;
import com.fenranix.auth.activity.LoginMainActivity;
import com.fenranix.auth.activity.MemberCenterActivity;
import com.fenranix.auth.utils.SharedPreferencesUtils;
import com.fenranix.auth.utils.WecanUtil;
import com.fenranix.gwld.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class UnityPlayerActivityTest extends SdkTest {

    /**
     * Leaves SuperSDKManager unstarted, so the first test can show that creating the activity
     * alone fills gameID, gameKey and orientation.
     */
    @Override
    protected void startSdk() {
        // the game's UnityPlayerActivity starts the SDK itself
    }

    /**
     * Keeps only log lines starting "GameManager.CallFromSDK ", in logging order, so index 0 is
     * the first reply sent to the game.
     */
    static List<String> gameMessages() {
        return ShadowLog.getLogsForTag("Unity").stream().map(l -> l.msg)
                .filter(m -> m.startsWith("GameManager.CallFromSDK ")).collect(Collectors.toList());
    }

    /**
     * Creating the activity reads the game id and key from string resources, locks landscape and
     * asks for two permissions. Init then answers GidPid before InitOK.
     */
    @Test
    public void startInitialisesTheSdkAndInitSendsGidPid() {
        UnityPlayerActivity activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();

        assertEquals(activity.getString(R.string.gameId), SuperSDKManager.gameID);
        assertEquals(activity.getString(R.string.gameKey), SuperSDKManager.gameKey);
        assertEquals(SuperSDKManager.Orientation.LANDSCAPE, SuperSDKManager.screenOrientation);
        assertArrayEquals(new String[] {Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);

        activity.FromGame("Init", "");

        List<String> sent = gameMessages();
        // The match is literal, including the space after each comma, so any change in GidPid's
        // formatting breaks it.
        assertTrue(sent.toString(), sent.get(0).contains("\"action\":\"GidPid\", \"gid\":\"0\", \"pid\":\"65535\""));
        assertTrue(sent.toString(), sent.get(1).contains("\"action\":\"InitOK\""));
    }

    @Test
    public void loginAccountEndsInLoginAccountOkWithTheSession() {
        UnityPlayerActivity activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        // Login is started only after WecanUtil.googleAAID has been set.
        waitFor(() -> WecanUtil.googleAAID != null);

        activity.FromGame("LoginAccount", "");
        // Robolectric records started intents without launching them, so the captured intent is
        // used to build LoginMainActivity by hand.
        Intent started = waitForStarted(activity, LoginMainActivity.class);

        LoginMainActivity login = Robolectric.buildActivity(LoginMainActivity.class, started).setup().get();
        click(login.findViewById(com.fenranix.auth.R.id.btn_guest_login));
        waitFor(() -> gameMessages().stream().anyMatch(m -> m.contains("LoginAccountOk")));

        String ok = gameMessages().stream().filter(m -> m.contains("LoginAccountOk")).findFirst().get();
        // The token must be exactly 36 characters of lowercase hex digits and dashes, the length
        // of a UUID string.
        assertTrue(ok, ok.matches(".*\"token\":\"[0-9a-f-]{36}\".*"));
        assertTrue(login.isFinishing());
    }

    @Test
    public void logoutAnswersLogoutOkAndStartsTheLoginAgain() {
        UnityPlayerActivity activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        waitFor(() -> WecanUtil.googleAAID != null);
        SuperSDKManager sdk = SuperSDKManager.instance(activity);
        guestLogin(sdk, activity);
        // A guest login sets auto-login. The logout below must clear it and must also reopen the
        // login screen.
        assertTrue(sdk.isAutoLogin());

        activity.FromGame("Logout", "");

        assertTrue(gameMessages().toString(), gameMessages().stream().anyMatch(m -> m.contains("{\"result\":true,\"action\":\"LogoutOK\"}")));
        assertFalse(sdk.isAutoLogin());
        waitForStarted(activity, LoginMainActivity.class);
    }

    static String role(String account, int level) {
        return "{\"roleInfo\":{\"roleId\":\"r1\",\"roleName\":\"Hero\",\"account\":\"" + account + "@194\",\"level\":"
                + level + ",\"gender\":1,\"createTime\":1700000000,\"serverId\":\"2001\",\"serverName\":\"S1\",\"gold\":100,"
                + "\"guildId\":7,\"guildName\":\"G\",\"vipLevel\":2,\"power\":12345,\"jobName\":\"Mage\",\"roleJob\":3,\"queryTime\":0}}";
    }

    /**
     * Pay JSON where only pay_id and the order id made from it vary. The price, server and item
     * count stay the same.
     */
    static String pay(int payId) {
        return "{\"pay_id\":" + payId + ",\"price\":3000,\"order_id\":\"o-" + payId + "\",\"server_id\":2001,"
                + "\"product_name\":\"yuanbao\",\"yuanbao_count\":300}";
    }

    /**
     * A substring count, so "OnPayResult" counts both true and false answers.
     */
    static long count(String text) {
        return gameMessages().stream().filter(m -> m.contains(text)).count();
    }

    /**
     * A member (entered account) or guest session that has already answered LoginAccountOk, so
     * tests can go straight to in-game actions.
     */
    private UnityPlayerActivity loggedInGame(boolean guest) {
        UnityPlayerActivity activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        waitFor(() -> WecanUtil.googleAAID != null);
        if (!guest) {
            enteredWecanAccount(activity);
        } else {
            guestLogin(SuperSDKManager.instance(activity), activity);
        }
        activity.FromGame("LoginAccount", "");
        waitFor(() -> count("LoginAccountOk") > 0);
        return activity;
    }

    /**
     * After the Pay calls for ids 999 and 1, exactly one OnPayResult has arrived and it is false.
     * After BillingClient.payNextPurchase, the next Pay of id 1 brings one true result, two in
     * total.
     */
    @Test
    public void payBuysAKnownItemAndAnswersOnPayResult() {
        UnityPlayerActivity activity = loggedInGame(false);
        activity.FromGame("OnEnterGame", role(new SharedPreferencesUtils(activity).getDecryptAccount(), 10));

        later();
        activity.FromGame("Pay", pay(999));
        later();
        activity.FromGame("Pay", pay(1));
        waitFor(() -> count("OnPayResult") == 1);
        assertEquals(1, count("{\"result\":false,\"action\":\"OnPayResult\"}"));

        BillingClient.payNextPurchase();
        later();
        activity.FromGame("Pay", pay(1));
        waitFor(() -> count("OnPayResult") == 2);
        assertEquals(1, count("{\"result\":true,\"action\":\"OnPayResult\"}"));
    }

    /**
     * A guest's Pay opens GuestBindingActivity and sends no OnPayResult. Opening the member center
     * as a guest also leads to binding.
     */
    @Test
    public void aGuestWhoPaysIsSentToGuestBinding() {
        UnityPlayerActivity activity = loggedInGame(true);
        activity.FromGame("OnCreateRole", role("guest", 1));
        later();
        activity.FromGame("Pay", pay(1));
        waitForStarted(activity, GuestBindingActivity.class);
        assertEquals(0, count("OnPayResult"));

        activity.FromGame("ShowMemberCenter", "");
        waitForStarted(activity, GuestBindingActivity.class);
    }

    /**
     * The member center's logout button sends LogoutOK exactly once and then reopens the login
     * screen.
     */
    @Test
    public void aLogoutInTheMemberCenterEndsInLogoutOk() {
        UnityPlayerActivity activity = loggedInGame(false);
        activity.FromGame("ShowMemberCenter", "");
        MemberCenterActivity center = open(MemberCenterActivity.class, activity);
        click(center.findViewById(com.fenranix.auth.R.id.btnLogout));
        assertEquals(1, count("{\"result\":true,\"action\":\"LogoutOK\"}"));
        waitForStarted(activity, LoginMainActivity.class);
    }

    /**
     * ShowUrl opens the address with an ACTION_VIEW intent. Role events reach AppEventsLogger in a
     * fixed order, and level 61 also logs an extra ican_valid event, five entries in all.
     * OnEnterGame stores the role's serverId as the sid.
     */
    @Test
    public void showUrlTutorialAndRoleEventsReachTheirJobs() {
        UnityPlayerActivity activity = loggedInGame(false);
        String account = new SharedPreferencesUtils(activity).getDecryptAccount();
        activity.FromGame("ShowUrl", "{\"url\":\"https://www.example.com/event\"}");
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://www.example.com/event", view.getDataString());

        activity.FromGame("OnGuildStep", "");
        activity.FromGame("OnCreateRole", role(account, 1));
        activity.FromGame("OnRoleLevelUp", role(account, 10));
        activity.FromGame("OnRoleLevelUp", role(account, 61));
        List<String> facebook = ShadowLog.getLogsForTag("AppEventsLogger").stream().map(l -> l.msg).collect(Collectors.toList());
        assertTrue(facebook.toString(), facebook.get(0).startsWith("fb_mobile_tutorial_completion"));
        assertTrue(facebook.toString(), facebook.get(1).startsWith("ican_create"));
        assertTrue(facebook.toString(), facebook.get(2).contains("fb_level=10"));
        assertTrue(facebook.toString(), facebook.get(3).contains("fb_level=61"));
        assertTrue(facebook.toString(), facebook.get(4).startsWith("ican_valid Bundle[{ican_valid=61}]"));
        assertEquals(5, facebook.size());

        // The sid is cleared first, so the wait below passes only if OnEnterGame writes "2001"
        // again.
        new SharedPreferencesUtils(activity).setSid("");
        activity.FromGame("OnEnterGame", role(account, 61));
        waitFor(() -> "2001".equals(new SharedPreferencesUtils(activity).getSid()));
    }
}
