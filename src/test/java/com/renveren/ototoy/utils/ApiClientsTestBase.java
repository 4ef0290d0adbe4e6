package com.renveren.ototoy.utils;

import com.renveren.ototoy.AppDriver;
import com.renveren.ototoy.utils.ApiClients.ApiService;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.ApiServer;

/**
 * Runs the API stand-in (AppDriver.server) and points the app's host setting at it before ApiClients
 * is first loaded.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ApiClientsTestBase {

    protected static ApiServer server;

    @BeforeClass
    public static void startServer() {
        server = AppDriver.server();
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
