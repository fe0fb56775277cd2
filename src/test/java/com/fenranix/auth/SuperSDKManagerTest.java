/*
 * Drives SuperSDKManager's automatic login, login status, sid sending and logout against the local
 * vendor server that SdkTest starts. Each test begins with a new SDK in a new host activity.
 * startAgain rebuilds the SDK but keeps the preferences, so whatever saved login the test writes
 * through prefs decides which login the restart tries. Accounts are created on the server through
 * callServer before they are saved, because the restart checks them with the server.
 */
package com.fenranix.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SuperSDKManagerTest extends SdkTest {
    /**
     * Writes the saved-login fields that a wecan auto login reads on restart. It does not create
     * the account, so a name that was never registered gets a refused login.
     */
    private void saveWecanLogin(String account, String password) {
        prefs.setLoginType("wecan");
        prefs.setGameAccount(account);
        prefs.setPassword(password);
        prefs.setIsAutoLogin(true);
    }

    @Test
    public void autoLoginUsesTheSavedGuestWecanOrMobileLogin() throws Exception {
        // The guest login saves itself, so the restart must answer as Guest with the same
        // decrypted account.
        String guest = guestLogin(sdk, host).info.getDecryptAccount();
        Result again = startAgain();
        waitFor(again::done);
        assertEquals("Guest", again.info.getCallbackType());
        assertEquals(guest, again.info.getDecryptAccount());

        // The wecan account is registered on the server before its saved login replaces the guest
        // one in prefs.
        String account = newAccount();
        callServer(host, m -> {
            m.setAccount(account);
            m.setPassword("secret1");
        }, "regbind");
        saveWecanLogin(account, "secret1");
        again = startAgain();
        waitFor(again::done);
        assertEquals("Wecan", again.info.getCallbackType());
        assertEquals(account, again.info.getDecryptAccount());

        // The server prints the six-digit code it sends, and smsCode reads it from standard
        // output. That code then confirms the phone for this account before the saved login
        // switches to mobile.
        String code = smsCode(() -> callServer(host, m -> {
            m.setAccount(account);
            m.setMobile("912345678");
            m.setCountryCode("886");
        }, "auth_send"));
        callServer(host, m -> {
            m.setAccount(account);
            m.setMobile("912345678");
            m.setCountryCode("886");
            m.setCode(code);
        }, "auth_code");
        // Only the login type, phone and country code change here; the mobile restart relies on
        // the binding that was just made on the server.
        prefs.setLoginType("mobile");
        prefs.setPhone("912345678");
        prefs.setCountryCode("886");
        again = startAgain();
        waitFor(again::done);
        assertEquals("Mobile", again.info.getCallbackType());
    }

    @Test
    public void aRefusedAutoLoginClearsTheSavedLogin() throws Exception {
        // The saved account is a fresh name that was never sent to regbind, so the server refuses
        // it with error code 3. The SDK must then drop auto login and empty the saved login type.
        saveWecanLogin(newAccount(), "secret1");
        Result refused = startAgain();
        waitFor(refused::done);
        assertEquals("3", refused.error.getErrorCode());
        assertEquals("帳號不存在", refused.error.getErrorMessage());
        assertFalse(sdk.isAutoLogin());
        assertEquals("", prefs.getLoginType());
    }

    @Test
    public void loginStatusSendSidAndLogout() {
        Result status = new Result();
        // Before any login this call fails synchronously, so its error is read without waiting.
        sdk.getLoginStatus(host, status);
        assertEquals("尚未初始化或尚未登入", status.error.getErrorMessage());

        String account = guestLogin(sdk, host).info.getDecryptAccount();
        Result sent = new Result();
        // Sending the sid for the logged-in guest account must succeed before the status call
        // reports that account.
        sdk.sendSidToServer(account, "2001", sent);
        waitFor(sent::done);
        assertTrue(sent.info != null);

        status = new Result();
        sdk.getLoginStatus(host, status);
        assertEquals("Guest", status.info.getCallbackType());
        assertEquals(account, status.info.getDecryptAccount());

        Result unknown = new Result();
        // Prefixing the real account gives a name that was never registered, so the server refuses
        // it.
        sdk.sendSidToServer("nobody" + account, "2001", unknown);
        waitFor(unknown::done);
        assertEquals("帳號不存在", unknown.error.getErrorMessage());

        // After logout the status call answers with an error again, as it did before the login.
        sdk.logout(host);
        assertFalse(sdk.isAutoLogin());
        status = new Result();
        sdk.getLoginStatus(host, status);
        assertTrue(status.error != null);
    }
}
