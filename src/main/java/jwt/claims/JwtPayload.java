/*
 * Holds the issuer, audience and named claims of a decoded token.
 */
package jwt.claims;

import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class JwtPayload {
    public final String issuer;
    public final List<String> audience;
    public final Map<String, Claims> claims;

    public JwtPayload(String subject, String issuer,
                      Date expiresAt, Date notBefore, Date issuedAt,
                      String jwtId, List<String> audience, Map<String, Claims> claims) {

        this.issuer = issuer;
        // Stored as given, so the list keeps whatever mutability the caller's list had.
        this.audience = audience;
        // Read-only view: later changes to the passed map still show through, and a null map
        // throws NullPointerException.
        this.claims = Collections.unmodifiableMap(claims);
    }
}
