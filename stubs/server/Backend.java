/*
 * Part of the stand-in server (see StandInServer): the in-memory state that all its routes share,
 * with a small fixed seed — one user and the cars bound to that user. Routes change it as the
 * requests ask and answer from it.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class Backend {

    /** Users, each a JSON object: id, phone, email, firstName, lastName, birthday, pin... */
    public final List<JsonObject> users = new ArrayList<>();
    /** Cars, each a JSON object in the shape of GET /cars/states (vehicle_id, vin, ...). */
    public final List<JsonObject> cars = new ArrayList<>();
    /** Alerts the cars raised, in the shape of GET /api/v1/alerts/history with their event_type. */
    public final List<JsonObject> alerts = new ArrayList<>();
    /** Access tokens the identity routes issued, with the user each stands for. */
    public final Map<String, JsonObject> tokens = new HashMap<>();
    /** Vehicles that the backend knows by VIN and no user has added yet (same shape as cars). */
    public final List<JsonObject> vehicles = new ArrayList<>();
    private int nextId = 100;

    public Backend() {
        JsonObject user = new JsonObject();
        user.addProperty("id", "user-1");
        user.addProperty("phone", "79000000001");
        user.addProperty("email", "driver@mail.example");
        user.addProperty("firstName", "Ivan");
        user.addProperty("lastName", "Petrov");
        user.addProperty("birthday", "1990-05-17T00:00:00");
        users.add(user);
        addCar("ISUZU", "ELF", "JAANLR85EH7100001", "A001AA77", "2021-03-01T10:00:00");
        addCar("ISUZU", "ELF", "JAANLR85EH7100002", "B002BB77", "2022-06-15T09:30:00");
    }

    /** A new id, unique in this server. */
    public String newId() {
        return String.valueOf(nextId++);
    }

    public JsonObject addCar(String manufacturer, String model, String vin, String plate, String activationDate) {
        JsonObject car = new JsonObject();
        car.addProperty("vehicle_id", "veh-" + newId());
        car.addProperty("device_id", "dev-" + newId());
        car.addProperty("manufacturer", manufacturer);
        car.addProperty("model", model);
        car.addProperty("vin", vin);
        car.addProperty("plate_number", plate);
        car.addProperty("tcu_activation_date", activationDate);
        car.add("options", new JsonArray());
        cars.add(car);
        return car;
    }

    public JsonObject car(String vehicleId) {
        for (JsonObject car : cars)
            if (car.get("vehicle_id").getAsString().equals(vehicleId)) return car;
        return null;
    }

    /** A new access token for the user. */
    public String issueToken(JsonObject user) {
        String token = UUID.randomUUID().toString();
        tokens.put(token, user);
        return token;
    }

    /** The user whose token the request carries ("Authorization: Bearer ..."), or null. */
    public JsonObject caller(StandInServer.Call call) {
        String header = call.header("Authorization");
        return header != null && header.startsWith("Bearer ") ? tokens.get(header.substring(7)) : null;
    }

    public JsonObject user(String id) {
        for (JsonObject user : users)
            if (user.get("id").getAsString().equals(id)) return user;
        return null;
    }
}
