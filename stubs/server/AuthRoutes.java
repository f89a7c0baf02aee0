/*
 * Part of the stand-in server (see StandInServer): identity and sign-in. Registration sends a code
 * to the user's e-mail (kept in the user's "code", where a test reads it as the user reads the
 * message), verifies it and sets the PIN, which is the user's password on the identity server.
 * The identity server does OAuth 2 with PKCE: connect/authorize keeps the S256 challenge and sends
 * the browser to a login form; the form's Username (phone or e-mail) and Password (PIN) earn a code
 * on the redirect URI, and connect/token gives tokens only for the verifier of that challenge.
 * Push devices are kept in the user's "devices".
 */
package server;

import static server.StandInServer.json;
import static server.StandInServer.text;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import okhttp3.mockwebserver.MockResponse;

/**
 * Registration keeps its state on the shared user objects in Backend (code, pin), while pending
 * authorization requests and unused codes sit in this instance's two maps. A request id goes from
 * authorize to the login form, and a correct login swaps it for a one-time code. The token route
 * removes that code before any check, so a code with a wrong verifier, client or redirect URI is
 * used up as well.
 */
public final class AuthRoutes {

    private final Backend backend;
    private final SecureRandom random = new SecureRandom();
    /** Authorization requests (their form fields) waiting for the user to log in, by id. */
    private final Map<String, Map<String, String>> requests = new HashMap<>();
    /** Authorization codes not yet exchanged: the request they answer, with "user" added. */
    private final Map<String, Map<String, String>> codes = new HashMap<>();

    public AuthRoutes(StandInServer server) {
        backend = server.backend;
        server.on("POST", "/api/registration/check", this::check);
        server.on("POST", "/api/registration/verification", this::verify);
        server.on("POST", "/api/registration/pin", this::pin);
        server.on("POST", "/connect/authorize", this::authorize);
        server.on("GET", "/account/login", call -> loginPage(call.query("request"), false));
        server.on("POST", "/account/login", this::login);
        server.on("POST", "/connect/token", this::token);
        server.on("POST", "/api/Push/user-device", this::registerDevice);
    }

    /** The user with this phone (any format) or, without a phone, this e-mail; null if none. */
    private JsonObject find(String phone, String email) {
        String digits = phone == null ? "" : phone.replaceAll("\\D", "");
        for (JsonObject user : backend.users) {
            if (digits.isEmpty() ? email != null && email.equalsIgnoreCase(string(user, "email"))
                    : digits.equals(string(user, "phone"))) return user;
        }
        return null;
    }

