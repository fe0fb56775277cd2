/* Stand-in for the Facebook SDK (sign-in service; its served SDK cannot sign in without Facebook's servers). */
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

public class AccessToken {
    private static AccessToken current;
    private final String token;
    private final String userId;
    final String email;

    public AccessToken(String userId, String email) {
        this.token = "fb-" + UUID.randomUUID();
        this.userId = userId;
        this.email = email;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        current = accessToken;
    }

    /** A token is refreshed only for a user who is signed in. */
    public static void refreshCurrentAccessTokenAsync(AccessTokenRefreshCallback callback) {
        // A refresh here only makes a new random token for the same user, with no server call; the
        // Facebook SDK asks Facebook's servers.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (current == null) {
                callback.OnTokenRefreshFailed(new FacebookException("No current access token to refresh"));
            } else {
                current = new AccessToken(current.userId, current.email);
                callback.OnTokenRefreshed(current);
            }
        });
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }

    public interface AccessTokenRefreshCallback {
        void OnTokenRefreshed(AccessToken accessToken);

        void OnTokenRefreshFailed(FacebookException exception);
    }
}
