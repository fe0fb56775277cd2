package com.fenranix.auth;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.fenranix.auth.activity.LoginMainActivity;
import com.fenranix.auth.api.ApiComponent;
import com.fenranix.auth.billing.BillingManager;
import com.fenranix.auth.listener.HttpCallBack;
import com.fenranix.auth.listener.SuperSDKCallback;
import com.fenranix.auth.model.callback.ErrorInfo;
import com.fenranix.auth.model.callback.Info;
import com.fenranix.auth.utils.EncryptionUtils;
import com.fenranix.auth.utils.MapCommponent;
import com.fenranix.auth.utils.SharedPreferencesUtils;
import com.fenranix.auth.utils.StringUtils;
import com.fenranix.auth.utils.WecanUtil;
import com.fenranix.server.SdkVendorServer;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Test helper: the SDK vendor stand-in on this machine, a fresh SDK each test (as a new app process), waiting. */
public abstract class SdkTest {
    protected Activity host;
    protected SuperSDKManager sdk;
    protected SharedPreferencesUtils prefs;

    /** Starts the stand-in server once and points the SDK at it, before the SDK's classes read the setting. */
    public static synchronized void startServer() throws Exception {
        // The property doubles as the started flag, so the server starts once per JVM. The URLs
        // must be set before any SDK class reads them.
        if (System.getProperty("supersdk.base_url") != null) return;
        String base = new SdkVendorServer(Paths.get("stubs/data")).start(0);
        System.setProperty("supersdk.base_url", base + "/supersdk/");
        System.setProperty("supersdk.mobile_url", base + "/mobile/");
        System.setProperty("supersdk.third_party_url", base + "/payment/");
    }

    @Before
    public void freshSdk() throws Exception {
        startServer();
        // Clearing the singletons and statics makes each call act like a new app process.
        // Preferences are not touched, so startAgain keeps the saved login within a test.
        setStatic(SuperSDKManager.class, "instance", null);
        setStatic(BillingManager.class, "instance", null);
        SuperSDKManager.mSuperSDKCallback = null;
        SuperSDKManager.gameID = null;
        SuperSDKManager.gameKey = null;
        WecanUtil.googleAAID = null;
        startSdk();
    }

    /** A host activity with the SDK started in it; tests of the game's own start leave this to the game. */
    protected void startSdk() {
        host = Robolectric.buildActivity(Activity.class).setup().get();
        sdk = sdk(host);
        prefs = new SharedPreferencesUtils(host);
    }

    /** As the next start of the app: the saved login stays, the SDK is new; logs in again. */
    public Result startAgain() throws Exception {
        // Within one test the preferences survive this reset, so the login saved by earlier steps
        // is what the new SDK finds.
        freshSdk();
        Result result = new Result();
        sdk.startLogin(host, result);
        return result;
    }

