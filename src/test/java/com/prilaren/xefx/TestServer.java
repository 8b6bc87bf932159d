package com.prilaren.xefx;

import com.prilaren.resource.ResourceUrlBuilder;
import com.prilaren.stub.server.StaticFileServer;

import java.io.File;
import java.io.IOException;

/**
 * Starts the resource-server stand-in on this machine, serving stubs/cdn, and points the app at it.
 */
public final class TestServer {

    private static StaticFileServer server;

    private TestServer() {
    }

    public static synchronized String start() throws IOException {
        if (server == null) {
            server = new StaticFileServer(new File("stubs/cdn"), 0);
            server.start();
        }
        System.setProperty(ResourceUrlBuilder.BASE_URL_PROPERTY, server.getBaseUrl());
        return server.getBaseUrl();
    }
}
