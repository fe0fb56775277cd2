/* Stand-in for the Facebook SDK (sign-in service; its served SDK cannot sign in without Facebook's servers). */
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

/** App Events: each event is written to the log under the tag "AppEventsLogger". */
public class AppEventsLogger {
    private static final String TAG = "AppEventsLogger";
    private static String userId;

    private AppEventsLogger() {
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public static void setUserID(String id) {
        userId = id;
    }

    public void logEvent(String eventName, Bundle parameters) {
        Log.i(TAG, eventName + " " + parameters + " user=" + userId);
    }
}
