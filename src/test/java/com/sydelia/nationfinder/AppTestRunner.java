package com.sydelia.nationfinder;

import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.net.ServerSocket;

/** Points the app's server setting at a free local port before Robolectric creates the Application. */
public class AppTestRunner extends RobolectricTestRunner {

    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
        if (System.getProperty("nationfinder.server") == null) {
            try (ServerSocket socket = new ServerSocket(0)) {
                System.setProperty("nationfinder.server", "http://127.0.0.1:" + socket.getLocalPort());
            } catch (IOException e) {
                throw new InitializationError(e);
            }
        }
    }
}
