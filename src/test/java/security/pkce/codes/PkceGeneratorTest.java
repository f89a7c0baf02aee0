/*
 * Checks PkceGenerator: createChallenge must map the known verifier to its expected S256
 * challenge, and generateVerifier must give a new 43-character URL-safe string on each call.
 */
package security.pkce.codes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PkceGeneratorTest {

    @Test
    public void challengeIsTheS256OfTheVerifier() {
        // RFC 7636, appendix B
        assertEquals("E9Melhoa2OwvFrEMTJguCHaoeK1t8URWbuGJSstw-cM",
                PkceGenerator.createChallenge("dBjftJeZ4CVP-mB92K27uhbUJU1p1r_wW1gFWFOEjXk"));
    }

    @Test
    public void verifiersAreFreshUrlSafeText() {
        String verifier = PkceGenerator.generateVerifier();
        assertTrue(verifier.matches("[A-Za-z0-9_-]{43}"));
        assertNotEquals(verifier, PkceGenerator.generateVerifier());
    }
}
