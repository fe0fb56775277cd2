/* Stand-in for the LINE SDK (com.linecorp.linesdk is not served): login intent and result, profile, credential, token refresh, logout. */
package com.linecorp.linesdk;

public class LineProfile {
    private final String userId;

    public LineProfile(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }
}
