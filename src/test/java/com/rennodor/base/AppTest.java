/*
 * Gives Robolectric tests one shared local app server and makes the app's plain HTTP requests
 * reach it by setting the JVM-wide http.proxyHost and http.proxyPort properties. Because the
 * server is static and outlives each test class, any test that points the proxy elsewhere with
 * serve, failingServer or a raw port must set http.proxyPort back to server.port() afterwards.
 * waitUntil keeps draining the main looper, so callbacks that network threads post to it get to
 * run.
 */
package com.rennodor.base;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Path;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import appserver.AppServer;

/**
 * Runs the app under Robolectric against the app-server stand-in, reached through the JVM proxy
 * setting as in the start.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected static AppServer server;

    @BeforeClass
    public static void startServer() {
        // @BeforeClass runs once for each subclass, and the null check means only the first class
        // starts a server; every later class reuses it.
        if (server == null) server = serve(Path.of("stubs/server/data"));
    }

    protected static AppServer serve(Path data) {
        try {
            // Port 0 lets the system pick a free port, which port() reports back.
            AppServer server = AppServer.start(0, data);
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", String.valueOf(server.port()));
            return server;
        } catch (Exception e) {
            // Wrapping the checked failure lets the class setup fail at once.
            throw new IllegalStateException(e);
        }
    }

    /** Points the app at a server that answers every request with HTTP 500 and no body. */
    protected static HttpServer failingServer(AtomicInteger hits) throws IOException {
        // Backlog 0 asks for the system default queue length.
        HttpServer failing = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        failing.createContext("/", ex -> {
            // The counter goes up before the reply, so tests can wait until at least one request
            // has arrived.
            hits.incrementAndGet();
            ex.sendResponseHeaders(500, -1);
            ex.close();
        });
        failing.start();
        System.setProperty("http.proxyPort", String.valueOf(failing.getAddress().getPort()));
        return failing;
    }

    /** Runs the main looper until the condition holds, while replies arrive from other threads. */
    protected static void waitUntil(BooleanSupplier condition) {
        // Ten-second deadline measured on the wall clock, not the looper clock.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            // Runs the main-thread work that is queued now, then checks; the 10 ms sleep gives
            // worker threads time to post more.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt stops the wait early and ends in the same failure.
                break;
            }
        }
        fail("condition not met in time");
    }
}
