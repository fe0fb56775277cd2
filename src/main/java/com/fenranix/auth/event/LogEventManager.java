/*
 * Sends analytics events to three trackers: AppsFlyer, Firebase Analytics and the Facebook
 * app-events logger, each obtained once in the constructor. The public event method sends two
 * known event names to fixed handlers that build separate parameters for each tracker, and passes
 * any other name, with its Bundle unchanged, to all three. Separate public methods record sign-up,
 * login and purchase events and set one user id on every tracker. Firebase and Facebook take a
 * Bundle, while AppsFlyer takes a String-to-Object map, so most handlers build both shapes before
 * calling the private log helpers at the end.
 */
package com.fenranix.auth.event;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.appsflyer.AppsFlyerLib;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.fenranix.auth.Logger;
import com.fenranix.auth.SuperSDKManager;

import java.util.HashMap;
import java.util.Map;

public class LogEventManager {

    /**
     * Shared AppsFlyer singleton; every AppsFlyer send goes through appsFlyerLogEvent using this
     * instance.
     */
    private AppsFlyerLib mAppsFlyerLib;
    /**
     * Kept only so appsFlyerLogEvent can pass its application context on each send.
     */
    private Context mContext;

    private AppEventsLogger mAppEventsLogger;

    private FirebaseAnalytics mFirebaseAnalytics;

    private Logger mLogger;

    private static final String ICAN_TUTORIAL = "ican_tutorial";
    private static final String ICAN_LEVEL = "ican_level";
    private static final String SERVER = "server";

    public LogEventManager(@NonNull Context context) {
        this.mContext = context;
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        mAppEventsLogger = AppEventsLogger.newLogger(context);
        mAppsFlyerLib = AppsFlyerLib.getInstance();
        // Read from SuperSDKManager's static field when the object is built, so that field must
        // already be assigned: event and the custom-event helpers call it without a null check.
        mLogger = SuperSDKManager.mLogger;
    }

    /**
     * Switching on a String throws NullPointerException when event is null. For example,
     * "ican_level" with server "s1" and ican_level "12" goes to levelUpEvent, and "ican_tutorial"
     * ignores params entirely.
     */
    public void event(String event, @NonNull Bundle params) {
        mLogger.showLog(Logger.LogLevel.VERBOSE, "event method");
        switch (event) {
            case ICAN_TUTORIAL:
                completeTutorialEvent();
                break;
            case ICAN_LEVEL:
                // Both values are read with getString, so a missing key or a non-String value
                // gives null, which levelUpEvent rejects.
                levelUpEvent(params.getString(SERVER), params.getString(ICAN_LEVEL));
                break;
            default:
                // Unknown names go to all three trackers in this order, and each one receives the
                // same caller Bundle.
                appsFlyerCustomEvent(event, params);
                firebaseCustomEvent(event, params);
                facebookCustomEvent(event, params);
                break;
        }
    }

    private void appsFlyerCustomEvent(String event, @NonNull Bundle params) {
        mLogger.showLog(Logger.LogLevel.DEBUG, "appsFlyerEvent method");
        // AppsFlyer needs a Map, so every Bundle entry is copied across and each value keeps its
        // runtime type.
        Map<String, Object> afParams = new HashMap<>();
        for (String key : params.keySet()) {
            mLogger.showLog(Logger.LogLevel.DEBUG, "key : " + key + " , value : " + params.get(key));
            afParams.put(key, params.get(key));
        }
        appsFlyerLogEvent(event, afParams);
    }

    private void firebaseCustomEvent(String event, @NonNull Bundle params) {
        mLogger.showLog(Logger.LogLevel.DEBUG, "firebaseEvent method");
        mFirebaseAnalytics.logEvent(event, params);
    }

    private void facebookCustomEvent(String event, @NonNull Bundle params) {
        mLogger.showLog(Logger.LogLevel.DEBUG, "facebookEvent method");
        facebookLogEvent(event, params);
    }

    /**
     * Applies the same id to all three trackers; AppEventsLogger.setUserID is static, so it is set
     * on the class rather than on mAppEventsLogger.
     */
    public void logUserId(String userId) {
        mAppsFlyerLib.setCustomerUserId(userId);
        AppEventsLogger.setUserID(userId);
        mFirebaseAnalytics.setUserId(userId);
    }

    /**
     * A sign-up goes to all three trackers, with the same method string stored under each
     * tracker's own key name.
     */
    public void registerEvent(String type) {
        appsFlyerLogEvent("af_complete_registration", getEventValue("af_registration_method", type));
        firebaseLogEvent(FirebaseAnalytics.Event.SIGN_UP, getParam("method", type));
        facebookLogEvent("fb_mobile_complete_registration", getParam("fb_registration_method", type));
    }

    /**
     * A login reaches only AppsFlyer, with an empty map, and Firebase, with the method; Facebook
     * gets nothing here.
     */
    public void loginEvent(String type) {
        appsFlyerLogEvent("af_login", new HashMap<>());
        firebaseLogEvent(FirebaseAnalytics.Event.LOGIN, getParam("method", type));
    }

