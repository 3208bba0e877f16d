/*
 * Counts started activities across the application to report moves between none and at least one:
 * onFront fires when the count goes from 0 to 1 and onBack when it falls from 1 to 0.
 * bindApplication stores the listener, seeds the count from the process's current importance and
 * registers the lifecycle callbacks; unBindApplication unregisters them and drops the listener.
 * The count and listener are plain fields changed from the callbacks.
 */
package com.alivc.rtc;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.os.Bundle;

/** Tells when the app comes to the front (first activity started) and goes to the back (last one stopped). */
public class AppFrontBackHelper {

    public interface OnAppStatusListener {
        void onFront();

        void onBack();
    }

    private OnAppStatusListener mListener;
    private int mStartedCount = 0;

    private final Application.ActivityLifecycleCallbacks mCallbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityStarted(Activity activity) {
            if (++mStartedCount == 1 && mListener != null) {
                mListener.onFront();
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {
            // The guard keeps the count from going below zero: seeded as 0 while an activity was
            // already started, that activity's stop leaves the count at 0 and fires no onBack.
            if (mStartedCount > 0 && --mStartedCount == 0 && mListener != null) {
                mListener.onBack();
            }
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    };

    public void bindApplication(Application application, OnAppStatusListener listener) {
        mListener = listener;
        // Bound from a started activity, the app is in front already: its process importance says so.
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
        ActivityManager.getMyMemoryState(process);
        // Example: bound while one activity is visible, the count starts at 1, so starting a
        // second one moves it to 2 with no extra onFront, and stopping both then fires onBack
        // once.
        mStartedCount = process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                || process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE ? 1 : 0;
        application.registerActivityLifecycleCallbacks(mCallbacks);
    }

    public void unBindApplication(Application application) {
        application.unregisterActivityLifecycleCallbacks(mCallbacks);
        mListener = null;
    }
}