    private static String string(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    private static MockResponse error(int code, String error) {
        JsonObject body = new JsonObject();
        body.addProperty("error", error);
        return json(code, body);
    }

    /** Sends a new code to the user of the phone and e-mail; an unknown phone registers a new user. */
    private MockResponse check(StandInServer.Call call) {
        JsonObject body = call.json().getAsJsonObject();
        String phone = string(body, "phone"), email = string(body, "email");
        JsonObject user = find(phone, email);
        if (user == null) {
            if (phone == null || email == null || find(null, email) != null) return error(400, "unknown_user");
            user = new JsonObject();
            user.addProperty("id", "user-" + backend.newId());
            user.addProperty("phone", phone.replaceAll("\\D", ""));
            user.addProperty("email", email);
            backend.users.add(user);
        } else if (email != null && !email.equalsIgnoreCase(string(user, "email"))) {
            return error(400, "email_mismatch");
        }
        user.addProperty("code", String.format("%06d", random.nextInt(1_000_000)));
        JsonObject answer = new JsonObject();
        answer.addProperty("sent_to", string(user, "email"));
        return json(answer);
    }

    private JsonObject withCode(StandInServer.Call call) {
        JsonObject body = call.json().getAsJsonObject();
        JsonObject user = find(string(body, "phone"), string(body, "email"));
        String code = string(body, "code");
        return user != null && code != null && code.equals(string(user, "code")) ? user : null;
    }

    /** The code is right: says whether the user has registered (has a PIN) already. */
    private MockResponse verify(StandInServer.Call call) {
        JsonObject user = withCode(call);
        if (user == null) return error(400, "invalid_code");
        JsonObject answer = new JsonObject();
        answer.addProperty("registered", user.has("pin"));
        return json(answer);
    }

    /** Sets the PIN of the user whose code was verified; the code is used up. */
    private MockResponse pin(StandInServer.Call call) {
        JsonObject user = withCode(call);
        String pin = string(call.json().getAsJsonObject(), "pin");
        if (user == null) return error(400, "invalid_code");
        if (pin == null || !pin.matches("\\d{6}")) return error(400, "invalid_pin");
        user.addProperty("pin", pin);
        user.remove("code");
        JsonObject answer = new JsonObject();
        answer.addProperty("registered", true);
        return json(answer);
    }

    /** Keeps the request with its S256 challenge and sends the browser to the login form. */
    private MockResponse authorize(StandInServer.Call call) {
        Map<String, String> form = call.form();
        if (!"mobile".equals(form.get("client_id")) || !"code".equals(form.get("response_type"))
                || !"S256".equals(form.get("code_challenge_method")) || form.get("code_challenge") == null
                || form.get("redirect_uri") == null) return error(400, "invalid_request");
        String id = UUID.randomUUID().toString();
        requests.put(id, form);
        return new MockResponse().setResponseCode(302).setHeader("Location", "/account/login?request=" + id);
    }

    /** The login form; it posts back to its own address. */
    private MockResponse loginPage(String request, boolean failed) {
        if (!requests.containsKey(request)) return text(400, "<html><body>Unknown request</body></html>");
        return text(200, "<html><body><form method=\"post\">"
                + (failed ? "<p class=\"error\">Invalid username or password</p>" : "")
                + "<input id=\"Username\" name=\"Username\"><input id=\"Password\" name=\"Password\" type=\"password\">"
                + "<button class=\"btn btn-primary\" type=\"submit\">Login</button></form></body></html>")
                .setHeader("Content-Type", "text/html");
    }

    /** Right user and PIN: a code on the redirect URI; else the form again. */
    private MockResponse login(StandInServer.Call call) throws Exception {
        String id = call.query("request");
        Map<String, String> form = call.form();
        String username = form.get("Username");
        JsonObject user = username == null ? null
                : username.contains("@") ? find(null, username) : find(username, null);
        Map<String, String> request = requests.get(id);
        if (request == null || user == null || !user.has("pin") || !string(user, "pin").equals(form.get("Password")))
            return loginPage(id, true);
        requests.remove(id);
        String code = UUID.randomUUID().toString().replace("-", "");
        Map<String, String> granted = new HashMap<>(request);
        granted.put("user", string(user, "id"));
        codes.put(code, granted);
        return new MockResponse().setResponseCode(302).setHeader("Location", request.get("redirect_uri")
                + "?code=" + code + "&scope=" + URLEncoder.encode(request.get("scope"), "UTF-8"));
    }

    /** Tokens for a code, when the verifier hashes to the request's challenge. */
    private MockResponse token(StandInServer.Call call) throws Exception {
        Map<String, String> form = call.form();
        if (!"authorization_code".equals(form.get("grant_type"))) return error(400, "unsupported_grant_type");
        Map<String, String> granted = codes.remove(form.get("code"));
        String verifier = form.get("code_verifier");
        if (granted == null || verifier == null || !granted.get("client_id").equals(form.get("client_id"))
                || !granted.get("redirect_uri").equals(form.get("redirect_uri"))) return error(400, "invalid_grant");
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(verifier.getBytes(StandardCharsets.US_ASCII));
        if (!Base64.getUrlEncoder().withoutPadding().encodeToString(digest).equals(granted.get("code_challenge")))
            return error(400, "invalid_grant");
        JsonObject answer = new JsonObject();
        answer.addProperty("access_token", backend.issueToken(backend.user(granted.get("user"))));
        answer.addProperty("expires_in", 3600);
        answer.addProperty("token_type", "Bearer");
        // This refresh token is never stored, and the token route accepts only grant_type
        // authorization_code, so a refresh gets unsupported_grant_type; an OAuth 2 server that
        // issues refresh tokens takes them back in a refresh_token grant.
        answer.addProperty("refresh_token", UUID.randomUUID().toString().replace("-", ""));
        answer.addProperty("scope", granted.get("scope"));
        return json(answer);
    }

    /** Adds the caller's device, or updates the one with the same device_id. */
    private MockResponse registerDevice(StandInServer.Call call) {
        JsonObject user = backend.caller(call);
        if (user == null) return StandInServer.empty(401);
        JsonObject device = call.json().getAsJsonObject();
        if (!user.has("devices")) user.add("devices", new JsonArray());
        JsonArray devices = user.getAsJsonArray("devices");
        for (int i = 0; i < devices.size(); i++) {
            JsonObject known = devices.get(i).getAsJsonObject();
            if (known.get("device_id").equals(device.get("device_id"))) {
                device.add("id", known.get("id"));
                devices.set(i, device);
                return json(device);
            }
        }
        device.addProperty("id", backend.newId());
        devices.add(device);
        return json(device);
    }
}
