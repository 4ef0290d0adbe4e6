/*
 * Checks sign-in through ApiClients: a login's session is carried by the next call, a refused
 * login leaves the earlier session in place, and a one-time-hash login signs in. The signed-in
 * user is read back as the email from getAboutUser, so each check relies on the client keeping the
 * session between calls.
 */
package com.renveren.ototoy.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.renveren.ototoy.models.OTAuth;
import com.renveren.ototoy.models.OTAuthOneTimeHash;

import org.junit.Test;

public class ApiClientsAuthTest extends ApiClientsTestBase {

    private static String signedInEmail() {
        return api().getAboutUser().toBlocking().single().aboutUser.get("email");
    }

    @Test
    public void loginSetsTheCookieThatTheNextCallCarries() {
        OTAuth auth = api().login("hanako@example.com", "hanako-pass").toBlocking().single();

        assertTrue(auth.result);
        assertEquals("hanako@example.com", signedInEmail());
    }

    @Test
    public void refusedLoginSetsNoCookie() {
        // Signing in as taro first gives the refused login a session that it must not replace.
        login("taro@example.com", "taro-pass");

        OTAuth auth = api().login("hanako@example.com", "wrong").toBlocking().single();

        assertFalse(auth.result);
        assertEquals("taro@example.com", signedInEmail());
    }

    @Test
    public void oneTimeHashLoginSignsIn() {
        OTAuthOneTimeHash auth = api().loginWithOneTimeHash(server.issueOneTimeHash("test@example.com")).toBlocking().single();

        assertTrue(auth.result);
        assertEquals("test", auth.name);
        assertNotNull(auth.token);
        assertEquals("test@example.com", signedInEmail());
    }
}
