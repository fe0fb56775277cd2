/* Stand-in for the LINE SDK (com.linecorp.linesdk is not served): login intent and result, profile, credential, token refresh, logout. */
package com.linecorp.linesdk.auth;

import android.app.Activity;

/**
 * LINE's sign-in screen. The person signing in answers it: RESULT_OK with the extra "user_id"
 * (or "error"), or RESULT_CANCELED.
 */
public class LineAuthenticationActivity extends Activity {
}
