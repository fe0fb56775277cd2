/*
 * Robolectric tests of SuperSDKManager services called on the shared sdk and host from SdkTest:
 * announcements, products, analytics events, language, logging, alerts, error text, dialogs and
 * the customer service page. Result serves as the callback and records the info or error it
 * receives. Screens are checked by opening the activity the call started and reading its views or
 * the latest dialog.
 */
package com.fenranix.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenranix.auth.activity.AnnouncementActivity;
import com.fenranix.auth.activity.CustomerServiceWebViewActivity;
import com.fenranix.auth.activity.LoginMainActivity;
import com.fenranix.auth.activity.WecanLoginCenterActivity;
import com.fenranix.auth.api.response.ProductItem;
import com.fenranix.auth.model.callback.ErrorInfo;
import com.fenranix.auth.utils.BaseDialog;
import com.fenranix.auth.utils.DialogUtil;
import com.fenranix.auth.utils.SharedPreferencesUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class SdkServicesTest extends SdkTest {
    /**
     * Messages logged under the given tag, in logging order.
     */
    static List<String> logs(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(l -> l.msg).collect(Collectors.toList());
    }

    /**
     * Asks for announcements and then builds the AnnouncementActivity that call started.
     */
    private AnnouncementActivity announcements(Result result) {
        sdk.showAnnouncement(host, result);
        return open(AnnouncementActivity.class, host);
    }

    /**
     * TW lists two announcements and waits until the first image has loaded. EN lists one. JP
     * lists none and shows the prompt. Closing answers the callback and finishes the screen.
     */
    @Test
    public void announcementsAreListedInTheSdkLanguageAndCloseAnswers() {
        Result result = new Result();
        AnnouncementActivity news = announcements(result);
        RecyclerView list = news.findViewById(R.id.rv_announcement);
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        waitFor(() -> list.getChildCount() == 2 && ((ImageView) list.getChildAt(0).findViewById(R.id.iv_announcement)).getDrawable() != null);
        assertEquals(View.INVISIBLE, news.findViewById(R.id.pb_loading).getVisibility());

        news.findViewById(R.id.iv_close).performClick();
        assertTrue(result.info != null);
        assertTrue(news.isFinishing());

        sdk.setSdkLanguage(SuperSDKManager.SuperSdkLanguage.EN);
        RecyclerView english = announcements(new Result()).findViewById(R.id.rv_announcement);
        waitFor(() -> english.getAdapter().getItemCount() == 1);

        sdk.setSdkLanguage(SuperSDKManager.SuperSdkLanguage.JP);
        AnnouncementActivity none = announcements(new Result());
        waitFor(() -> none.findViewById(R.id.tv_prompt).getVisibility() == View.VISIBLE);
        assertEquals(0, ((RecyclerView) none.findViewById(R.id.rv_announcement)).getAdapter().getItemCount());
    }

    /**
     * The server's list has 16 products, and the first carries its id and the price as the text
     * "30".
     */
    @Test
    public void productListAnswersTheServersProducts() {
        Result result = new Result();
        sdk.getProductList(result);
        waitFor(result::done);
        List<ProductItem> products = result.info.getData();
        assertEquals(16, products.size());
        assertEquals("com.fenranix.gwld.item01", products.get(0).getProductId());
        assertEquals("30", products.get(0).getPrice());
    }

    /**
     * ican_create is logged under its own name with the bundle. ican_level becomes
     * fb_mobile_level_achieved with fb_level=12, and ican_tutorial becomes
     * fb_mobile_tutorial_completion.
     */
    @Test
    public void eventsReachTheAnalytics() {
        Bundle create = new Bundle();
        create.putString("server", "2001");
        sdk.logEvent(host, "ican_create", create);
        Bundle level = new Bundle();
        level.putString("ican_level", "12");
        level.putString("server", "2001");
        sdk.logEvent(host, "ican_level", level);
        sdk.logEvent(host, "ican_tutorial", new Bundle());

        List<String> facebook = logs("AppEventsLogger");
        assertTrue(facebook.toString(), facebook.get(0).startsWith("ican_create Bundle[{server=2001}]"));
        assertTrue(facebook.toString(), facebook.get(1).startsWith("fb_mobile_level_achieved"));
        assertTrue(facebook.get(1), facebook.get(1).contains("fb_level=12"));
        assertTrue(facebook.toString(), facebook.get(2).startsWith("fb_mobile_tutorial_completion"));
    }

    @Test
    public void theSdkLanguageChangesItsScreensAndMessages() {
        // Row index equals the SDK language value: 0 TW, 1 EN, 2 JP. Columns hold the guest
        // binding error, the login terms text and the empty-account dialog text.
        String[][] languages = {{"TW", "只有訪客帳號需要綁定", "登入即表示您同意《服務條款》。", "請輸入帳號"},
                {"EN", "Only guest accounts need binding", "By logging in you agree to the Terms of Service.", "Please enter your account"},
                {"JP", "バインドが必要なのはゲストアカウントのみです", "ログインすると利用規約に同意したものとみなされます。", "アカウントを入力してください"}};
        // Counting down from JP checks every switch and ends on TW.
        for (int language = 2; language >= 0; language--) {
            sdk.setSdkLanguage(language);
            Result result = new Result();
            sdk.showGuestBinding(host, result);
            assertEquals(languages[language][1], result.error.getErrorMessage());

            LoginMainActivity login = openLogin(result);
            assertEquals(languages[language][2], ((TextView) login.findViewById(R.id.tv_terms)).getText().toString());

            // Built fresh on each pass so attachBaseContext applies the language just set.
            WecanLoginCenterActivity center = Robolectric.buildActivity(WecanLoginCenterActivity.class).setup().get();
            click(center.findViewById(R.id.btn_login));
            assertEquals(languages[language][3], dialogMessage());
        }
    }

    /**
     * Logging off hides the getLoginStatus line, ERROR level hides the startPurchase line, and
     * VERBOSE shows logEvent. With alerts off, the empty-account error goes to mSuperSDKCallback
     * and no new dialog appears.
     */
    @Test
    public void logSettingsAndAlertSetting() {
        sdk.setLogEnable(false);
        sdk.getLoginStatus(host, new Result());
        sdk.setLogEnable(true);
        sdk.setLogLevel(Logger.LogLevel.ERROR);
        sdk.startPurchase(host, new com.fenranix.auth.model.IabModel(), new com.fenranix.auth.listener.PurchaseCallback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onFail(ErrorInfo errorInfo) {
            }
        });
        sdk.setLogLevel(Logger.LogLevel.VERBOSE);
        sdk.logEvent(host, "custom", new Bundle());
        List<String> logged = logs("SuperSDK");
        assertFalse(logged.toString(), logged.stream().anyMatch(m -> m.contains("getLoginStatus")));
        assertFalse(logged.toString(), logged.stream().anyMatch(m -> m.contains("Call startPurchase method")));
        assertTrue(logged.toString(), logged.stream().anyMatch(m -> m.contains("logEvent method : custom")));

        Result result = new Result();
        SuperSDKManager.mSuperSDKCallback = result;
        sdk.setAlertEnable(false);
        int dialogs = ShadowDialog.getShownDialogs().size();
        WecanLoginCenterActivity center = Robolectric.buildActivity(WecanLoginCenterActivity.class).setup().get();
        click(center.findViewById(R.id.btn_login));
        assertEquals("請輸入帳號", result.error.getErrorMessage());
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
    }

    /**
     * Codes 1–30 except 26 each map to a local message, 29 distinct texts. The message for 999 is
     * a 30th value. Codes 26, 31, -1 and 0 keep the server's text, and code 4 is "密碼錯誤".
     */
    @Test
    public void errorCodesBecomeLocalizedMessagesAndOthersKeepTheirs() {
        Set<String> messages = new HashSet<>();
        for (int code = 1; code <= 30; code++) {
            if (code == 26) continue;
            String message = new ErrorInfo(String.valueOf(code), "server says", host).getErrorMessage();
            assertNotEquals("code " + code, "server says", message);
            messages.add(message);
        }
        messages.add(new ErrorInfo("999", "server says", host).getErrorMessage());
        assertEquals(30, messages.size());
        assertEquals("密碼錯誤", new ErrorInfo("4", "wrong password", host).getErrorMessage());
        for (String other : new String[] {"26", "31", "-1", "0"}) {
            assertEquals("server says", new ErrorInfo(other, "server says", host).getErrorMessage());
        }
    }

    /**
     * The left button runs its listener and closes the dialog. The API error dialog shows the
     * given text. The customer service page shows its title and loads a help desk address with the
     * game id, language, stored account, sid and platform.
     */
    @Test
    public void dialogsAndTheCustomerServicePage() {
        boolean[] left = new boolean[1];
        new BaseDialog.Builder(host).setTitle("標題").setMessage("內容")
                .setLeftButton("左", v -> left[0] = true).setRightButton("右", null).show();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        int id = host.getResources().getIdentifier("message", "id", host.getPackageName());
        assertEquals("內容", ((TextView) dialog.findViewById(id)).getText().toString());
        dialog.findViewById(host.getResources().getIdentifier("btn_leftbtn", "id", host.getPackageName())).performClick();
        assertTrue(left[0]);
        assertFalse(dialog.isShowing());

        DialogUtil.getApiErrorMsgDialog(host, "伺服器忙碌").show();
        assertEquals("伺服器忙碌", dialogMessage());

        new SharedPreferencesUtils(host).setDecryptAccount("player01");
        Intent intent = new Intent(host, CustomerServiceWebViewActivity.class)
                .putExtra("extra_sid", "2001").putExtra("extra_title", "客服");
        CustomerServiceWebViewActivity page = Robolectric.buildActivity(CustomerServiceWebViewActivity.class, intent).setup().get();
        assertEquals("客服", ((TextView) page.findViewById(R.id.txtTitle)).getText().toString());
        String url = shadowOf((android.webkit.WebView) page.findViewById(R.id.memberwebview)).getLastLoadedUrl();
        assertTrue(url, url.startsWith("https://helpdesk.example/mobileSDK/?game_id=194&len=tw&account=player01&sid=2001&platform=G"));
    }
}
