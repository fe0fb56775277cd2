/*
 * Signs the player in to Google Play Games as soon as it is created, reads the current player's
 * ID, and exchanges that ID for an SDK login session through the login API. Control runs onCreate
 * → startSignInIntent → onActivityResult → onConnected → callSuperGooglePlayApi, and each step is
 * started from the previous step's result or callback. Outcomes reach the host through the
 * SuperSDKCallback taken from SuperSDKManager. On success the account, player ID and login type
 * are stored with auto-login turned on. The paths that reach an end either call finish() directly
 * or show a dialog whose button calls finish().
 */
package com.fenranix.auth.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.PlayersClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.fenranix.auth.LoadingDialog;
import com.fenranix.auth.Logger;
import com.fenranix.auth.R;
import com.fenranix.auth.SuperSDKManager;
import com.fenranix.auth.api.ApiComponent;
import com.fenranix.auth.api.response.LoginResponse;
import com.fenranix.auth.listener.HttpCallBack;
import com.fenranix.auth.listener.SuperSDKCallback;
import com.fenranix.auth.model.callback.ErrorInfo;
import com.fenranix.auth.model.callback.Info;
import com.fenranix.auth.utils.DialogUtil;
import com.fenranix.auth.utils.EncryptionUtils;
import com.fenranix.auth.utils.MapCommponent;
import com.fenranix.auth.utils.SharedPreferencesUtils;
import com.fenranix.auth.utils.WecanUtil;

public class GooglePlayServiceActivity extends BaseActivity {

