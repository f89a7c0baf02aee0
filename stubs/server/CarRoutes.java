/*
 * Part of the stand-in server (see StandInServer): the user's car list, adding a car by VIN
 * (authorization by VIN, wake-up, connection status, the three authorization steps), the plant
 * audit (start, task state, stop) and vehicle info.
 *
 * The car list answers each car with its last state (CommandRoutes.state) and, among its options,
 * those that the query's "options" (";"-separated) name from the car's own fields.
 *
 * The car's side is played by the state: a vehicle's TCU is online once woken up; a started
 * authorization step succeeds once the driver has done it in the car (stepDone, which a test
 * calls for the driver); an audit task completes once the vehicle's TCU is online.
 */
package server;

import static server.StandInServer.empty;
import static server.StandInServer.json;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import okhttp3.mockwebserver.MockResponse;

/**
 * Bound cars sit in backend.cars and unbound ones in backend.vehicles. Binding, stopping an audit
 * and DELETE move the same JSON object between the two lists, and vehicle() looks in both, so
 * routes by vehicle id work before and after binding.
 */
public final class CarRoutes {

    private final Backend backend;
    /** Audit tasks by id: taskId, vin, status. */
    private final Map<String, JsonObject> audits = new HashMap<>();
    /** VINs of the cars that an audit added, which stopping the audit takes away again. */
    private final Set<String> audited = new HashSet<>();

    public CarRoutes(StandInServer server) {
        backend = server.backend;
        // Seed: a vehicle with a sleeping TCU that no user has added yet.
        backend.addCar("ISUZU", "ELF", "JAANLR85EH7100003", null, null);
        backend.vehicles.add(backend.cars.remove(backend.cars.size() - 1));
        CommandRoutes.state(backend.vehicles.get(0)).addProperty("is_online", false);

        server.on("GET", "/cars/states", call -> {
            if (backend.caller(call) == null) return empty(401);
            JsonArray cars = new JsonArray();
            for (JsonObject car : backend.cars) cars.add(listed(car, call.query("options")));
            return json(cars);
        });
        server.on("GET", "/api/vehicles/authorization", call -> {
            if (backend.caller(call) == null) return empty(401);
            JsonArray found = new JsonArray();
            JsonObject car = byVin(backend.cars, call.query("vin"));
            JsonObject vehicle = car != null ? car : byVin(backend.vehicles, call.query("vin"));
            if (vehicle != null) {
                JsonObject authorization = new JsonObject();
                authorization.add("vehicleId", vehicle.get("vehicle_id"));
                authorization.add("vin", vehicle.get("vin"));
                authorization.addProperty("authorized", car != null);
                found.add(authorization);
            }
            return json(found);
        });
        server.on("GET", "/api/v1/cars/([^/]+)/commands/wake-up", call -> vehicle(call, vehicle -> {
            JsonObject state = CommandRoutes.state(vehicle);
            state.addProperty("is_online", true);
            state.addProperty("timestamp", now());
            return json(new JsonObject());
        }));
        server.on("GET", "/api/v1/cars/([^/]+)/connection-status", call -> vehicle(call, vehicle -> {
            JsonObject status = new JsonObject();
            status.addProperty("isConnected", CommandRoutes.state(vehicle).get("is_online").getAsBoolean());
            status.add("lastOnlineTime", CommandRoutes.state(vehicle).get("timestamp"));
            return json(status);
        }));
        server.on("POST", "/api/vehicles/([^/]+)/authorization/step/start", call -> vehicle(call, vehicle -> {
            vehicle.addProperty("authorization_step", Integer.parseInt(call.query("step")));
            vehicle.addProperty("authorization_step_done", false);
            return empty(204);
        }));
        server.on("GET", "/api/vehicles/([^/]+)/authorization/step", call -> vehicle(call, vehicle -> {
            JsonObject step = new JsonObject();
            step.add("vehicleId", vehicle.get("vehicle_id"));
            step.add("step", vehicle.get("authorization_step"));
            step.add("success", vehicle.get("authorization_step_done"));
            return json(step);
        }));
        server.on("GET", "/api/v1/vehicles/([^/]+)", call -> vehicle(call, StandInServer::json));
        server.on("PUT", "/api/v1/vehicles/([^/]+)", call -> vehicle(call, vehicle -> {
            JsonObject changes = call.json().getAsJsonObject();
            for (String key : changes.keySet()) vehicle.add(key, changes.get(key));
            return json(vehicle);
        }));
        server.on("DELETE", "/api/v1/vehicles/([^/]+)", call -> vehicle(call, vehicle -> {
            if (backend.cars.remove(vehicle)) backend.vehicles.add(vehicle);
            return empty(204);
        }));
        server.on("POST", "/api/tc/audit/start", call -> {
            if (backend.caller(call) == null) return empty(401);
            String vin = call.json().getAsJsonObject().get("vin").getAsString();
            if (byVin(backend.cars, vin) != null) {
                JsonObject error = new JsonObject();
                error.addProperty("name", "ClientError");
                error.addProperty("message", "The vehicle is already connected");
                return json(400, error);
            }
            JsonObject task = new JsonObject();
            task.addProperty("taskId", "task-" + backend.newId());
            audits.put(task.get("taskId").getAsString(), task);
            task.addProperty("vin", vin);
            task.addProperty("status", "running");
            JsonObject answer = new JsonObject();
            answer.add("taskId", task.get("taskId"));
            return json(answer);
        });
        server.on("GET", "/api/tc/audit/start/([^/]+)/state", call -> {
            if (backend.caller(call) == null) return empty(401);
            JsonObject task = audits.get(call.param(1));
            if (task == null) return empty(404);
            String vin = task.get("vin").getAsString();
            JsonObject vehicle = byVin(backend.vehicles, vin);
            // The task moves on only when this state is polled: a running task fails if its VIN is
            // no longer unbound, and it completes and binds the vehicle only once a wake-up has
            // set is_online.
            if (task.get("status").getAsString().equals("running")) {
                if (vehicle == null) {
                    task.addProperty("status", "failed");
                } else if (CommandRoutes.state(vehicle).get("is_online").getAsBoolean()) {
                    bind(backend, vehicle);
                    audited.add(vin);
                    task.addProperty("status", "complete");
                }
            }
            return json(task);
        });
        server.on("POST", "/api/tc/audit/stop", call -> {
            if (backend.caller(call) == null) return empty(401);
            String vin = call.json().getAsJsonObject().get("vin").getAsString();
            JsonObject car = byVin(backend.cars, vin);
            if (car == null || !audited.remove(vin)) return empty(404);
            backend.cars.remove(car);
            backend.vehicles.add(car);
            return json(new JsonObject());
        });
    }