    static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Lets the main thread run (and the network answer) until the condition holds. */
    public static void waitFor(BooleanSupplier condition) {
        // Each round runs every due main-looper task, checks the condition, then sleeps 20 ms so
        // background threads such as network calls can progress. The whole wait gives up after 15
        // seconds.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            sleep(20);
        }
        // A timeout usually follows an error dialog, so its message is reported.
        fail("timed out; last dialog: " + dialogMessage());
    }

    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Waits until the activity starts the given screen, and returns its intent. */
    public static Intent waitForStarted(Activity activity, Class<? extends Activity> screen) {
        Intent[] found = new Intent[1];
        waitFor(() -> {
            // Drains every started intent and keeps the last match, so intents for other screens
            // are consumed and later waits cannot see them.
            for (Intent i; (i = shadowOf(activity).getNextStartedActivity()) != null; ) {
                if (i.getComponent() != null && i.getComponent().getClassName().equals(screen.getName())) found[0] = i;
            }
            return found[0] != null;
        });
        return found[0];
    }

    /**
     * A started SDK, initialised as the game does (landscape, the game's id and key, TW), once the uuid is saved and
     * the start's id threads (one each from instance and initialize) are done: a late one would save it again.
     */
    public static SuperSDKManager sdk(Activity activity) {
        // Threads alive before the start are remembered so that new, not yet running id threads
        // can be told apart.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        SuperSDKManager sdk = SuperSDKManager.instance(activity);
        sdk.initialize(SuperSDKManager.Orientation.LANDSCAPE, activity.getString(com.fenranix.gwld.R.string.gameId),
                activity.getString(com.fenranix.gwld.R.string.gameKey), SuperSDKManager.SuperSdkLanguage.TW);
        SharedPreferencesUtils prefs = new SharedPreferencesUtils(activity);
        // A saved uuid alone is not enough: an id thread that has not yet entered WecanUtil passes
        // the stack check, which is why new threads with only Thread frames also block.
        waitFor(() -> !StringUtils.isEmpty(prefs.getUuid()) && Thread.getAllStackTraces().entrySet().stream()
                .noneMatch(t -> runsIdCode(t.getValue()) || !before.contains(t.getKey()) && justStarted(t.getValue())));
        return sdk;
    }

    private static boolean runsIdCode(StackTraceElement[] stack) {
        return Arrays.stream(stack).anyMatch(frame -> frame.getClassName().equals(WecanUtil.class.getName()));
    }

    /** A thread that runs none of its own code yet, as an id thread just after its start. */
    private static boolean justStarted(StackTraceElement[] stack) {
        // For example, a stack holding only Thread frames and no frame of its own task.
        return Arrays.stream(stack).allMatch(frame -> frame.getClassName().equals(Thread.class.getName()));
    }

    /** A second later: past the SDK's one-second guard against double clicks. */
    public static void later() {
        // Moves the looper clock forward one second and runs the tasks due in that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    public static <T extends Activity> T open(Class<T> screen, Activity from) {
        return Robolectric.buildActivity(screen, waitForStarted(from, screen)).setup().get();
    }

    /** Starts the SDK's login and opens its login screen. */
    public LoginMainActivity openLogin(Result result) {
        sdk.startLogin(host, result);
        return open(LoginMainActivity.class, host);
    }

    public static void fill(View page, int id, String text) {
        ((EditText) page.findViewById(id)).setText(text);
    }

    public static void click(View view) {
        // Advancing first means two clicks in a row are never swallowed as a double click.
        later();
        view.performClick();
    }

    /** A new account name, 5 to 20 characters. */
    public static String newAccount() {
        // For example, a nanoTime of 12345678901234 gives "p678901234".
        return "p" + (System.nanoTime() % 1000000000L);
    }

    /** The message of the message dialog shown last. */
    public static String dialogMessage() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Newest first. Dialogs without a standard message view are skipped, and null means none
        // was found.
        for (int i = shown.size() - 1; i >= 0; i--) {
            TextView message = shown.get(i).findViewById(android.R.id.message);
            if (message != null) return message.getText().toString();
        }
        return null;
    }

    /** Calls the server through the SDK's ApiComponent with the request's verify added. */
    public static void callServer(Context host, Consumer<MapCommponent> fields, String endpoint) {
        MapCommponent map = new MapCommponent();
        map.setGameId(SuperSDKManager.gameID);
        fields.accept(map);
        // The verify is computed from the map as it stands, so every field, the game id included,
        // must be set before this line.
        map.setVerify(EncryptionUtils.md5VerifyCode2(map.getMap()));
        boolean[] done = new boolean[1];
        HttpCallBack callBack = new HttpCallBack() {
            @Override
            public void onSuccess(Object object) {
                done[0] = true;
            }

            @Override
            public void onFail(String errorCode, String errorMessage) {
                throw new AssertionError(errorMessage);
            }
        };
        ApiComponent api = new ApiComponent(host, SuperSDKManager.mLogger);
        // Only these four names call the server; any other leaves done false, and waitFor fails
        // after its timeout.
        if (endpoint.equals("regbind")) api.regBindApi(map.getMap(), callBack);
        if (endpoint.equals("sendlog")) api.callSendServer(map.getMap(), callBack);
        if (endpoint.equals("auth_send")) api.authSendApi(map.getMap(), callBack);
        if (endpoint.equals("auth_code")) api.callAuthCodeApi(map.getMap(), callBack);
        waitFor(() -> done[0]);
    }

    /** A guest login on this device, through the SDK's single sign-in. */
    public static Result guestLogin(SuperSDKManager sdk, Activity host) {
        Result result = new Result();
        // Moves past the double-click guard in case a click happened just before.
        later();
        sdk.startSingleSignIn(SuperSDKManager.SingleSignInType.GUEST, host, result);
        waitFor(result::done);
        return result;
    }

    /** Runs send and returns the verification code of the text message that the server sends (and prints). */
    public static String smsCode(Runnable send) {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // The server prints the code to System.out, so output is captured with autoflush and
        // restored in finally even when the wait fails.
        System.setOut(new PrintStream(printed, true));
        try {
            send.run();
            waitFor(() -> printed.toString().contains("verification code"));
        } finally {
            System.setOut(out);
        }
        // Takes the first six digits after the phrase; "verification code 123456" gives "123456".
        Matcher code = Pattern.compile("verification code (\\d{6})").matcher(printed.toString());
        if (!code.find()) throw new AssertionError(printed.toString());
        return code.group(1);
    }

    /** A registered wecan account, logged in and entered into a game server, as the saved login holds it. */
    public static String enteredWecanAccount(Context host) {
        String account = newAccount();
        // Registers the account on the server, then writes the preferences a wecan login entered
        // into server 2001 leaves, without going through the screens.
        callServer(host, m -> {
            m.setAccount(account);
            m.setPassword("secret1");
        }, "regbind");
        SharedPreferencesUtils prefs = new SharedPreferencesUtils(host);
        prefs.setLoginType("wecan");
        prefs.setGameAccount(account);
        prefs.setPassword("secret1");
        prefs.setIsAutoLogin(true);
        prefs.setDecryptAccount(account);
        prefs.setSid("2001");
        return account;
    }

    /** Records what a SuperSDKCallback answered. */
    public static class Result implements SuperSDKCallback {
        public Info info;
        public ErrorInfo error;

        @Override
        public void onSuccess(Info info) {
            this.info = info;
        }

        @Override
        public void onFail(ErrorInfo errorInfo) {
            this.error = errorInfo;
        }

        /**
         * Done once either callback has run; a success that delivers null info does not count.
         */
        public boolean done() {
            return info != null || error != null;
        }
    }
}