    /**
     * The logger and callback are copied from SuperSDKManager static fields in onCreate, and every
     * later step uses them directly.
     */
    private Logger mLogger;
    /**
     * Request code that onActivityResult matches to pick out the result of the sign-in screen.
     */
    private static final int RC_SIGN_IN = 9001;
    private GoogleSignInClient mGoogleSignInClient;
    private PlayersClient mPlayersClient;
    private SuperSDKCallback mSuperSDKCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_google_play_service);

        // The client must be built here, before startSignInIntent, because that method asks it for
        // the sign-in intent.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN).build();
        mGoogleSignInClient = GoogleSignIn.getClient(this, gso);

        // SuperSDKManager must already hold a logger and callback when this activity starts, since
        // onActivityResult and the API callbacks call them.
        mLogger = SuperSDKManager.mLogger;
        mSuperSDKCallback = SuperSDKManager.mSuperSDKCallback;

        startSignInIntent();
    }

    private void startSignInIntent() {
        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        // The result comes back through onActivityResult with RC_SIGN_IN as its request code.
        startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        mLogger.showLog(Logger.LogLevel.DEBUG, "onActivityResult  requestCode = " + requestCode);
        // Results for any other request code are passed to super and otherwise ignored.
        if (requestCode == RC_SIGN_IN) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(intent);
            try {
                // getResult(ApiException.class) rethrows a failed sign-in as ApiException, so a
                // failure goes to the catch block and only a signed-in account reaches
                // onConnected.
                GoogleSignInAccount signInAccount = task.getResult(ApiException.class);
                onConnected(signInAccount);
            } catch (ApiException apiException) {
                String errorMessage = apiException.getMessage();
                // Falls back to a generic localized message when the exception has no text of its
                // own.
                if (errorMessage == null || errorMessage.isEmpty()) {
                    errorMessage = getString(R.string.signin_other_error);
                }
                // The players client is cleared before the error is shown. The OK button closes
                // the activity, and setCanceledOnTouchOutside(false) stops a tap outside the
                // dialog from dismissing it.
                onDisconnected();
                new AlertDialog.Builder(this).setMessage(errorMessage).setNeutralButton(android.R.string.ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        }).show().setCanceledOnTouchOutside(false);
            }
        }
    }

    private void onConnected(GoogleSignInAccount googleSignInAccount) {
        mLogger.showLog(Logger.LogLevel.DEBUG, "onConnected(): connected to Google APIs");
        // The players client is bound to the account that has just signed in and is kept in a
        // field that onDisconnected clears.
        mPlayersClient = Games.getPlayersClient(this, googleSignInAccount);
        mPlayersClient.getCurrentPlayer().addOnCompleteListener(new OnCompleteListener<Player>() {
            @Override
            public void onComplete(@NonNull Task<Player> task) {
                if (task.isSuccessful()) {
                    // A successful task with no player logs an error and closes the activity
                    // without calling the SDK callback.
                    if (task.getResult() == null){
                        mLogger.showLog(Logger.LogLevel.ERROR, "result is null");
                        finish();
                        return;
                    }
                    // The player ID is sent as the "mid" value in the login request and is stored
                    // later for auto login.
                    String googlePlayId = task.getResult().getPlayerId();
                    callSuperGooglePlayApi(googlePlayId);
                } else {
                    Exception exception = task.getException();
                    // A failed player lookup is shown through handleException, with
                    // players_exception as the label for the action.
                    handleException(exception, getString(R.string.players_exception));
                }
            }
        });
    }

    private void onDisconnected() {
        mLogger.showLog(Logger.LogLevel.DEBUG, "onDisconnected()");
        mPlayersClient = null;
    }

    private void callSuperGooglePlayApi(String googlePlayId) {
        mLogger.showLog(Logger.LogLevel.VERBOSE, "callGooglePlayServiceLogin method");
        // When the WecanUtil check returns false, the method returns: no request is sent and no
        // loading dialog is shown.
        if (!WecanUtil.isGooglePlayServicesNotAvailable(mSuperSDKCallback, this)){
            return;
        }
        MapCommponent mapCommponent = new MapCommponent();
        mapCommponent.setGameId(SuperSDKManager.gameID);
        mapCommponent.setMid(googlePlayId);
        mapCommponent.setDeviceId(WecanUtil.googleAAID);
        // The verify value is computed from the map as it stands at this point, so it has to run
        // after the game ID, mid and device ID are set.
        mapCommponent.setVerify(EncryptionUtils.md5VerifyCode2(mapCommponent.getMap()));

        // Each callback dismisses this dialog first, before any other step.
        final LoadingDialog dialog = DialogUtil.getLoadingDialog(this, getString(R.string.loading));
        dialog.show();
        new ApiComponent(this, mLogger).loginApi(mapCommponent.getMap(), new HttpCallBack() {
            public void onSuccess(Object object) {
                dialog.dismiss();
                mLogger.showLog(Logger.LogLevel.VERBOSE, "Call GooglePlayService API login success ");
                LoginResponse loginResponse = (LoginResponse) object;
                // A response with no info data is reported as code "-3" with the server_error
                // text, and the activity then closes.
                if (loginResponse.getInfoData() == null) {
                    mSuperSDKCallback.onFail(new ErrorInfo("-3", getString(R.string.server_error), GooglePlayServiceActivity.this));
                    finish();
                    return;
                }
                String session = loginResponse.getResponseSession();
                String account = loginResponse.getInfoData().getMemberAccount();
                mLogger.showLog(Logger.LogLevel.INFO, "account = " + account);
                // The host is told of the success with the type "google_play_game" before the same
                // type, the account and the player ID are saved for auto login.
                mSuperSDKCallback.onSuccess(new Info("google_play_game", session, account));
                SharedPreferencesUtils spu = new SharedPreferencesUtils(getBaseContext());
                spu.setDecryptAccount(account);
                spu.setMid(googlePlayId);
                spu.setLoginType("google_play_game");
                spu.setIsAutoLogin(true);
                finish();
            }
            public void onFail(String responseCode, String message) {
                dialog.dismiss();
                mLogger.showLog(Logger.LogLevel.ERROR, "Call google play service login api fail : " + message);
                ErrorInfo errorInfo = new ErrorInfo(responseCode, message, GooglePlayServiceActivity.this);
                mSuperSDKCallback.onFail(errorInfo);
                // onFail has already been called at this point. isShowAlert only decides whether
                // an error dialog is shown, whose button finishes the activity, or the activity
                // finishes at once.
                if (SuperSDKManager.instance(GooglePlayServiceActivity.this).isShowAlert()) {
                    showErrorMessage(errorInfo.getErrorMessage(), GooglePlayServiceActivity.this);
                } else {
                    finish();
                }
            }
        });
    }

    @Override
    protected void showErrorMessage(final String message, @NonNull final Context context){
        mLogger.showLog(Logger.LogLevel.VERBOSE, "showErrorMessage method");
        if (!((Activity)context).isFinishing()) {
            new AlertDialog.Builder(context)
                    .setTitle(context.getString(R.string.error_title))
                    .setMessage(message)
                    .setPositiveButton(context.getString(R.string.confirm_btn), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int i) {
                            finish();
                        }
                    })
                    .show().setCanceledOnTouchOutside(false);
        }
    }

    private void handleException(Exception mException, String mActionTriggered) {
        // The status stays 0 unless the exception is an ApiException. The status, the action label
        // and the exception's string form are then formatted into the status_exception_error text.
        int status = 0;

        if (mException instanceof ApiException) {
            ApiException apiException = (ApiException) mException;
            status = apiException.getStatusCode();
        }

        String errorString = getString(R.string.status_exception_error, mActionTriggered, status, mException);

        new AlertDialog.Builder(this)
                .setMessage(errorString)
                .setNeutralButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                }).show().setCanceledOnTouchOutside(false);
    }

}
