/*
 * Lazily builds a second shared Retrofit client, set up like RetrofitComponent's but bound to
 * BuildConfig.THIRD_PARTY_URL, and returns that instance on every call. Its OkHttp client logs
 * request lines, runs a CustomInterceptor built from the first caller's Context, uses 30-second
 * timeouts and reads bodies with Gson.
 */
package com.fenranix.auth.api;

import android.content.Context;

import com.fenranix.auth.BuildConfig;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ThirdPartyRetrofitComponent {
    /**
     * Separate from RetrofitComponent's field, so each base URL gets its own client.
     */
    private static Retrofit sRetrofit;

    public static Retrofit getInstance(Context context) {
        if (sRetrofit == null) {
            HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
            CustomInterceptor customInterceptor = new CustomInterceptor(context);
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            // Payment bodies are not written to the log, only the request line
            loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);

            // Set timeout
            builder.addInterceptor(loggingInterceptor)
                    .addInterceptor(customInterceptor)
                    .connectTimeout(30, TimeUnit.SECONDS)
                    .writeTimeout(30, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS);

            sRetrofit = new Retrofit.Builder()
                    .baseUrl(BuildConfig.THIRD_PARTY_URL)
                    .client(builder.build())
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }

        return sRetrofit;
    }
}