    /**
     * Sent only to AppsFlyer. eventValue is stored under the "server" key next to the af_ fields.
     */
    public void purchaseEvent(long af_revenue, String af_currency, String af_content_id,
                              String af_receipt_id,String eventValue) {
        appsFlyerLogEvent("af_purchase", getPurchaseEventValue
                (af_revenue, af_currency, af_content_id, af_receipt_id, eventValue));
    }

    //------------------------------------------
    //                ON LEVEL UP
    //------------------------------------------
    private void levelUpEvent(String server, String level) {
        // Both values are needed; if either is null, an error is logged and no tracker receives
        // anything.
        if (server != null && level != null) {
            Long longLevel;
            try {
                // Any parse failure, such as "12a", logs the message and returns before any send.
                // "12" becomes 12L.
                longLevel = Long.parseLong(level);
            } catch (Exception e) {
                mLogger.showLog(Logger.LogLevel.ERROR, "levelUpEvent parseLong fail " + "Exception: " + e.getMessage());
                return;
            }
            // With level "12", Firebase gets long 12 under "level", AppsFlyer gets Long 12 under
            // "af_level", and Facebook gets the original string "12" under "fb_level". The static
            // type of the second argument chooses which getLevelUpParam overload runs.
            firebaseLogEvent(FirebaseAnalytics.Event.LEVEL_UP, getLevelUpParam(server, longLevel));
            appsFlyerLogEvent("af_level_achieved", getLevelUpEventValue(server, longLevel));
            facebookLogEvent("fb_mobile_level_achieved", getLevelUpParam(server,level));
        } else {
            mLogger.showLog(Logger.LogLevel.ERROR, "levelUpEvent bundle value is null");
        }
    }

    //------------------------------------------
    //              COMPLETE TUTORIAL
    //------------------------------------------
    private void completeTutorialEvent() {
        // Firebase gets an empty Bundle. The other two get fixed content values, but success is
        // int 1 for Facebook and boolean true for AppsFlyer.
        firebaseLogEvent(FirebaseAnalytics.Event.TUTORIAL_COMPLETE, new Bundle());
        facebookLogEvent("fb_mobile_tutorial_completion", getCompleteTutorialParam());
        appsFlyerLogEvent("af_tutorial_completion", getCompleteTutorialEventValue());
    }


    //------------------------------------------
    //                   GETTER
    //------------------------------------------
    private Map<String, Object> getEventValue(String eventKey, Object eventValue) {
        Map<String, Object> eventValues = new HashMap<>();
        eventValues.put(eventKey, eventValue);
        return eventValues;
    }

    private Map<String, Object> getCompleteTutorialEventValue(){
        Map<String, Object> eventValues = new HashMap<>();
        eventValues.put("af_content", "Getting Started");
        eventValues.put("af_content_id","1");
        eventValues.put("af_success",true);
        return eventValues;
    }

    private Map<String, Object> getPurchaseEventValue(long af_revenue, String af_currency, String af_content_id,
            String af_receipt_id,String eventValue) {
        Map<String, Object> eventValues = new HashMap<>();
        eventValues.put("af_revenue", af_revenue);
        eventValues.put("af_currency", af_currency);
        eventValues.put("af_content_id", af_content_id);
        eventValues.put("af_receipt_id", af_receipt_id);
        eventValues.put(SERVER,eventValue);
        return eventValues;
    }

    private Bundle getParam(String key, String value) {
        Bundle params = new Bundle();
        params.putString(key, value);
        return params;
    }

    /**
     * The String overload, used for Facebook, puts the level under "fb_level".
     */
    private Bundle getLevelUpParam(String server, String level) {
        Bundle params = new Bundle();
        params.putString(SERVER, server);
        params.putString("fb_level", level);
        return params;
    }

    /**
     * The Long overload, used for Firebase, unboxes level into putLong, so a null level would
     * throw. levelUpEvent always passes a parsed value.
     */
    private Bundle getLevelUpParam(String server, Long level) {
        Bundle params = new Bundle();
        params.putString(SERVER, server);
        params.putLong("level", level);
        return params;
    }

    /**
     * level is typed Object, so any boxed value is accepted; levelUpEvent passes a Long.
     */
    private Map<String, Object> getLevelUpEventValue(String server, Object level) {
        Map<String, Object> eventValues = new HashMap<>();
        eventValues.put(SERVER, server);
        eventValues.put("af_level", level);
        return eventValues;
    }

    private Bundle getCompleteTutorialParam(){
        Bundle params = new Bundle();
        params.putString("fb_content", "Getting Started");
        params.putString("fb_content_id","1");
        params.putInt("fb_success",1);
        return params;
    }
    //------------------------------------------
    //                  LOG EVENT
    //------------------------------------------
    private void firebaseLogEvent(String eventKey, Bundle values) {
        mFirebaseAnalytics.logEvent(eventKey, values);
    }

    private void facebookLogEvent(String eventKey, Bundle values) {
        mAppEventsLogger.logEvent(eventKey, values);
    }

    private void appsFlyerLogEvent(String eventKey, Map<String, Object> values) {
        // Every AppsFlyer event is tracked against the application context, not the context given
        // to the constructor.
        mAppsFlyerLib.trackEvent(mContext.getApplicationContext(), eventKey, values);
    }

}
