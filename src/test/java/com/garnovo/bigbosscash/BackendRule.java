/*
 * Before each test it launches stubs/Backend.java as a child process on a free port and points
 * ServerRequest there; afterwards it kills the process, so no order state outlives a test.
 */
package com.garnovo.bigbosscash;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.ServerSocket;

import org.junit.rules.ExternalResource;

/** Starts the backend stand-in the way the README does, on a free loopback port, and points the app at it. */
public class BackendRule extends ExternalResource {

    private Process process;

    @Override
    protected void before() throws Exception {
        int port;
        // Port 0 lets the OS pick a free port, released here so the backend can bind it.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        process = new ProcessBuilder(java, "stubs/Backend.java", String.valueOf(port)).redirectErrorStream(true).start();
        // Blocks until the child's first output line; with stderr merged, a startup error appears
        // in the exception.
        String line = new BufferedReader(new InputStreamReader(process.getInputStream())).readLine();
        if (line == null || !line.startsWith("Backend listening")) {
            throw new IllegalStateException("backend did not start: " + line);
        }
        ServerRequest.baseUrl = "http://127.0.0.1:" + port + "/";
    }

    @Override
    protected void after() {
        process.destroy();
    }
}
