/*
 * Reads a Gson JSON element as a typed list by converting each array item with Gson; input that is
 * not an array gives an empty list.
 */
package jwt.claims;

import androidx.annotation.NonNull;

import com.auth0.android.jwt.DecodeException;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;
import java.util.List;

public class JsonArrayClaims extends EmptyClaims {
    public final JsonElement json;

    public JsonArrayClaims(@NonNull JsonElement json) {
        this.json = json;
    }

    @Override // jwt.claims.EmptyClaims, jwt.claims.Claims
    public <T> List<T> getList(Class<T> tClass) throws DecodeException {
        try {
            // JSON null, objects and primitives fail this test and fall through to the empty list.
            if (this.json.isJsonArray() && !this.json.isJsonNull()) {
                Gson gson = new Gson();
                JsonArray array = this.json.getAsJsonArray();
                // Raw list; returning it as List<T> is unchecked, relying on Gson producing tClass
                // instances.
                ArrayList list = new ArrayList();
                for (int i = 0; i < array.size(); i++) {
                    // Items keep array order, e.g. [1,2] read with Integer.class gives [1, 2].
                    list.add(gson.fromJson(array.get(i), tClass));
                }
                return list;
            }
            // A new mutable list, unlike EmptyClaims, which returns the shared immutable one.
            return new ArrayList();
        } catch (JsonSyntaxException e) {
            // A syntax error in any single item aborts the whole list.
            throw new DecodeException("Failed to decode claim as list", e);
        }
    }
}
