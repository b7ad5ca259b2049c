package com.mimetia;

import com.gardelia.tools.ApiClient;

import stubserver.StubServer;

/** Starts the stand-in server on this machine and points the app's API settings at it. */
public final class TestServer {
    private TestServer() {
    }

    public static StubServer start() throws Exception {
        StubServer server = StubServer.start(0);
        System.setProperty("gardelia.api", server.apiUrl());
        System.setProperty("gardelia.key", server.publicKey());
        ApiClient.handshakeValid = false;
        return server;
    }
}
