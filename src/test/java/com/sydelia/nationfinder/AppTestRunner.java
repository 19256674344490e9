package com.sydelia.nationfinder;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

import java.io.IOException;
import java.net.ServerSocket;

import standin.server.BackendServer;

/**
 * Starts the server stand-in once for the whole run, on a free local port that the app's server setting points at
 * before Robolectric creates the Application. The server and this runner stay outside Robolectric's sandboxes,
 * so tests of every sandbox share them.
 */
public class AppTestRunner extends RobolectricTestRunner {

    public static BackendServer server;

    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
        synchronized (AppTestRunner.class) {
            if (server == null) {
                try (ServerSocket socket = new ServerSocket(0)) {
                    System.setProperty("nationfinder.server", "http://127.0.0.1:" + socket.getLocalPort());
                } catch (IOException e) {
                    throw new InitializationError(e);
                }
                String url = System.getProperty("nationfinder.server");
                server = BackendServer.start(Integer.parseInt(url.substring(url.lastIndexOf(':') + 1)));
            }
        }
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("standin.server")
                .doNotAcquireClass(AppTestRunner.class)
                .build();
    }
}
