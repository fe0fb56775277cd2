/*
 * Robolectric tests of the Google, Facebook, LINE, Play Games and single sign-in paths. Each test
 * starts a sign-in, takes the intent the SDK started for a result, answers it with a crafted
 * result intent through receiveResult or handleSingleSignIn, and then checks the callback and
 * prefs. startAgain checks that a stored login signs in again, and logout or freshSdk check what
 * happens once the provider's token is gone. googleSignedIn both returns the sign-in result and
 * stores the account as signed in, so later lookups such as GoogleSignIn.getLastSignedInAccount
 * find it.
 */
package com.fenranix.auth.signIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.FacebookActivity;
import com.facebook.login.LoginManager;
import com.fenranix.auth.R;
import com.fenranix.auth.SdkTest;
import com.fenranix.auth.SuperSDKManager;
import com.fenranix.auth.activity.GooglePlayServiceActivity;
import com.fenranix.auth.activity.GuestLoginPromptActivity;
import com.fenranix.auth.activity.LoginMainActivity;
import com.fenranix.auth.activity.WecanLoginCenterActivity;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.internal.zzp;
import com.google.android.gms.common.api.Status;
import com.linecorp.linesdk.api.LineApiClientBuilder;
import com.linecorp.linesdk.auth.LineAuthenticationActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class SignInTest extends SdkTest {
    /** What Google's sign-in screen returns, and keeps, for a signed-in Google account. */
    static Intent googleSignedIn(Context context, String id) throws Exception {
        // The account is built from JSON by GoogleSignInAccount.zaa; it expires an hour from now,
        // so it is not already stale, and it grants the email and profile scopes.
        GoogleSignInAccount account = GoogleSignInAccount.zaa(new JSONObject().put("id", id)
                .put("tokenId", "id-token-" + id).put("email", id + "@gmail.example")
                .put("expirationTime", System.currentTimeMillis() / 1000 + 3600).put("obfuscatedIdentifier", id)
                .put("grantedScopes", new JSONArray().put("email").put("profile")).toString());
        zzp.zzd(context).zzc(GoogleSignInOptions.DEFAULT_SIGN_IN, account); // as Google's SignInHubActivity keeps it
        // The account and a success status go under the extras from which the Google library reads
        // a sign-in result.
        return new Intent().putExtra("googleSignInAccount", account).putExtra("googleSignInStatus", Status.RESULT_SUCCESS);
    }

    /**
     * Uses a new Result for each call, so outcomes do not mix, and returns at once so the test can
     * answer the screen that was started.
     */
    private Result singleSignIn(String type) {
        Result result = new Result();
        later();
        sdk.startSingleSignIn(type, host, result);
        return result;
    }

    /**
     * Pops started-for-result intents until one targets the given screen; the skipped ones are
     * lost, and if none matches the queue runs out and started becomes null, so the loop throws
     * NullPointerException.
     */
    private ShadowActivity.IntentForResult startedForResult(Activity activity, Class<?> screen) {
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        while (!started.intent.getComponent().getClassName().equals(screen.getName())) {
            started = shadowOf(activity).getNextStartedActivityForResult();
        }
        return started;
    }

    @Test
    public void googleSignInFromTheButtonOrSingleSignInReachesTheLoginApi() throws Exception {
        Result result = new Result();
        LoginMainActivity login = openLogin(result);
        click(login.findViewById(R.id.btn_google_login));
        ShadowActivity.IntentForResult started = shadowOf(login).getNextStartedActivityForResult();
        // The Google button starts its sign-in for a result with request code 1001.
        assertEquals(1001, started.requestCode);
        shadowOf(login).receiveResult(started.intent, Activity.RESULT_OK, googleSignedIn(login, "10001"));
        waitFor(result::done);
        assertEquals("Google", result.info.getCallbackType());
        assertEquals("Google", prefs.getLoginType());
        assertTrue(login.isFinishing());

        // Logging in again resumes the stored login and returns the same decrypted account.
        Result again = startAgain();
        waitFor(again::done);
        assertEquals(result.info.getDecryptAccount(), again.info.getDecryptAccount());

        sdk.logout(host);
        // Waits until the Google account is cleared, so the next single sign-in has to open the
        // Google screen again.
        waitFor(() -> GoogleSignIn.getLastSignedInAccount(host) == null);
        Result cancelled = singleSignIn(SuperSDKManager.SingleSignInType.GOOGLE);
        assertEquals(1001, shadowOf(host).getNextStartedActivityForResult().requestCode);
        // A failing status with RESULT_CANCELED gives "Google login failed".
        sdk.handleSingleSignIn(1001, Activity.RESULT_CANCELED, new Intent().putExtra("googleSignInStatus", new Status(12501)), host, cancelled);
        assertEquals("Google 登入失敗", cancelled.error.getErrorMessage());

        Result signedIn = singleSignIn(SuperSDKManager.SingleSignInType.GOOGLE);
        sdk.handleSingleSignIn(1001, Activity.RESULT_OK, googleSignedIn(host, "10002"), host, signedIn);
        waitFor(signedIn::done);
        // Shows the server's message instead of failing with a NullPointerException on info.
        if (signedIn.error != null) throw new AssertionError(signedIn.error.getErrorMessage());
        assertEquals("Google", signedIn.info.getCallbackType());
    }

    @Test
    public void facebookSignInAnswersSuccessCancelAndError() throws Exception {
        Result result = new Result();
        LoginMainActivity login = openLogin(result);
        click(login.findViewById(R.id.btn_facebook_login));
        // FacebookActivity may not be the first screen started for a result, so the list is
        // searched.
        ShadowActivity.IntentForResult started = startedForResult(login, FacebookActivity.class);
        shadowOf(login).receiveResult(started.intent, Activity.RESULT_OK,
                new Intent().putExtra("user_id", "fb1001").putExtra("email", "fb1001@mail.example"));
        waitFor(result::done);
        assertEquals("Facebook", result.info.getCallbackType());
        // The email from the Facebook result is stored as the game account.
        assertEquals("fb1001@mail.example", prefs.getGameAccount());

        Result again = startAgain();
        waitFor(again::done);
        assertEquals("Facebook", again.info.getCallbackType());

        LoginManager.getInstance().logOut(); // signed out of Facebook: the token can't be refreshed
        Result refused = startAgain();
        waitFor(refused::done);
        assertEquals("Facebook 登入失敗", refused.error.getErrorMessage());
        // A failed token refresh also turns auto-login off.
        assertFalse(sdk.isAutoLogin());

        Result cancelled = singleSignIn(SuperSDKManager.SingleSignInType.FACEBOOK);
        started = startedForResult(host, FacebookActivity.class);
        // The request code found here is reused for the later Facebook answers; a cancel with null
        // data fails.
        sdk.handleSingleSignIn(started.requestCode, Activity.RESULT_CANCELED, null, host, cancelled);
        assertEquals("Facebook 登入失敗", cancelled.error.getErrorMessage());

        Result failed = singleSignIn(SuperSDKManager.SingleSignInType.FACEBOOK);
        // An error extra fails the sign-in even when the result code is RESULT_OK.
        sdk.handleSingleSignIn(started.requestCode, Activity.RESULT_OK, new Intent().putExtra("error", "revoked"), host, failed);
        assertEquals("Facebook 登入失敗", failed.error.getErrorMessage());

        Result signedIn = singleSignIn(SuperSDKManager.SingleSignInType.FACEBOOK);
        sdk.handleSingleSignIn(started.requestCode, Activity.RESULT_OK,
                new Intent().putExtra("user_id", "fb1002").putExtra("email", "fb1002@mail.example"), host, signedIn);
        waitFor(signedIn::done);
        assertEquals("Facebook", signedIn.info.getCallbackType());
        assertEquals(prefs.getDecryptAccount(), signedIn.info.getDecryptAccount());
        sdk.logout(host);
        // Logout also clears the Facebook access token.
        assertNull(AccessToken.getCurrentAccessToken());
    }

    @Test
    public void lineSignInAutoLoginAndLogout() throws Exception {
        Result failed = singleSignIn(SuperSDKManager.SingleSignInType.LINE);
        // LINE sign-in starts its screen with request code 1002, and an error extra fails it.
        assertEquals(1002, startedForResult(host, LineAuthenticationActivity.class).requestCode);
        sdk.handleSingleSignIn(1002, Activity.RESULT_OK, new Intent().putExtra("error", "server down"), host, failed);
        assertEquals("Line 登入失敗", failed.error.getErrorMessage());

        Result result = singleSignIn(SuperSDKManager.SingleSignInType.LINE);
        sdk.handleSingleSignIn(1002, Activity.RESULT_OK, new Intent().putExtra("user_id", "U1001"), host, result);
        waitFor(result::done);
        assertEquals("Line", result.info.getCallbackType());

        Result again = startAgain();
        waitFor(again::done);
        assertEquals(result.info.getDecryptAccount(), again.info.getDecryptAccount());

        sdk.logout(host);
        // Waits until the LINE token can no longer be refreshed after logout.
        waitFor(() -> !new LineApiClientBuilder(host, "").build().refreshAccessToken().isSuccess());
        // Stores a LINE auto-login and builds a fresh SDK, so startLogin tries to resume it and
        // meets the refused refresh.
        prefs.setLoginType("Line");
        prefs.setLineId("U1001");
        prefs.setIsAutoLogin(true);
        freshSdk();
        sdk.setAlertEnable(false);
        Result refused = new Result();
        sdk.startLogin(host, refused);
        waitFor(refused::done);
        // The message reads "LINE credential refresh failed, please log in again", and auto-login
        // is turned off.
        assertEquals("LINE 憑證更新失敗，請重新登入", refused.error.getErrorMessage());
        assertFalse(sdk.isAutoLogin());
    }

    @Test
    public void googlePlayServiceSignsInThePlayerAndLogsInAgainByIt() throws Exception {
        Result result = new Result();
        sdk.startGooglePlayService(host, result);
        GooglePlayServiceActivity games = open(GooglePlayServiceActivity.class, host);
        ShadowActivity.IntentForResult signIn = shadowOf(games).getNextStartedActivityForResult();
        // The Play Games screen's own sign-in is answered; the stored mid is "g" plus the account
        // id, so 20001 gives "g20001".
        shadowOf(games).receiveResult(signIn.intent, Activity.RESULT_OK, googleSignedIn(games, "20001"));
        waitFor(result::done);
        assertEquals("google_play_game", result.info.getCallbackType());
        assertEquals("g20001", prefs.getMid());
        assertTrue(games.isFinishing());

        Result again = startAgain();
        waitFor(again::done);
        assertEquals("google_play_game", again.info.getCallbackType());
    }

    @Test
    public void singleSignInOpensTheGuestAndAccountScreensForTheCaller() {
        // A guest single sign-in completes without any screen being tapped.
        Result guest = singleSignIn(SuperSDKManager.SingleSignInType.GUEST);
        waitFor(guest::done);
        assertEquals("Guest", guest.info.getCallbackType());
        sdk.logout(host);

        singleSignIn(SuperSDKManager.SingleSignInType.ICAN);
        // Started from the host, the account and guest screens get login_type "singleSignIn".
        assertEquals("singleSignIn", waitForStarted(host, WecanLoginCenterActivity.class).getStringExtra("login_type"));
        singleSignIn(SuperSDKManager.SingleSignInType.VISITORS);
        assertEquals("singleSignIn", waitForStarted(host, GuestLoginPromptActivity.class).getStringExtra("login_type"));

        LoginMainActivity login = openLogin(new Result());
        later();
        // Started from LoginMainActivity, the guest prompt gets no login_type extra.
        sdk.startSingleSignIn(SuperSDKManager.SingleSignInType.VISITORS, login, new Result());
        assertNull(waitForStarted(login, GuestLoginPromptActivity.class).getStringExtra("login_type"));
    }
}
