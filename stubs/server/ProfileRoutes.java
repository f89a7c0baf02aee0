/*
 * Part of the stand-in server (see StandInServer): the user's profile (api/MobileUser), the user's
 * and vehicles' documents (the user-data API under /mobile-bank/), city suggestions (under
 * /dadata/), and the few endpoints of other areas that the profile jobs call (marked). Each user
 * keeps its documents in its "documents" object, each car in its own; codes sent for a PIN change
 * are kept on the user as "code", as if mailed to it.
 */
package server;

import static server.StandInServer.empty;
import static server.StandInServer.json;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Locale;
import java.util.Map;

import okhttp3.mockwebserver.MockResponse;

public final class ProfileRoutes {

    /** The user-data API's fields of a user, all text but the adverts flag. */
    private static final String[] USER_INFO = {"name", "surname", "middleName", "birthday", "passportNumber",
            "passportIssueDate", "passportIssuer", "passportIssuerCode", "drivingLicenseNumber",
            "drivingLicenseIssueDate", "drivingStartDate", "userImage", "city", "cityKladr"};
    private static final String[] VEHICLE_INFO = {"vin", "plateNumber", "ptsNumber", "ptsIssueDate", "stsNumber",
            "stsIssueDate", "diagnosticsCardNumber", "diagnosticsCardExpireDate"};
    /** The cities the suggestions are found among: name and KLADR id. */
    private static final String[][] CITIES = {{"Москва", "7700000000000"}, {"Санкт-Петербург", "7800000000000"},
            {"Самара", "6300000100000"}, {"Саратов", "6400000100000"}, {"Казань", "1600000100000"}};

    private final Backend backend;

    public ProfileRoutes(StandInServer server) {
        backend = server.backend;
        server.on("GET", "/api/MobileUser", call -> withUser(call, user -> json(mobileUser(user))));
        server.on("PUT", "/api/MobileUser", call -> withUser(call, user -> {
            JsonObject body = call.json().getAsJsonObject();
            copy(body, "name", user, "firstName");
            copy(body, "surname", user, "lastName");
            copy(body, "dateOfBirth", user, "birthday");
            copy(body, "email", user, "email");
            return json(mobileUser(user));
        }));

        server.on("GET", "/mobile-bank/users/([^/]+)", call -> withOwner(call, user -> json(userInfo(user))));
        // Registration, the account, the owner's documents and the photo each set their fields.
        server.on("POST", "/mobile-bank/users/([^/]+)(/account|/owner|/image)?", call -> withOwner(call, user -> {
            JsonObject info = userInfo(user);
            for (Map.Entry<String, JsonElement> field : call.json().getAsJsonObject().entrySet())
                if (!field.getKey().equals("uid")) info.add(field.getKey(), field.getValue());
            user.add("documents", info);
            return empty(200);
        }));
        server.on("GET", "/mobile-bank/vehicles/([^/]+)", call -> withCar(call, car -> json(vehicleInfo(car))));
        server.on("POST", "/mobile-bank/vehicles/([^/]+)", call -> withCar(call, car -> {
            JsonObject info = vehicleInfo(car);
            for (String name : VEHICLE_INFO) copy(call.json().getAsJsonObject(), name, info, name);
            car.add("documents", info);
            return empty(200);
        }));

        server.on("POST", "/dadata/suggest/address", call -> {
            String query = call.json().getAsJsonObject().get("query").getAsString().trim().toLowerCase(Locale.ROOT);
            JsonArray suggestions = new JsonArray();
            for (String[] city : CITIES) {
                if (!city[0].toLowerCase(Locale.ROOT).startsWith(query)) continue;
                JsonObject data = new JsonObject();
                data.addProperty("city", city[0]);
                data.addProperty("city_type", "г");
                data.addProperty("city_kladr_id", city[1]);
                data.addProperty("kladr_id", city[1]);
                JsonObject suggestion = new JsonObject();
                suggestion.addProperty("value", "г " + city[0]);
                suggestion.add("data", data);
                suggestions.add(suggestion);
            }
            JsonObject answer = new JsonObject();
            answer.add("suggestions", suggestions);
            return json(answer);
        });
    }

    private interface UserRoute {
        MockResponse answer(JsonObject user) throws Exception;
    }

    /** The caller's answer, or 401 without a valid token. */
    private MockResponse withUser(StandInServer.Call call, UserRoute route) throws Exception {
        JsonObject user = backend.caller(call);
        return user == null ? empty(401) : route.answer(user);
    }

    /** As withUser, for the caller's own user id (the first path group); another's is forbidden. */
    private MockResponse withOwner(StandInServer.Call call, UserRoute route) throws Exception {
        return withUser(call, user -> user.get("id").getAsString().equals(call.param(1)) ? route.answer(user) : empty(403));
    }

    /** The car of the first path group, or 404. */
    private MockResponse withCar(StandInServer.Call call, UserRoute route) throws Exception {
        JsonObject car = backend.car(call.param(1));
        return car == null ? empty(404) : route.answer(car);
    }

    private static JsonObject mobileUser(JsonObject user) {
        JsonObject answer = new JsonObject();
        answer.add("id", user.get("id"));
        copy(user, "firstName", answer, "name");
        copy(user, "lastName", answer, "surname");
        copy(user, "birthday", answer, "dateOfBirth");
        copy(user, "email", answer, "email");
        copy(user, "phone", answer, "phone");
        return answer;
    }

    private static JsonObject userInfo(JsonObject user) {
        JsonObject info = user.has("documents") ? user.getAsJsonObject("documents").deepCopy() : new JsonObject();
        info.add("uid", user.get("id"));
        for (String name : USER_INFO) if (!info.has(name)) info.addProperty(name, "");
        if (!info.has("receiveAdverts")) info.addProperty("receiveAdverts", false);
        return info;
    }

    private static JsonObject vehicleInfo(JsonObject car) {
        JsonObject info = car.has("documents") ? car.getAsJsonObject("documents").deepCopy() : new JsonObject();
        info.add("vehicleId", car.get("vehicle_id"));
        copy(car, "vin", info, "vin");
        for (String name : VEHICLE_INFO) if (!info.has(name)) info.addProperty(name, "");
        return info;
    }

    private static void copy(JsonObject from, String name, JsonObject to, String as) {
        if (from.has(name) && !from.get(name).isJsonNull()) to.add(as, from.get(name));
    }
}
