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
import com.fenranix.auth.activity.LoginMainActivity;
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

    static List<String> gameMessages() {
        return ShadowLog.getLogsForTag("Unity").stream().map(l -> l.msg)
                .filter(m -> m.startsWith("GameManager.CallFromSDK ")).collect(Collectors.toList());
    }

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
        assertTrue(sent.toString(), sent.get(0).contains("\"action\":\"GidPid\", \"gid\":\"0\", \"pid\":\"65535\""));
        assertTrue(sent.toString(), sent.get(1).contains("\"action\":\"InitOK\""));
    }

    @Test
    public void loginAccountEndsInLoginAccountOkWithTheSession() {
        UnityPlayerActivity activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        waitFor(() -> WecanUtil.googleAAID != null);

        activity.FromGame("LoginAccount", "");
        Intent started = waitForStarted(activity, LoginMainActivity.class);

        LoginMainActivity login = Robolectric.buildActivity(LoginMainActivity.class, started).setup().get();
        login.findViewById(com.fenranix.auth.R.id.btn_guest_login).performClick();
        waitFor(() -> gameMessages().stream().anyMatch(m -> m.contains("LoginAccountOk")));

        String ok = gameMessages().stream().filter(m -> m.contains("LoginAccountOk")).findFirst().get();
        assertTrue(ok, ok.matches(".*\"token\":\"[0-9a-f-]{36}\".*"));
        assertTrue(login.isFinishing());
    }

    @Test
    public void logoutAnswersLogoutOkAndStartsTheLoginAgain() {
        UnityPlayerActivity activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        waitFor(() -> WecanUtil.googleAAID != null);
        SuperSDKManager sdk = SuperSDKManager.instance(activity);
        Result guest = new Result();
        later();
        sdk.startSingleSignIn(SuperSDKManager.SingleSignInType.GUEST, activity, guest);
        waitFor(guest::done);
        assertTrue(sdk.isAutoLogin());

        activity.FromGame("Logout", "");

        assertTrue(gameMessages().toString(), gameMessages().stream().anyMatch(m -> m.contains("{\"result\":true,\"action\":\"LogoutOK\"}")));
        assertFalse(sdk.isAutoLogin());
        waitForStarted(activity, LoginMainActivity.class);
    }
}
