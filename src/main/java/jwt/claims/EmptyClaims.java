/*
 * Claims whose list is always empty, whatever element type is asked for.
 */
package jwt.claims;

import com.auth0.android.jwt.DecodeException;

import java.util.Collections;
import java.util.List;

public class EmptyClaims implements Claims {
    @Override // jwt.claims.Claims
    public <T> List<T> getList(Class<T> clazz) throws DecodeException {
        // The shared immutable empty list, so callers cannot add to the result.
        return Collections.emptyList();
    }
}
