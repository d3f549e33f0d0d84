package com.torrevik.videostatusmaker;

import com.sun.net.httpserver.HttpServer;

import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import server.StandInServer;

/**
 * Starts the stand-in server of stubs/server with the JVM's HTTP proxy pointed at it, and runs the
 * main looper until a condition holds.
 */
public class StandIn {

    public static HttpServer startServer() throws IOException {
        HttpServer server = StandInServer.start(0);
        proxyTo(server.getAddress().getPort());
        return server;
    }

    public static void proxyTo(int port) {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
    }

    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        ShadowLooper.idleMainLooper();
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
    }
}
