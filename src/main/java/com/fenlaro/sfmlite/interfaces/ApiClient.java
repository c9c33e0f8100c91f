package com.fenlaro.sfmlite.interfaces;

import android.os.Handler;
import android.os.Looper;

import com.fenlaro.sfmlite.appUtils.SharedP;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the Retrofit client for ApiInterface. The base URL is read on every call, so it always
 * follows SharedP.FINAL_BASE_URL, and replies arrive on the main thread, where the callers show
 * their toasts.
 */
public class ApiClient {

    public static Retrofit getClient() {
        return new Retrofit.Builder()
                .baseUrl(SharedP.FINAL_BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                .build();
    }
}
