package com.mimetia;

import com.gardelia.tools.ApiClient;

import stubserver.StubServer;

/** Starts the stand-in server on this machine and points the app's API settings and image hosts at it. */
public final class TestServer {
    private TestServer() {
    }

    public static StubServer start() throws Exception {
        StubServer server = StubServer.start(0);
        System.setProperty("gardelia.api", server.apiUrl());
        System.setProperty("gardelia.key", server.publicKey());
        // The catalogue's image hosts are reached through the stand-in, which serves the covers
        // and faces its data names.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", server.baseUrl().substring(server.baseUrl().lastIndexOf(':') + 1));
        ApiClient.handshakeValid = false;
        return server;
    }
}
