/*
 * Checks that CrashReporter, once installed as the default uncaught exception handler, records the
 * crash text. It must also hand the throwable on to the handler that was the default when the
 * reporter was built.
 */
package com.lorsanex.xana.utils;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.lorsanex.xana.AppApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CrashReporterTest {

    @Test
    public void withoutAListenerTheCrashGoesOnToTheSystemHandler() {
        // The previous default is restored in finally, so the recording handler and the reporter
        // do not carry over into other tests in the same JVM.
        Thread.UncaughtExceptionHandler saved = Thread.getDefaultUncaughtExceptionHandler();
        final Throwable[] passed = new Throwable[1];
        // stands for the system's handler, which would end the process
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                passed[0] = e;
            }
        });
        try {
            // Built while the recording handler is still the default, and made the default only
            // afterwards. The assertion below expects the crash to reach that earlier handler.
            CrashReporter reporter = new CrashReporter(AppApplication.getInstance());
            Thread.setDefaultUncaughtExceptionHandler(reporter);
            RuntimeException crash = new IllegalStateException("no view");
            // Called directly on the test thread rather than by throwing, so the test keeps
            // running after the crash.
            reporter.uncaughtException(Thread.currentThread(), crash);
            assertSame(crash, passed[0]);
            // The log holds the throwable's toString: class name, colon, message.
            assertTrue(reporter.getCrashLog().contains("java.lang.IllegalStateException: no view"));
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(saved);
        }
    }
}
