package com.norlavik.skineditorforminecraftpe.network;

import android.os.Handler;
import android.os.Looper;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiClient {

    /** The skins server: the system property "skins.server" when set (a local stand-in), else the original host. */
    public static String host(String original) {
        return System.getProperty("skins.server", original);
    }

    public static Retrofit getApiClient() {
        return new Retrofit.Builder()
                .baseUrl(host("https://www.app-host.example/"))
                .addConverterFactory(GsonConverterFactory.create())
                // Callbacks on the main thread, as Retrofit does on a device, also on a plain JVM.
                .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                .build();
    }
}
