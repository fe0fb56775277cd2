/* Stand-in for the LINE SDK (com.linecorp.linesdk is not served): login intent and result, profile, credential, token refresh, logout. */
package com.linecorp.linesdk;

public class LineAccessToken {
    private final String tokenString;

    public LineAccessToken(String tokenString) {
        this.tokenString = tokenString;
    }

    public String getTokenString() {
        return tokenString;
    }
}
