package com.jalderix.lo;

import org.robolectric.TestLifecycleApplication;

import java.lang.reflect.Method;

/**
 * Robolectric uses this in place of LoApplication in tests. Robolectric makes a new application for
 * every test in one JVM, and Parse refuses to be initialized twice, so Parse is reset after each.
 */
public class TestLoApplication extends LoApplication implements TestLifecycleApplication {

    @Override
    public void beforeTest(Method method) {
    }

    @Override
    public void prepareTest(Object test) {
    }

    @Override
    public void afterTest(Method method) {
        try {
            Class<?> plugins = Class.forName("com.parse.ParsePlugins");
            Method reset = plugins.getDeclaredMethod("reset");
            reset.setAccessible(true);
            reset.invoke(null);

            Class<?> core = Class.forName("com.parse.ParseCorePlugins");
            Method getInstance = core.getDeclaredMethod("getInstance");
            getInstance.setAccessible(true);
            Object instance = getInstance.invoke(null);
            Method coreReset = core.getDeclaredMethod("reset");
            coreReset.setAccessible(true);
            coreReset.invoke(instance);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
