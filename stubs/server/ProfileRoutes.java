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
import com.google.gson.JsonPrimitive;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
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
    /** The places suggested: name, KLADR id, latitude, longitude (and a settlement's type). */
    private static final String[][] PLACES = {{"Москва", "7700000000000", "55.756", "37.617"},
            {"Санкт-Петербург", "7800000000000", "59.939", "30.316"}, {"Самара", "6300000100000", "53.195", "50.101"},
            {"Саратов", "6400000100000", "51.533", "46.034"}, {"Казань", "1600000100000", "55.796", "49.106"},
            {"Усады", "1602400005900", "55.745", "49.340", "с"}};

    private final Backend backend;

    public ProfileRoutes(StandInServer server) {
        backend = server.backend;
        server.on("GET", "/api/MobileUser", call -> withUser(call, user -> json(mobileUser(user))));
        server.on("PUT", "/api/MobileUser", call -> withUser(call, user -> {
            JsonObject body = call.json().getAsJsonObject();
            copy(body, "name", user, "firstName");
            copy(body, "surname", user, "lastName");
            if (body.has("dateOfBirth")) body.add("dateOfBirth", birthday(body.get("dateOfBirth")));
            copy(body, "dateOfBirth", user, "birthday");
            copy(body, "email", user, "email");
            return json(mobileUser(user));
        }));

        server.on("GET", "/mobile-bank/users/([^/]+)", call -> withOwner(call, user -> json(userInfo(user))));
        // Registration, the account, the owner's documents and the photo each set their fields.
        server.on("POST", "/mobile-bank/users/([^/]+)(/account|/owner|/image)?", call -> withOwner(call, user -> {
            JsonObject info = userInfo(user);
            for (Map.Entry<String, JsonElement> field : call.json().getAsJsonObject().entrySet())
                if (!field.getKey().equals("uid"))
                    info.add(field.getKey(), field.getKey().equals("birthday") ? birthday(field.getValue()) : field.getValue());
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

        // With bounds (from_bound) a city or settlement; without them (an address down to the house,
        // as the OSAGO form asks) the query reads "city, street, house".
        server.on("POST", "/dadata/suggest/address", call -> {
            JsonObject request = call.json().getAsJsonObject();
            String[] parts = request.has("from_bound") ? new String[]{request.get("query").getAsString()}
                    : request.get("query").getAsString().split(",", 3);
            String query = parts[0].trim().toLowerCase(Locale.ROOT);
            JsonArray suggestions = new JsonArray();
            // Suggestions come only from the six fixed PLACES, matched by the start of the first
            // comma-separated part of the query, and any street and house are echoed back from the
            // query unchecked; the public address-suggestion service instead searches a full
            // address register, so any town outside this list gives an empty list here.
            for (String[] place : PLACES) {
                if (!place[0].toLowerCase(Locale.ROOT).startsWith(query)) continue;
                JsonObject suggestion = suggestion(place);
                JsonObject data = suggestion.getAsJsonObject("data");
                if (parts.length > 1 && !parts[1].trim().isEmpty()) {
                    data.addProperty("street_type", "ул");
                    data.addProperty("street", parts[1].trim().replaceFirst("^ул\\.? ", ""));
                    if (parts.length > 2 && !parts[2].trim().isEmpty()) data.addProperty("house", parts[2].trim());
                    suggestion.addProperty("value", String.join(", ", parts).trim());
                }
                suggestions.add(suggestion);
            }
            JsonObject answer = new JsonObject();
            answer.add("suggestions", suggestions);
            return json(answer);
        });
        // The place nearest to the point.
        server.on("GET", "/dadata/geolocate/address", call -> {
            // Always exactly one suggestion, the nearest of the six fixed places by plain
            // latitude-longitude distance, however far the point is; the public geolocation
            // service instead returns addresses within a radius of the point and can return none.
            String[] nearest = PLACES[0];
            for (String[] place : PLACES)
                if (distance(place, call) < distance(nearest, call)) nearest = place;
            JsonArray suggestions = new JsonArray();
            suggestions.add(suggestion(nearest));
            JsonObject answer = new JsonObject();
            answer.add("suggestions", suggestions);
            return json(answer);
        });
    }

    private static JsonObject suggestion(String[] place) {
        String kind = place.length > 4 ? "settlement" : "city", type = place.length > 4 ? place[4] : "г";
        JsonObject data = new JsonObject();
        data.addProperty(kind, place[0]);
        data.addProperty(kind + "_type", type);
        data.addProperty(kind + "_kladr_id", place[1]);
        data.addProperty("kladr_id", place[1]);
        JsonObject suggestion = new JsonObject();
        suggestion.addProperty("value", type + " " + place[0]);
        suggestion.add("data", data);
        return suggestion;
    }

    private static double distance(String[] place, StandInServer.Call call) {
        return Math.hypot(Double.parseDouble(place[2]) - Double.parseDouble(call.query("lat")),
                Double.parseDouble(place[3]) - Double.parseDouble(call.query("lon")));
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

    /** A date of birth as the server keeps it, "yyyy-MM-dd'T'HH:mm:ss", from either form the screens send ("17.05.1990" or that one). */
    private static JsonElement birthday(JsonElement date) {
        if (date.isJsonNull() || !date.getAsString().matches("\\d\\d\\.\\d\\d\\.\\d{4}")) return date;
        return new JsonPrimitive(LocalDate.parse(date.getAsString(), DateTimeFormatter.ofPattern("dd.MM.yyyy")) + "T00:00:00");
    }

    private static void copy(JsonObject from, String name, JsonObject to, String as) {
        if (from.has(name) && !from.get(name).isJsonNull()) to.add(as, from.get(name));
    }
}
