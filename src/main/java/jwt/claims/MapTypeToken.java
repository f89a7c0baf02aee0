/*
 * Gson type token capturing Map<String, String>, so Gson keeps the generic type at runtime.
 */
package jwt.claims;

import com.auth0.android.jwt.JWT;
import com.google.gson.reflect.TypeToken;

import java.util.Map;

public class MapTypeToken extends TypeToken<Map<String, String>> {
    public MapTypeToken(JWT decoder) {
    }
}
