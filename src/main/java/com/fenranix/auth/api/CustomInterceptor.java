/*
 * OkHttp interceptor that replaces the User-Agent header of each outgoing request with one built
 * from the app's package name, version name, Android release, and device brand and model. The
 * value is rebuilt for every request and escaped so it keeps to characters header values allow.
 */
package com.fenranix.auth.api;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class CustomInterceptor implements Interceptor {
    private Context mContext;
    public CustomInterceptor(Context context){
        mContext = context;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request.Builder newBuilder = chain.request().newBuilder();

        // removeHeader before addHeader leaves exactly one User-Agent; addHeader alone would add a
        // second value next to any existing one.
        Request newReq = newBuilder.removeHeader("User-Agent").addHeader("User-Agent", getAgent(mContext.getApplicationContext())).build();
        return chain.proceed(newReq);
    }

    private static String getAgent(Context context) {
        String packName = context.getApplicationContext().getPackageName();
        // If the package lookup fails, the version stays empty and the result reads like
        // "name//Android 14/Brand ...", with nothing between the first two slashes.
        String packVersion = "";
        try {
            packVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        String system = "Android " + Build.VERSION.RELEASE;
        String deviceBrand = "Brand " + Build.BRAND + " " + Build.MODEL;

        String userAgent = packName + "/" + packVersion + "/" + system + "/" + deviceBrand;

        // Header values must be printable ASCII; escape everything else
        StringBuilder sb = new StringBuilder();
        for (int i = 0, length = userAgent.length(); i < length; i++) {
            char c = userAgent.charAt(i);
            if (c <= '\u001f' || c >= '\u007f') {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
