/*
 * Round-trips two string-encoded boolean formats through LoganSquare: OTAuth.result as OK/NG and
 * OTAttachment.optimized as t/f, each parsed to a boolean and written back in its own pair.
 */
package com.renveren.ototoy.converter;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.bluelinelabs.logansquare.LoganSquare;
import com.renveren.ototoy.models.OTAttachment;
import com.renveren.ototoy.models.OTAuth;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class BooleanConverterTest {

    @Test
    public void okNgParsesAndSerializes() throws IOException {
        // NG parses to false; the flag is then flipped so the serialized text has to change, which
        // tests the writing side.
        OTAuth auth = LoganSquare.parse("{\"result\":\"NG\"}", OTAuth.class);
        assertFalse(auth.result);

        auth.result = true;
        assertTrue(LoganSquare.serialize(auth).contains("\"result\":\"OK\""));
    }

    @Test
    public void tfParsesAndSerializes() throws IOException {
        // Same round trip for t/f, starting from true.
        OTAttachment attachment = LoganSquare.parse("{\"optimized\":\"t\"}", OTAttachment.class);
        assertTrue(attachment.optimized);

        attachment.optimized = false;
        assertTrue(LoganSquare.serialize(attachment).contains("\"optimized\":\"f\""));
    }
}