    /**
     * The driver has done, in the car, the authorization step that was started last for the
     * vehicle with this VIN; the car reports it. After the third step (2) the vehicle is the user's.
     */
    public static void stepDone(StandInServer server, String vin) {
        synchronized (server.backend) {
            JsonObject vehicle = byVin(server.backend.vehicles, vin);
            vehicle.addProperty("authorization_step_done", true);
            if (vehicle.get("authorization_step").getAsInt() == 2) bind(server.backend, vehicle);
        }
    }

    private interface VehicleRoute {
        MockResponse answer(JsonObject vehicle) throws Exception;
    }

    /** Answers for the vehicle whose id is the path's first group: 401 without a user, 404 if unknown. */
    private MockResponse vehicle(StandInServer.Call call, VehicleRoute route) throws Exception {
        if (backend.caller(call) == null) return empty(401);
        JsonObject vehicle = backend.car(call.param(1));
        for (JsonObject unbound : backend.vehicles)
            if (vehicle == null && unbound.get("vehicle_id").getAsString().equals(call.param(1))) vehicle = unbound;
        return vehicle == null ? empty(404) : route.answer(vehicle);
    }

    /** Moves a vehicle into the user's cars, its TCU activated now. */
    private static void bind(Backend backend, JsonObject vehicle) {
        backend.vehicles.remove(vehicle);
        vehicle.addProperty("tcu_activation_date", now());
        backend.cars.add(vehicle);
    }

    /** A copy of the car as the list gives it: its state as reported, the options asked for added. */
    private JsonObject listed(JsonObject car, String options) {
        CommandRoutes.report(backend, car);
        // The options go onto a deep copy, so repeated listings never pile entries into the stored
        // car's own options array.
        JsonObject copy = car.deepCopy();
        if (options != null)
            for (String name : options.split(";"))
                if (car.has(name)) {
                    JsonObject option = new JsonObject();
                    option.addProperty("jsonVarName", name);
                    option.add("attrValue", car.get(name));
                    copy.getAsJsonArray("options").add(option);
                }
        return copy;
    }

    private static JsonObject byVin(List<JsonObject> cars, String vin) {
        for (JsonObject car : cars)
            if (car.get("vin").getAsString().equals(vin)) return car;
        return null;
    }

    private static String now() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        return format.format(new Date());
    }
}
