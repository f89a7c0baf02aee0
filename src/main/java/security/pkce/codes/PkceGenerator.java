/*
 * Static helpers: generateVerifier makes a fresh verifier, and createChallenge hashes that same
 * verifier's ASCII bytes. The challenge goes with the authorization request and the verifier with
 * the later token request.
 */
package security.pkce.codes;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

/**
 * Proof Key for Code Exchange (RFC 7636): a random code verifier and its S256 code challenge.
 */
public final class PkceGenerator {

    /**
     * Both outputs use the base64url alphabet with no '=' padding and no line breaks.
     */
    private static final int FLAGS = Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP;

    private PkceGenerator() {
    }

    /** 32 random bytes, base64url without padding: 43 characters. */
    public static String generateVerifier() {
        byte[] bytes = new byte[32];
        // 32 bytes are 256 bits, and at 6 bits per character that rounds up to the 43 characters.
        new SecureRandom().nextBytes(bytes);
        return Base64.encodeToString(bytes, FLAGS);
    }

    /** base64url(SHA-256(verifier)) without padding. */
    public static String createChallenge(String verifier) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(verifier.getBytes(StandardCharsets.US_ASCII));
            return Base64.encodeToString(digest, FLAGS);
        } catch (NoSuchAlgorithmException e) {
            // SHA-256 is required of every Java platform, so this branch is not expected; it
            // becomes an unchecked exception.
            throw new IllegalStateException(e);
        }
    }
}
