/*
 * Robolectric tests drive the SDK's login screens by building activities, tapping their views and
 * reading which screens they start or finish, then check the callback and the stored preferences.
 * Most steps report through a Result whose error and info fields are read after the tap, and
 * results that arrive later are awaited with waitFor rather than read at once. Screens are
 * chained: the intent one screen starts is captured with waitForStarted and handed to
 * Robolectric.buildActivity to build the next one. Static SuperSDKManager fields such as
 * screenOrientation and mSuperSDKCallback are set directly to steer a screen that is opened
 * without going through startLogin.
 */
package com.fenranix.auth.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.fenranix.auth.R;
import com.fenranix.auth.SdkTest;
import com.fenranix.auth.SuperSDKManager;
import com.fenranix.auth.fragment.AccountLoginFragment;
import com.fenranix.auth.fragment.AccountRegisterFragment;
import com.fenranix.auth.utils.SharedPreferencesUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginScreensTest extends SdkTest {
    /**
     * Callback for the login flows opened in a test; where a second outcome must not be confused
     * with the first, a new Result is made instead, as noKey is.
     */
    private final Result result = new Result();

    /**
     * Fires the first ClickableSpan over the whole text, as a tap on the link would; the cast
     * throws ClassCastException when the text is not Spanned, and indexing [0] throws when the
     * text holds no span.
     */
    private static void clickLink(TextView view) {
        Spanned text = (Spanned) view.getText();
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(view);
    }

    /**
     * Returns the root view of the first attached fragment of the given class; when none is
     * attached it throws AssertionError naming the type, so a missing page fails the test with a
     * readable message.
     */
    private static View page(WecanLoginCenterActivity center, Class<? extends Fragment> type) {
        for (Fragment fragment : center.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) return fragment.getView();
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    @Test
    public void initializeRefusesAnEmptyGameIdOrKey() {
        // An empty game id makes startLogin fail at once with code "-2" and the message "GAME ID
        // parameter error"; no waitFor is needed.
        sdk.initialize(SuperSDKManager.Orientation.LANDSCAPE, "", "key", SuperSDKManager.SuperSdkLanguage.TW);
        sdk.startLogin(host, result);
        assertEquals("-2", result.error.getErrorCode());
        assertEquals("GAME ID 參數錯誤", result.error.getErrorMessage());

        // A fresh Result, so the game-key error is not confused with the game-id error already
        // held in result.
        Result noKey = new Result();
        sdk.initialize(SuperSDKManager.Orientation.LANDSCAPE, "194", "", SuperSDKManager.SuperSdkLanguage.TW);
        sdk.startLogin(host, noKey);
        assertEquals("GAME KEY 參數錯誤", noKey.error.getErrorMessage());
    }

    @Test
    public void loginScreenFollowsTheOrientationShowsTheVersionAndOpensTheTerms() {
        LoginMainActivity login = openLogin(result);
        // In the starting state the screen requests landscape; the last lines switch the static
        // orientation to portrait to check the other case.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, login.getRequestedOrientation());
        assertEquals("v1.1.4", ((TextView) login.findViewById(R.id.tv_version)).getText().toString());

        // The terms link is a span inside tv_terms, so it is fired with clickLink; the URL the
        // screen is given ends with the tw language code that initialize chose.
        clickLink(login.findViewById(R.id.tv_terms));
        Intent terms = waitForStarted(login, MemberArticleActivity.class);
        assertEquals("https://www.auth-provider.example/services/?len=tw", terms.getStringExtra("INTENT_URL"));
        // recreate() rebuilds the screen from the same intent, so the title must come from the
        // intent rather than from state lost on recreation.
        MemberArticleActivity article = Robolectric.buildActivity(MemberArticleActivity.class, terms).setup().recreate().get();
        assertEquals("會員服務條款", ((TextView) article.findViewById(R.id.txtTitle)).getText().toString());
        click(article.findViewById(R.id.iv_close));
        assertTrue(article.isFinishing());

        // Back on the login screen does not finish it.
        login.onBackPressed();
        assertFalse(login.isFinishing());

        // Setting the static field directly is enough for the next screen opened to take the new
        // orientation.
        SuperSDKManager.screenOrientation = SuperSDKManager.Orientation.PORTRAIT;
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, openLogin(result).getRequestedOrientation());
    }

    @Test
    public void firstGuestLoginGoesThroughThePrompt() {
        sdk.logout(host); // WecanUtil saves a uuid when the SDK starts; the prompt shows only without one, as after a logout
        LoginMainActivity login = openLogin(result);
        // The guest button starts the prompt and finishes the login screen behind it.
        click(login.findViewById(R.id.btn_guest_login));
        Intent promptIntent = waitForStarted(login, GuestLoginPromptActivity.class);
        assertTrue(login.isFinishing());

        // The prompt is rebuilt from the captured intent for each button, because each tested
        // button finishes the instance it is pressed on.
        GuestLoginPromptActivity prompt = Robolectric.buildActivity(GuestLoginPromptActivity.class, promptIntent).setup().get();
        click(prompt.findViewById(R.id.btn_cancel));
        waitForStarted(prompt, LoginMainActivity.class);
        assertTrue(prompt.isFinishing());

        prompt = Robolectric.buildActivity(GuestLoginPromptActivity.class, promptIntent).setup().get();
        // The register icon opens the account center on page index 1 of its ViewPager, the second
        // page.
        click(prompt.findViewById(R.id.iv_regist));
        WecanLoginCenterActivity center = open(WecanLoginCenterActivity.class, prompt);
        assertEquals(1, ((ViewPager) center.findViewById(R.id.viewpager_main)).getCurrentItem());

        prompt = Robolectric.buildActivity(GuestLoginPromptActivity.class, promptIntent).setup().get();
        // Confirming completes the guest login: callback type "Guest", auto-login turned on and
        // the prompt finished.
        click(prompt.findViewById(R.id.btn_ok));
        waitFor(result::done);
        assertEquals("Guest", result.info.getCallbackType());
        assertTrue(prompt.isFinishing());
        assertTrue(sdk.isAutoLogin());
    }

    @Test
    public void registerChecksItsFieldsAndRegisters() {
        // A fresh account name, so the first registration can succeed and the second one below is
        // refused as a duplicate.
        String account = newAccount();
        LoginMainActivity login = openLogin(result);
        click(login.findViewById(R.id.btn_iCan_login));
        WecanLoginCenterActivity center = open(WecanLoginCenterActivity.class, login);

        View register = page(center, AccountRegisterFragment.class);
        fill(register, R.id.et_account, account);
        fill(register, R.id.et_pwd, "secret1");
        fill(register, R.id.et_pwd2, "secret2");
        click(register.findViewById(R.id.btnregister));
        // The dialog reads "the two passwords entered differ".
        assertEquals("兩次輸入的密碼不一致", dialogMessage());
        fill(register, R.id.et_pwd2, "secret1");
        // The terms box starts ticked: one click clears it and registration is refused with
        // "please tick to agree to the member terms"; the next click ticks it again.
        register.findViewById(R.id.checkBox).performClick();
        click(register.findViewById(R.id.btnregister));
        assertEquals("請勾選同意會員服務條款", dialogMessage());
        register.findViewById(R.id.checkBox).performClick();
        click(register.findViewById(R.id.btnregister));
        waitFor(result::done);
        assertEquals("Register", result.info.getCallbackType());
        // A successful registration stores the login type "wecan".
        assertEquals("wecan", new SharedPreferencesUtils(host).getLoginType());
        assertTrue(center.isFinishing());

        // The checkbox label carries the terms link; it still fires after the center finished, and
        // the URL keeps the language code.
        clickLink(register.findViewById(R.id.checkBox));
        assertTrue(waitForStarted(center, MemberArticleActivity.class).getStringExtra("INTENT_URL").endsWith("?len=tw"));

        // A new center activity registers the same account again; the server's refusal arrives
        // later, so the test waits for the "account already registered" dialog, and the error code
        // is "5".
        register = page(Robolectric.buildActivity(WecanLoginCenterActivity.class).setup().get(), AccountRegisterFragment.class);
        fill(register, R.id.et_account, account);
        fill(register, R.id.et_pwd, "secret1");
        fill(register, R.id.et_pwd2, "secret1");
        click(register.findViewById(R.id.btnregister));
        waitFor(() -> "帳號已被註冊".equals(dialogMessage()));
        assertEquals("5", result.error.getErrorCode());
    }

    @Test
    public void accountLoginChecksItsFieldsLogsInAndShowsTheServersRefusal() {
        String account = newAccount();
        // Registers the account through the server before the screen opens, so the correct
        // password below can succeed.
        callServer(host, m -> {
            m.setAccount(account);
            m.setPassword("secret1");
        }, "regbind");
        // The center is built directly rather than through startLogin, so the callback it reports
        // to is set on the static field here.
        SuperSDKManager.mSuperSDKCallback = result;
        WecanLoginCenterActivity center = Robolectric.buildActivity(WecanLoginCenterActivity.class).setup().get();
        View page = page(center, AccountLoginFragment.class);
        // Each row is account, password and expected dialog, checked in order: no account, a
        // 3-character account (5 to 20 needed), no password, a 3-character password (6 to 20
        // needed).
        String[][] refused = {{"", "", "請輸入帳號"}, {"abc", "", "帳號長度需為5~20個字元"},
                {account, "", "請輸入密碼"}, {account, "123", "密碼長度需為6~20個字元"}};
        for (String[] input : refused) {
            fill(page, R.id.et_account, input[0]);
            fill(page, R.id.et_pwd, input[1]);
            click(page.findViewById(R.id.btn_login));
            assertEquals(input[2], dialogMessage());
        }

        // The account field still holds the registered account from the last row, so only the
        // wrong password is refused, with "wrong password".
        fill(page, R.id.et_pwd, "wrong12");
        click(page.findViewById(R.id.btn_login));
        waitFor(() -> "密碼錯誤".equals(dialogMessage()));

        fill(page, R.id.et_pwd, "secret1");
        click(page.findViewById(R.id.btn_login));
        // Success does not show a dialog, so the test waits on the callback instead.
        waitFor(() -> result.info != null);
        assertEquals("Wecan", result.info.getCallbackType());
        assertEquals(account, result.info.getDecryptAccount());
        assertEquals(account, new SharedPreferencesUtils(host).getLastLoginAccount());
        assertTrue(center.isFinishing());

        // Forget-password opens MemberArticleActivity, read with getNextStartedActivity from the
        // center.
        click(page.findViewById(R.id.forget_pwd));
        assertEquals(MemberArticleActivity.class.getName(), shadowOf(center).getNextStartedActivity().getComponent().getClassName());
    }
}
