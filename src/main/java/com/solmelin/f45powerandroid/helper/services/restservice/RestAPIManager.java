package com.solmelin.f45powerandroid.helper.services.restservice;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * One Retrofit per base URL for the calls the screens make directly; their callbacks run on the
 * main thread, as they touch views.
 */
public class RestAPIManager {
    private static RestAPIManager instance;
    /**
     * One client for every base URL, so all Retrofits share its connection and thread pools.
     */
    private final OkHttpClient client = new OkHttpClient();
    private final Handler mainThread = new Handler(Looper.getMainLooper());
    private final Map<String, Retrofit> retrofits = new HashMap<>();

    /** The context is not needed; callers may pass null. */
    public static synchronized RestAPIManager getInstance(Context context) {
        // The context is ignored, so the first caller's context is never kept.
        if (instance == null) {
            instance = new RestAPIManager();
        }
        return instance;
    }

    public synchronized Retrofit getRetrofit(String baseUrl) {
        Retrofit retrofit = retrofits.get(baseUrl);
        if (retrofit == null) {
            // The executor makes callbacks of enqueued Calls run on the main thread.
            retrofit = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .client(client)
                    .callbackExecutor(mainThread::post)
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                    .build();
            retrofits.put(baseUrl, retrofit);
        }
        return retrofit;
    }
}
