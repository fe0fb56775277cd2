/* Stand-in for the LINE SDK (com.linecorp.linesdk is not served): login intent and result, profile, credential, token refresh, logout. */
package com.linecorp.linesdk;

public class LineApiError {
    public static final LineApiError DEFAULT = new LineApiError("");
    private final String message;

    public LineApiError(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return "LineApiError{message='" + message + "'}";
    }
}
