/*
 * Contract for reading a claim value as a list of a requested element type, reporting decode
 * failures as DecodeException.
 */
package jwt.claims;

import com.auth0.android.jwt.DecodeException;

import java.util.List;

public interface Claims {
    <T> List<T> getList(Class<T> cls) throws DecodeException;
}
