/*
 * Detects when the app as a whole moves between foreground and background by counting started
 * activities, and notifies every registered ApplicationSwitchMonitor on each transition.
 * onActivityStarted reports foreground when the count rises from zero. onActivityStopped reports
 * background when it falls back to zero. The other lifecycle callbacks do nothing.
 */
package com.dalvolor.base;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class ActivityLifecycleCallbacksWrapper implements Application.ActivityLifecycleCallbacks {

    /**
     * Monitors are notified in the order they were added. A monitor added twice is notified twice,
     * and each remove call drops only its first occurrence.
     */
    private List<ApplicationSwitchMonitor> mApplicationSwitchMonitors = new ArrayList<ApplicationSwitchMonitor>();

    public void addApplicationSwitchMonitor(ApplicationSwitchMonitor monitor) {
        if (null != monitor) {
            mApplicationSwitchMonitors.add(monitor);
        }
    }

    public void removeApplicationSwitchMonitor(ApplicationSwitchMonitor monitor) {
        if (null != monitor) {
            mApplicationSwitchMonitors.remove(monitor);
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {
        // A count at or below zero means no activity was started, so this start brings the app
        // forward. Resetting to 0 discards any negative drift. Example: count 0 notifies and
        // becomes 1; a second activity starting moves it from 1 to 2 with no notification.
        if (switchCount <= 0) {
            switchCount = 0;
            for (ApplicationSwitchMonitor callback : mApplicationSwitchMonitors) {
                callback.applicationEnterForeground();
            }
        }
        ++switchCount;
    }

    private short switchCount = 0;

    @Override
    public void onActivityResumed(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {
        // Example: count 1 becomes 0, which reports background. When the next activity starts
        // before the previous one stops, the count stays at 1 or more and nothing fires. Clamping
        // keeps an unmatched stop from pushing the count below zero.
        --switchCount;
        if (switchCount <= 0) {
            switchCount = 0;
            for (ApplicationSwitchMonitor callback : mApplicationSwitchMonitors) {
                callback.applicationEnterBackground();
            }
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }

}
