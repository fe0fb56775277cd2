/*
 * Walks the SDK's guest binding, mobile binding and member center screens the way a player taps
 * through them, under Robolectric and against the local vendor server. Each test first calls the
 * SDK entry without the login it needs and checks the refusal. It then sets up a login
 * (guestLogin, or enteredWecanAccount with a saved sid), opens the screen the host started, and
 * drives it with fill and click. click advances the main looper by a second before each tap, so
 * repeated taps get past the SDK's double-click guard. dialogMessage reads the latest message
 * dialog, which is how each rejected input is checked.
 */
package com.fenranix.auth.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fenranix.auth.R;
import com.fenranix.auth.SdkTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;


@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest extends SdkTest {
    /**
     * Catches the answer to each test's first, refused call. Later calls use their own Result, so
     * an earlier answer cannot end a later waitFor.
     */
    private final Result result = new Result();

    @Test
    public void guestBindingChecksItsFieldsAndBindsTheGuest() {
        // With no login, the refusal comes back synchronously, before any screen opens.
        sdk.showGuestBinding(host, result);
        assertEquals("只有訪客帳號需要綁定", result.error.getErrorMessage());

        guestLogin(sdk, host);
        Result bound = new Result();
        sdk.showGuestBinding(host, bound);
        GuestBindingActivity binding = open(GuestBindingActivity.class, host);
        View screen = binding.getWindow().getDecorView();

        // The question icon shows the account and password length rules in a dialog.
        click(binding.findViewById(R.id.questionicon));
        assertEquals("帳號長度為5~20個字元，密碼長度為6~20個字元。", dialogMessage());
        TextView terms = binding.findViewById(R.id.checkBox);
        ((Spanned) terms.getText()).getSpans(0, terms.length(), ClickableSpan.class)[0].onClick(terms);
        // Clicking the first clickable span in the terms text must start MemberArticleActivity,
        // with the terms page passed as INTENT_URL.
        assertEquals("https://www.company.example/services", waitForStarted(binding, MemberArticleActivity.class).getStringExtra("INTENT_URL"));

        String account = newAccount();
        // Each row holds the account, the password, the repeated password and the expected
        // message. The checks run in order: empty account, empty password, short account ("abc"
        // has 3 characters), short password ("123" has 3), mismatched passwords, then unticked
        // terms. Each row passes the earlier checks and fails only its own.
        String[][] refused = {{"", "", "", "請輸入帳號"}, {account, "", "", "請輸入密碼"}, {"abc", "secret1", "", "帳號長度需為5~20個字元"},
                {account, "123", "", "密碼長度需為6~20個字元"}, {account, "secret1", "secret2", "兩次輸入的密碼不一致"},
                {account, "secret1", "secret1", "請勾選同意會員服務條款"}};
        for (String[] input : refused) {
            fill(screen, R.id.et_account, input[0]);
            fill(screen, R.id.et_pwd, input[1]);
            fill(screen, R.id.et_pwd2, input[2]);
            click(binding.findViewById(R.id.btnregister));
            assertEquals(input[3], dialogMessage());
        }
        // Ticks the terms box. The fields still hold the last row's valid account and matching
        // passwords, so the next register tap binds.
        binding.findViewById(R.id.checkBox).performClick();
        click(binding.findViewById(R.id.btnregister));
        waitFor(bound::done);
        assertEquals("GuestBinding", bound.info.getCallbackType());
        // A successful binding answers GuestBinding and then finishes the screen.
        assertTrue(binding.isFinishing());
    }

    @Test
    public void mobileBindingSendsACodeAndBindsThePhone() {
        // With no login the call is refused; only a wecan login may bind a phone.
        sdk.showMobileBinding(host, result);
        assertEquals("只有 wecan 帳號可以綁定手機", result.error.getErrorMessage());

        // Registers a wecan account and saves it as logged in, with sid 2001.
        enteredWecanAccount(host);
        Result bound = new Result();
        sdk.showMobileBinding(host, bound);
        MobileBindingActivity binding = open(MobileBindingActivity.class, host);
        View screen = binding.getWindow().getDecorView();
        // A send tap with no region chosen is refused before the phone field is checked.
        click(binding.findViewById(R.id.btn_send_verification_code));
        assertEquals("請選擇地區", dialogMessage());

        TextView country = binding.findViewById(R.id.tv_country);
        country.performClick();
        // The region picker is a private PopupWindow field read by reflection. Its list is looked
        // up by resource name.
        PopupWindow picker = ReflectionHelpers.getField(binding, "mSpinerPopWindow");
        assertTrue(picker.isShowing());
        ((ListView) picker.getContentView().findViewById(
                binding.getResources().getIdentifier("listview", "id", binding.getPackageName()))).performItemClick(null, 0, 0);
        // Picking the first row of the list sets the country text to the asserted value.
        assertEquals("台灣/886", country.getText().toString());
        click(binding.findViewById(R.id.btn_send_verification_code));
        assertEquals("請輸入電話", dialogMessage());

        fill(screen, R.id.telenumber, "987654321");
        // With a region and a phone set, the send tap reaches the server, whose printed message
        // gives the code.
        String code = smsCode(() -> click(binding.findViewById(R.id.btn_send_verification_code)));

        click(binding.findViewById(R.id.btn_ok));
        assertEquals("請輸入手機驗證碼", dialogMessage());
        // Enters a six-digit code that differs from the real one: 000000, unless that is the real
        // code, in which case 111111.
        fill(screen, R.id.edt_verification_code, "000000".equals(code) ? "111111" : "000000");
        click(binding.findViewById(R.id.btn_ok));
        // The wrong-code answer comes from the server, so the test waits for its dialog.
        waitFor(() -> "手機驗證碼錯誤".equals(dialogMessage()));
        fill(screen, R.id.edt_verification_code, code);
        // Clears the error left by the wrong code, so only the success answer ends the next wait.
        bound.error = null;
        click(binding.findViewById(R.id.btn_ok));
        waitFor(() -> bound.info != null);
        assertEquals("WecanMobileBinding", bound.info.getCallbackType());

        // Once a phone is bound, the same entry opens the bind info screen instead, and that
        // screen shows the bound number.
        sdk.showMobileBinding(host, bound);
        WecanAccountBindInfoActivity info = open(WecanAccountBindInfoActivity.class, host);
        assertEquals("987654321", ((TextView) info.findViewById(R.id.phone_number)).getText().toString());
    }

    /**
     * Taps the secret mail button and returns the newest dialog. It fails unless that dialog has
     * the email field, so a message dialog is never taken for it.
     */
    private Dialog secretMail(MemberCenterActivity center) {
        click(center.findViewById(R.id.btnSecretMail));
        Dialog latest = ShadowDialog.getLatestDialog();
        if (latest.findViewById(R.id.edtEmail) != null) return latest;
        throw new AssertionError("no secret mail dialog");
    }

    @Test
    public void memberCenterShowsTheAccountTakesTheSecretMailAndLogsOut() {
        sdk.showMemberCenter(host, result);
        // With no login, the member center starts no screen.
        assertNull(shadowOf(host).getNextStartedActivity());

        String account = enteredWecanAccount(host);
        // The session holds a slash, so the test can check that the service link carries it
        // URL-encoded as %2F.
        prefs.setSession("session/1");
        sdk.showMemberCenter(host, result);
        MemberCenterActivity center = open(MemberCenterActivity.class, host);
        assertEquals(account, ((TextView) center.findViewById(R.id.edtAccount)).getText().toString());

        // The customer service button starts a view intent whose query carries the game id,
        // language, account, sid and encoded session.
        click(center.findViewById(R.id.btnServicerQuestion));
        Intent service = shadowOf(center).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, service.getAction());
        assertTrue(service.getDataString(), service.getDataString().startsWith(
                "https://kf.support-desk.example/mobileSDK/?game_id=194&len=tw&account=" + account + "&sid=2001"));
        assertTrue(service.getDataString(), service.getDataString().contains("&session=session%2F1&"));

        Dialog mail = secretMail(center);
        // The dialog's title text is set only after the server answers, hence the wait.
        waitFor(() -> "請輸入您的信箱".equals(((TextView) mail.findViewById(R.id.textView5)).getText().toString()));
        ((EditText) mail.findViewById(R.id.edtEmail)).setText("not-an-email");
        // A malformed address is refused with a dialog message.
        click(mail.findViewById(R.id.btnSubmit));
        assertEquals("信箱格式錯誤", dialogMessage());
        ((EditText) mail.findViewById(R.id.edtEmail)).setText(account + "@mail.example");
        click(mail.findViewById(R.id.btnSubmit));
        waitFor(() -> "驗證信已寄出，請至信箱收信".equals(dialogMessage()));

        // Reopening after the mail was sent shows the saved address, with the submit button gone.
        Dialog validated = secretMail(center);
        waitFor(() -> "您的信箱".equals(((TextView) validated.findViewById(R.id.textView5)).getText().toString()));
        assertEquals(account + "@mail.example", ((TextView) validated.findViewById(R.id.edtEmail)).getText().toString());
        assertEquals(View.GONE, validated.findViewById(R.id.btnSubmit).getVisibility());
        // No log line may contain the mail address.
        assertTrue(ShadowLog.getLogs().stream().noneMatch(log -> log.msg.contains("@mail.example")));

        // Logout answers the member center's callback, ends auto login and finishes the screen.
        click(center.findViewById(R.id.btnLogout));
        assertTrue(result.info != null);
        assertFalse(sdk.isAutoLogin());
        assertTrue(center.isFinishing());
    }
}
