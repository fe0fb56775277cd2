/*
 * Caches the device's advertising id in the static googleAAID and resolves app resources by name.
 * getIdThread first checks preferences for a saved uuid. If one exists, it is copied into
 * googleAAID. Otherwise a background thread queries Google Play services, stores the result in
 * googleAAID and saves it as the uuid. isGooglePlayServicesNotAvailable then reads googleAAID, so
 * it depends on getIdThread having run, and on the thread having finished. The remaining helpers
 * wrap Resources.getIdentifier for a fixed resource type in the calling app's package. They return
 * 0 when a name is not found.
 */
package com.fenranix.auth.utils;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.fenranix.auth.listener.SuperSDKCallback;
import com.fenranix.auth.model.callback.ErrorInfo;

import java.io.IOException;

public class WecanUtil {

    /**
     * Stays null until getIdThread assigns it, either from preferences or from the background
     * lookup.
     */
    public static String googleAAID;

    /**
     * Returns right away on the fetch path while the thread is still running, so googleAAID can
     * still be null immediately after this call.
     */
    public static void getIdThread(Context context) {
        SharedPreferencesUtils spUtils = new SharedPreferencesUtils(context);
        if (StringUtils.isEmpty(spUtils.getUuid())) {
            // getAdvertisingIdInfo blocks and may not be called on the main thread, hence the
            // separate thread.
            Thread thread = new Thread(() -> {
                try {
                    AdvertisingIdClient.Info idInfo = null;
                    try {
                        idInfo = AdvertisingIdClient.getAdvertisingIdInfo(context.getApplicationContext());
                    } catch (GooglePlayServicesRepairableException e) {
                        Log.e("SuperSDK", "message : " + e.getMessage());
                    }
                    googleAAID = idInfo != null ? idInfo.getId() : null;
                    spUtils.setUuid(googleAAID);
                } catch (IOException | GooglePlayServicesNotAvailableException e) {
                    Log.e("SuperSDK", "message : " + e.getMessage());
                }
            });
            thread.start();
        } else {
            // Reuses the saved id with no Play services call.
            googleAAID = spUtils.getUuid();
        }
    }

    /**
     * Returns false, after reporting code "-1" through callback.onFail, when googleAAID is null;
     * it returns true when an id is present.
     */
    public static boolean isGooglePlayServicesNotAvailable(SuperSDKCallback callback, Context context) {
        if (googleAAID == null) {
            callback.onFail(new ErrorInfo("-1", "請確認是否搭載 Google Play Services 套件", context));
            Log.e("SuperSDK", "請確認是否搭載 Google Play Services 套件");
            return false;
        }
        return true;
    }

    /**
     * getIdentifier returns 0 when no resource of the given name and type exists in this package.
     */
    private static int resourcesID(Context context, String icon, String type) {
        return context.getResources().getIdentifier(icon, type, context.getPackageName());
    }

    public static int getArray(Context context, String array) {
        return context.getResources().getIdentifier(array, "array", context.getPackageName());
    }

    /**
     * 取Color
     * @param context
     * @param color
     * @return int
     */
    public static int getColor(Context context, String color) {
        return context.getResources().getIdentifier(color, "color", context.getPackageName());
    }

    /**
     * 取Style
     * @param context
     * @param style
     * @return int
     */
    public static int getStyle(Context context, String style) {
        return context.getResources().getIdentifier(style, "style", context.getPackageName());
    }

    /**
     * 取Id
     * @param context
     * @param id
     * @return int
     */
    public static int getID(Context context, String id) {
        return context.getResources().getIdentifier(id, "id", context.getPackageName());
    }

    /**
     * 取Layout
     * @param context
     * @param layout
     * @return int
     */
    public static int getLayout(Context context, String layout) {
        return context.getResources().getIdentifier(layout, "layout", context.getPackageName());
    }

    /**
     * 取String
     * @param context
     * @param xmlString
     * @return String
     */
    public static String getStringFromXml(Context context, String xmlString) {
        // If the name is not found the id is 0, and Context.getString(0) throws
        // Resources.NotFoundException.
        return context.getString(resourcesID(context, xmlString, "string"));
    }

    /**
     * 取Drawable
     * @param context
     * @param drawable
     * @return int
     */
    public static int getIDFromDrawable(Context context, String drawable) {
        return resourcesID(context, drawable, "drawable");
    }

    /**
     * 取Anim
     * @param context
     * @param anim
     * @return int
     */
    public static int getIDFromAnim(Context context, String anim) {
        return resourcesID(context, anim, "anim");
    }
}
