package com.renveren.ototoy.utils;

import com.renveren.ototoy.utils.ApiClients.ApiService;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;

import server.ApiServer;

/**
 * Runs the API stand-in and points the app's host setting at it before ApiClients is first loaded.
 * ApiClients keeps its services in static fields, and Robolectric may reuse one sandbox for several
 * test classes, so the server is started once and left running (its threads are daemons).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ApiClientsTestBase {

    static ApiServer server;

    @BeforeClass
    public static void startServer() throws IOException {
        if (server == null) {
            server = ApiServer.start(0);
            System.setProperty("ototoy.host", server.getBaseUrl());
        }
    }

    static ApiService api() {
        return ApiClients.getApiService();
    }

    /** Signs in through the app's client; its cookie store keeps the token for the next calls. */
    static void login(String email, String password) {
        if (!api().login(email, password).toBlocking().single().result) {
            throw new AssertionError("login refused for " + email);
        }
    }
}
