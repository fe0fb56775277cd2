/*
 * Builds and caches one Retrofit instance for the mobile base URL, with Gson for bodies, 30-second
 * connect, write and read timeouts, HTTP logging and the User-Agent interceptor. The interceptor
 * keeps the context from the first call, and later callers reuse that same instance.
 */
package com.fenranix.auth.api;

import android.content.Context;

import com.fenranix.auth.BuildConfig;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class MobileApiComponent {
    private static Retrofit sRetrofit;

    public static Retrofit getInstance(Context context) {
        if (sRetrofit == null) {
            HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
            CustomInterceptor customInterceptor = new CustomInterceptor(context);
            OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
            // Debug builds log full bodies; other builds log only request and response lines.
            interceptor.setLevel(BuildConfig.DEBUG ? HttpLoggingInterceptor.Level.BODY : HttpLoggingInterceptor.Level.BASIC);
            // Interceptors run in the order they are added, so the logger sees each request before
            // the User-Agent rewrite.
            httpClient.addInterceptor(interceptor)
                    .addInterceptor(customInterceptor)
                    .connectTimeout(30L, TimeUnit.SECONDS)
                    .writeTimeout(30L, TimeUnit.SECONDS)
                    .readTimeout(30L, TimeUnit.SECONDS);

            sRetrofit = new Retrofit.Builder()
                    .baseUrl(BuildConfig.MOBILE_URL)
                    .client(httpClient.build())
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }
        return sRetrofit;
    }
}
