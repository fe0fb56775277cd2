/* Stand-in for the LINE SDK (com.linecorp.linesdk is not served): login intent and result, profile, credential, token refresh, logout. */
package com.linecorp.linesdk.auth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.linecorp.linesdk.LineAccessToken;
import com.linecorp.linesdk.LineApiError;
import com.linecorp.linesdk.LineApiResponseCode;
import com.linecorp.linesdk.LineCredential;
import com.linecorp.linesdk.LineProfile;
import com.linecorp.linesdk.api.LineApiClientBuilder;

public final class LineLoginApi {
    private LineLoginApi() {
    }

    /**
     * Channel id and params are ignored; only the sign-in screen is opened.
     */
    public static Intent getLoginIntent(Context context, String channelId, LineAuthenticationParams params) {
        return new Intent(context, LineAuthenticationActivity.class);
    }

    /** Reads the sign-in screen's answer; a signed-in user gets a new access token, kept for refreshes. */
    public static LineLoginResult getLoginResultFromIntent(Intent intent) {
        if (intent == null) {
            return new LineLoginResult(LineApiResponseCode.INTERNAL_ERROR, null, null, new LineApiError("No result"));
        }
        if (intent.hasExtra("error")) {
            return new LineLoginResult(LineApiResponseCode.SERVER_ERROR, null, null,
                    new LineApiError(intent.getStringExtra("error")));
        }
        String userId = intent.getStringExtra("user_id");
        if (userId == null) {
            return new LineLoginResult(LineApiResponseCode.CANCEL, null, null, LineApiError.DEFAULT);
        }
        LineAccessToken token = LineApiClientBuilder.storeNewToken();
        return new LineLoginResult(LineApiResponseCode.SUCCESS, new LineProfile(userId), new LineCredential(token),
                LineApiError.DEFAULT);
    }
}
