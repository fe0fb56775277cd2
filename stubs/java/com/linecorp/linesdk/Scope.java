/* Stand-in for the LINE SDK (com.linecorp.linesdk is not served): login intent and result, profile, credential, token refresh, logout. */
package com.linecorp.linesdk;

public class Scope {
    public static final Scope PROFILE = new Scope("profile");
    private final String code;

    private Scope(String code) {
        this.code = code;
    }

    @Override
    public String toString() {
        return code;
    }
}
