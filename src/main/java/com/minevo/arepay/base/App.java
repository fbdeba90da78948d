package com.minevo.arepay.base;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * The application: a process-wide Context and the activity now in front.
 */
public class App extends Application {
    /**
     * Null until onCreate below has run.
     */
    private static App app;
    private static Activity curActivity;

    public static App getApp() {
        return app;
    }

    /**
     * The activity created or resumed last; null once it is destroyed with no other in front.
     */
    public static Activity getCurActivity() {
        return curActivity;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        app = this;
        // Registered in onCreate, so it tracks every activity created from then on.
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                // Set on creation too, so code run from a screen's onCreate already sees it.
                curActivity = activity;
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                // Resume also sets it, so returning to an earlier screen points it back there.
                curActivity = activity;
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                // Cleared only when the destroyed screen is the current one. Destroying a screen
                // behind another leaves it intact.
                if (curActivity == activity) {
                    curActivity = null;
                }
            }
        });
    }
}
