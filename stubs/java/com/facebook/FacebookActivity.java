/* Stand-in for the Facebook SDK (sign-in service; its served SDK cannot sign in without Facebook's servers). */
package com.facebook;

import android.app.Activity;

/**
 * Facebook's sign-in screen. The person signing in answers it: RESULT_OK with the extras "user_id" and
 * "email" (or "error"), or RESULT_CANCELED.
 */
public class FacebookActivity extends Activity {
}
