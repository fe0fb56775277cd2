/* Stand-in for the LINE SDK (com.linecorp.linesdk is not served): login intent and result, profile, credential, token refresh, logout. */
package com.linecorp.linesdk.api;

import com.linecorp.linesdk.LineAccessToken;
import com.linecorp.linesdk.LineApiResponse;
import com.linecorp.linesdk.LineApiResponseCode;

import android.content.Context;

import java.util.UUID;

/** Keeps the signed-in user's access token, as the LINE SDK does for the app's channel. */
public class LineApiClientBuilder {
    private static LineAccessToken token;

    /**
     * Context and channel id are ignored; one token is shared by every client.
     */
    public LineApiClientBuilder(Context context, String channelId) {
    }

    public static synchronized LineAccessToken storeNewToken() {
        token = new LineAccessToken("line-" + UUID.randomUUID());
        return token;
    }

    public LineApiClient build() {
        return new LineApiClient() {
            @Override
            public LineApiResponse<?> logout() {
                synchronized (LineApiClientBuilder.class) {
                    boolean signedIn = token != null;
                    token = null;
                    return new LineApiResponse<>(signedIn ? LineApiResponseCode.SUCCESS : LineApiResponseCode.INTERNAL_ERROR, null);
                }
            }

            @Override
            public LineApiResponse<LineAccessToken> refreshAccessToken() {
                synchronized (LineApiClientBuilder.class) {
                    if (token == null) {
                        return new LineApiResponse<>(LineApiResponseCode.INTERNAL_ERROR, null);
                    }
                    return new LineApiResponse<>(LineApiResponseCode.SUCCESS, storeNewToken());
                }
            }
        };
    }
}
