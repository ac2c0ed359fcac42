package com.dalvolor.base;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ActivityLifecycleCallbacksWrapperTest {

    private int foreground;
    private int background;

    @Test
    public void tellsWholeAppSwitchesOnlyNotMovesBetweenScreens() {
        // the wrapper that the application registered itself when it started
        ActivityLifecycleCallbacksWrapper wrapper = ((BaseApplication) RuntimeEnvironment.getApplication()).lifecycleCallbacks;
        wrapper.addApplicationSwitchMonitor(new ApplicationSwitchMonitor() {
            @Override
            public void applicationEnterForeground() {
                foreground++;
            }

            @Override
            public void applicationEnterBackground() {
                background++;
            }
        });

        ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).setup();
        assertEquals(1, foreground);
        // The next screen starts before the first one stops: no switch either way.
        ActivityController<Activity> second = Robolectric.buildActivity(Activity.class).setup();
        first.pause().stop();
        assertEquals(1, foreground);
        assertEquals(0, background);
        // The last screen stops: the app goes to the background, once.
        second.pause().stop();
        assertEquals(1, background);
        second.start().resume();
        assertEquals(2, foreground);
        assertEquals(1, background);
    }
}
