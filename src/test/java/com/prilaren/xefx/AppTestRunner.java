package com.prilaren.xefx;

import com.google.firebase.FirebaseApp;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.AndroidSandbox;
import org.robolectric.internal.bytecode.Sandbox;

import java.lang.reflect.Method;

/**
 * Robolectric's runner, with the main Choreographer made ready for frames again after the reset of
 * the main queue before each test (Host.freshFrames): a frame the last test's threads scheduled is
 * lost with the queue.
 */
public class AppTestRunner extends RobolectricTestRunner {

    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    /**
     * Each test starts the app as a new process does: the manifest's content providers (Firebase's
     * init provider among them) start before the App, with no Firebase app left from the last test.
     */
    @Override
    protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrappedMethod) throws Throwable {
        Object environment = ((AndroidSandbox) sandbox).getTestEnvironment();
        environment.getClass().getMethod("setInstallContentProviders", boolean.class).invoke(environment, true);
        sandbox.bootstrappedClass(FirebaseApp.class).getMethod("clearInstancesForTest").invoke(null);
        super.beforeTest(sandbox, method, bootstrappedMethod);
        freshFrames();
    }

    private static void freshFrames() {
        try {
            // Host as the sandbox loads it, where the Android classes are.
            Class.forName("com.prilaren.xefx.Host", true, Thread.currentThread().getContextClassLoader())
                    .getMethod("freshFrames").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
