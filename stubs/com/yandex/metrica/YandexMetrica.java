// Stand-in for AppMetrica's com.yandex.metrica.YandexMetrica: writes each reported event to the log.
package com.yandex.metrica;

import android.app.Application;
import android.content.Context;
import android.util.Log;

public class YandexMetrica {
    private static final String TAG = "AppMetricaStandIn";

    public static void activate(Context context, YandexMetricaConfig config) {
    }

    public static void enableActivityAutoTracking(Application application) {
    }

    public static void reportEvent(String event) {
        Log.i(TAG, event);
    }
}
