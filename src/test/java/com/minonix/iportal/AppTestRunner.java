/*
 * Starts the stub server from a static initializer, so it runs once when the runner class first
 * loads and before any sandbox exists; it is skipped when iportal.server names another server. The
 * class loader configuration then tells Robolectric which classes its instrumenting loader must
 * leave alone.
 */
package com.minonix.iportal;

import java.io.IOException;
import java.io.UncheckedIOException;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

import portalstub.PortalServer;

/**
 * Robolectric runner of the app's tests and of the launcher. The stub portal and chat server (stubs/server) start once
 * per JVM, before any sandbox loads {@code Urls} (which takes the server's address when it loads), and the sandbox
 * shares the server's classes with the JVM, so a test reaches the running server through {@link PortalServer}.
 * With {@code -Diportal.server=...} set, the app talks to that server instead (e.g. {@code stubs/server/run.sh}).
 * Each test class runs as a fresh install in a fresh process (its own sandbox); the methods of one class share it.
 */
public class AppTestRunner extends RobolectricTestRunner {

    static {
        if (System.getProperty("iportal.server") == null) {
            try {
                PortalServer.startForApp();
            } catch (IOException e) {
                // A static initializer cannot throw a checked exception, so the IOException is
                // wrapped; the runner class then fails to load and no test runs without a server.
                throw new UncheckedIOException(e);
            }
        }
    }

    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        // Starts from the default configuration for this method so Robolectric's own exclusions
        // stay, then adds two more; a test class's distinct excluded class name makes its
        // configuration differ from every other class's.
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("portalstub.")
                // a sandbox of its own for each test class (a fresh install and process): the app keeps state in statics
                .doNotAcquireClass(method.getDeclaringClass().getName() + "$OwnSandbox").build();
    }
}
