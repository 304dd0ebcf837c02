/*
 * Runs once per process, before any activity. It plants the Timber file tree, initializes
 * WorkManager with a default configuration, and registers the connectivity receiver for the whole
 * process lifetime. It also installs lifecycle callbacks that maintain one static visibility flag.
 */
package com.quateto.myhpcl;

import android.app.Activity;
import android.app.Application;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;

import androidx.work.Configuration;
import androidx.work.WorkManager;

import timber.log.Timber;

/**
 * The app's Application: plants the file log, makes WorkManager ready for MainActivity, registers
 * NetworkStatusReceiver for connectivity changes and tracks whether one of its activities is in
 * the foreground.
 */
public class HpclApplication extends Application {

    /**
     * Shared by every activity of the process: any resume sets it and any pause clears it, so the
     * most recent of those events decides its value.
     */
    private static boolean activityVisible;

    public static boolean isActivityVisible() {
        return activityVisible;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Timber.plant(new FileLoggingTree(this));
        // WorkManager.initialize may be called only once per process; doing it here makes
        // getInstance usable by any later caller.
        WorkManager.initialize(this, new Configuration.Builder().build());
        // The receiver is registered on the application context and is not unregistered in this
        // class, so it stays active while the process lives.
        registerReceiver(new NetworkStatusReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityResumed(Activity activity) {
                activityVisible = true;
            }

            @Override
            public void onActivityPaused(Activity activity) {
                activityVisible = false;
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }
}
