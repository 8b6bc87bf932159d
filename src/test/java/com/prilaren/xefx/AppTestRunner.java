package com.prilaren.xefx;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;

/**
 * Robolectric's runner, with the main Choreographer made ready for frames again after the reset
 * between tests (Host.freshFrames).
 */
public class AppTestRunner extends RobolectricTestRunner {

    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected void finallyAfterTest(FrameworkMethod method) {
        super.finallyAfterTest(method);
        try {
            // Host as the sandbox loads it, where the Android classes are.
            Class.forName("com.prilaren.xefx.Host", true, Thread.currentThread().getContextClassLoader())
                    .getMethod("freshFrames").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
