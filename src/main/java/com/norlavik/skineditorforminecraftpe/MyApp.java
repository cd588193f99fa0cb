/*
 * Starts app-wide services once per process and keeps them in static fields that the rest of the
 * app reads through the getters. onCreate opens the skins database and builds a DAO session and an
 * async session on it, creates the ad manager, and sets up the image loader, default preferences,
 * analytics and a saved-state bridge that hands bundles to Icepick. The getters return null until
 * onCreate has finished, so nothing may use them earlier in the process. A static flag, switched
 * by onPicassoHolderLocker and offPicassoHolderLocker, tells list adapters whether to skip loading
 * preview images.
 */
package com.norlavik.skineditorforminecraftpe;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.multidex.MultiDexApplication;
import androidx.preference.PreferenceManager;

import com.norlavik.skineditorforminecraftpe.fragments.ads.AppOpenManager;
import com.norlavik.skineditorforminecraftpe.model.DaoMaster;
import com.norlavik.skineditorforminecraftpe.model.DaoSession;
import com.norlavik.skineditorforminecraftpe.model.MySQLiteOpenHelper;
import com.norlavik.skineditorforminecraftpe.utils.PicassoSkins;
import com.google.android.gms.ads.MobileAds;
import com.livefront.bridge.Bridge;
import com.livefront.bridge.SavedStateHandler;
import com.yandex.metrica.YandexMetrica;
import com.yandex.metrica.YandexMetricaConfig;

import icepick.Icepick;

import me.leolin.shortcutbadger.ShortcutBadger;

import org.greenrobot.greendao.async.AsyncSession;
import org.greenrobot.greendao.database.Database;

@SuppressWarnings({"deprecation", "WeakerAccess"})
public class MyApp extends MultiDexApplication {

    // When true, MoreSkinsAdapter clears preview images instead of loading them; it starts false
    // in each new process.
    private static boolean sHolderPicassoLocker = false;
    private static Context mAppContext;
    private static SharedPreferences mSharedPreferences;
    private static DaoSession mDaoSession;
    private static AsyncSession mAsyncSession;
    private static AppOpenManager appOpenManager;

    public static Context getAppContext() {
        return MyApp.mAppContext;
    }

    public static AsyncSession getAsyncSession() {
        return mAsyncSession;
    }

    public static DaoSession getDaoSession() {
        return mDaoSession;
    }

    public static AppOpenManager getOpenAds() {
        return appOpenManager;
    }

    public static boolean getPicassoHolderLocker() {
        return sHolderPicassoLocker;
    }

    public static SharedPreferences getSharedPreferences() {
        return mSharedPreferences;
    }

    public static void offPicassoHolderLocker() {
        MyApp.sHolderPicassoLocker = false;
    }

    public static void onPicassoHolderLocker() {
        MyApp.sHolderPicassoLocker = true;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // give WebView a separate data directory in every process other than the main one
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            String processName = getProcessName(this);

            // The main process is named after the package, so it keeps the default WebView
            // directory.
            if (!MyApp.this.getPackageName().equals(processName)) {
                WebView.setDataDirectorySuffix(processName);
            }
        }

        MySQLiteOpenHelper helper = new MySQLiteOpenHelper(this, "skins-db", null);
        Database db = helper.getWritableDb();

        // initialize ads
        MobileAds.initialize(this, initializationStatus -> {
            // nothing to do there
        });
        appOpenManager = new AppOpenManager(this);

        // Set after the ad manager is built and before PicassoSkins.init and the preferences
        // lookup below, which reads this field.
        MyApp.mAppContext = this;
        PicassoSkins.init(this);
        // Both sessions use the one writable database opened above, and the async session comes
        // from the DAO session, so this order is required.
        mDaoSession = new DaoMaster(db).newSession();
        mAsyncSession = mDaoSession.startAsyncSession();
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(MyApp.mAppContext);
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        YandexMetricaConfig.Builder configBuilder = YandexMetricaConfig.newConfigBuilder("YOUR_APPMETRICA_API_KEY");
        YandexMetricaConfig config = configBuilder.build();
        YandexMetrica.activate(getApplicationContext(), config);
        YandexMetrica.enableActivityAutoTracking(this);
        // Writing null removes the key, so a color copied in an earlier run is gone on every
        // start.
        mSharedPreferences.edit().putString("copy_color", null).apply();

        // Routes saved instance state through Icepick, which fills fields such as those handled by
        // SkinEditor$$Icepick.
        Bridge.initialize(getApplicationContext(), new SavedStateHandler() {
            @Override
            public void restoreInstanceState(Object target, Bundle state) {
                Icepick.restoreInstanceState(target, state);
            }

            @Override
            public void saveInstanceState(Object target, Bundle state) {
                Icepick.saveInstanceState(target, state);
            }
        });

        //clean shortcutBager
        if (ShortcutBadger.isBadgeCounterSupported(MyApp.this)) {
            ShortcutBadger.removeCount(MyApp.this);
        }
    }

    // Scans the running app processes for the one whose pid equals this process's pid and returns
    // its name; returns null for a null context or when no entry matches.
    private String getProcessName(Context context) {
        if (context == null) {
            return null;
        }

        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        for (ActivityManager.RunningAppProcessInfo runningAppProcess : manager.getRunningAppProcesses()) {
            if (runningAppProcess.pid == android.os.Process.myPid()) {
                return runningAppProcess.processName;
            }
        }

        return null;
    }
}
