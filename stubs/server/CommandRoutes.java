/*
 * Part of the stand-in server (see StandInServer): the car's state and its remote commands, and
 * the telemetry hub.
 *
 * - POST cars/states (a JSON array of vehicle ids) answers those cars with their last state
 *   ("vehicle_last_state"), which the commands change; its position is the last fix that the car's
 *   unit sent (Backend.track), if any.
 * - GET car/{id}/commands/{lock|unlock|trunk/..|engine/..|engine-heater/..|search/..|blink} records
 *   a command (state "Received"); each GET /car/commands/state?vehicleId= moves the car's commands
 *   on one step (Processing, or WakeUpTcu while the car is offline) and then to Completed, which
 *   changes the car's state and pushes it to the hub, or to Failed with a reason the state gives
 *   (an offline car times out, the engine starts only in park, the heater only with the engine off).
 *   It lists the car's other commands too (those of DiagnosticsRoutes, done at once) as they are.
 * - GET car/{id}/monitor names the hub; the hub is an ASP.NET Core SignalR endpoint with the JSON
 *   protocol over a WebSocket: GetTelemetry(name) subscribes to the car whose device is "name",
 *   and the hub sends it the car's readings as "Send" messages, now and after each command.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.MockResponse;
import okio.ByteString;

public final class CommandRoutes extends WebSocketListener {

    private static final String RS = "\u001e";
    /** Telemetry message ids go on rising for the whole run, as a car's own counter would. */
    private static final AtomicInteger MESSAGES = new AtomicInteger(1000);
    private static final Map<String, String> TYPES = new HashMap<>();

    static {
        String[][] types = {{"lock", "Lock"}, {"unlock", "Unlock"}, {"trunk/lock", "TrunkLock"},
                {"trunk/unlock", "TrunkUnlock"}, {"engine/start", "EngineStart"}, {"engine/stop", "EngineStop"},
                {"engine-heater/start", "EngineHeaterStart"}, {"engine-heater/stop", "EngineHeaterStop"},
                {"search/start", "SearchStart"}, {"search/stop", "SearchStop"}, {"blink", "Blink"}};
        for (String[] type : types) TYPES.put(type[0], type[1]);
    }

    private final Backend backend;
    /** Open hub connections and the vehicle each one follows (null before GetTelemetry). */
    private final Map<WebSocket, String> sockets = new ConcurrentHashMap<>();

    public CommandRoutes(StandInServer server) {
        backend = server.backend;
        for (JsonObject car : backend.cars) state(car);
        server.on("POST", "/cars/states", call -> {
            if (backend.caller(call) == null) return StandInServer.empty(401);
            JsonArray answer = new JsonArray();
            for (JsonElement id : call.json().getAsJsonArray()) {
                JsonObject car = backend.car(id.getAsString());
                if (car != null) {
                    report(backend, car);
                    answer.add(car);
                }
            }
            return StandInServer.json(answer);
        });
        server.on("GET", "/car/([^/]+)/commands/(lock|unlock|trunk/lock|trunk/unlock|engine/start|engine/stop"
                + "|engine-heater/start|engine-heater/stop|search/start|search/stop|blink)", this::command);
        server.on("GET", "/car/commands/state", this::commandStates);
        server.on("GET", "/car/([^/]+)/monitor", call -> {
            if (backend.caller(call) == null) return StandInServer.empty(401);
            JsonObject car = backend.car(call.param(1));
            if (car == null) return StandInServer.empty(404);
            JsonObject hub = new JsonObject();
            hub.addProperty("url", call.request.getRequestUrl().resolve("/hubs/telemetry").toString());
            hub.addProperty("name", car.get("device_id").getAsString());
            return StandInServer.json(hub);
        });
        server.on("POST", "/hubs/telemetry/negotiate", call -> {
            if (backend.caller(call) == null) return StandInServer.empty(401);
            String id = backend.newId();
            return StandInServer.json("{\"negotiateVersion\":1,\"connectionId\":\"c" + id + "\",\"connectionToken\":\"t"
                    + id + "\",\"availableTransports\":[{\"transport\":\"WebSockets\",\"transferFormats\":[\"Text\"]}]}");
        });
        server.on("GET", "/hubs/telemetry", call -> backend.caller(call) == null
                ? StandInServer.empty(401) : new MockResponse().withWebSocketUpgrade(this));
    }

    /**
     * The car's last state, the one that all routes report and change, made on first use: online,
     * parked and locked, engine and heater off; a car without options gets those of remote control
     * (active controls, lock, engine heater).
     */
    public static JsonObject state(JsonObject car) {
        if (car.has("vehicle_last_state")) return car.getAsJsonObject("vehicle_last_state");
        if (car.getAsJsonArray("options").size() == 0) {
            option(car, "is_active_controls_enabled", true);
            option(car, "is_vehicle_lock_enabled", true);
            option(car, "has_engine_heater", true);
        }
        JsonObject state = JsonParser.parseString("{\"is_online\":true,\"is_moving\":false,"
                + "\"latitude\":55.7522,\"longitude\":37.6156,\"vehicle_speed\":0,\"last_fuel_level\":48,"
                + "\"nominal_tank_volume\":100,\"battery_voltage\":12.6,\"nominal_battery_voltage\":12,"
                + "\"engine_coolant_temperature\":21,\"cabin_temperature\":19,\"power_pack_status\":0,"
                + "\"engine_on\":false,\"engine_heater\":false,\"park_brake\":true,\"gear_lever_position\":96,"
                + "\"safety_belts_status_driver_belt\":false,\"safety_belts_status_front_passenger_belt\":false,"
                + "\"doors_ajar_status_hood\":false,\"doors_ajar_status_tailgate\":false,\"vehicle_lock_type\":0,"
                + "\"indicator_mil\":false,\"is_left_hand_drive\":true}").getAsJsonObject();
        state.addProperty("timestamp", now());
        state.addProperty("last_update_date", now());
        car.add("vehicle_last_state", state);
        return state;
    }

    /** The car's last state as it is reported: its position is the last fix of the car's track, if any. */
    static JsonObject report(Backend backend, JsonObject car) {
        JsonObject state = state(car);
        List<double[]> track = backend.track.get(car.get("vehicle_id").getAsString());
        if (track != null && !track.isEmpty()) {
            state.addProperty("latitude", track.get(track.size() - 1)[1]);
            state.addProperty("longitude", track.get(track.size() - 1)[2]);
        }
        return state;
    }

    private static void option(JsonObject car, String name, boolean value) {
        JsonObject option = new JsonObject();
        option.addProperty("jsonVarName", name);
        option.addProperty("attrValue", value);
        car.getAsJsonArray("options").add(option);
    }

    private MockResponse command(StandInServer.Call call) {
        if (backend.caller(call) == null) return StandInServer.empty(401);
        JsonObject car = backend.car(call.param(1));
        if (car == null) return StandInServer.text(404, "vehicle not found");
        JsonObject command = new JsonObject();
        command.addProperty("vehicle_id", call.param(1));
        command.addProperty("command_id", "cmd-" + backend.newId());
        command.addProperty("tcu_command_id", backend.commands.size() + 1);
        command.addProperty("command_type", TYPES.get(call.param(2)));
        command.addProperty("command_state", "Received");
        command.addProperty("datetime", now());
        backend.commands.add(command);
        return StandInServer.json(command);
    }

    /** The vehicle's commands, each moved on one step first. */
    private MockResponse commandStates(StandInServer.Call call) {
        if (backend.caller(call) == null) return StandInServer.empty(401);
        JsonArray answer = new JsonArray();
        for (JsonObject command : backend.commands) {
            if (!command.get("vehicle_id").getAsString().equals(call.query("vehicleId"))) continue;
            JsonObject car = backend.car(call.query("vehicleId"));
            if (car != null && TYPES.containsValue(command.get("command_type").getAsString())) advance(car, command);
            answer.add(command);
        }
        return StandInServer.json(answer);
    }

    private void advance(JsonObject car, JsonObject command) {
        JsonObject state = state(car);
        boolean online = state.get("is_online").getAsBoolean();
        String type = command.get("command_type").getAsString();
        switch (command.get("command_state").getAsString()) {
            case "Received":
                command.addProperty("command_state", online ? "Processing" : "WakeUpTcu");
                return;
            case "Processing":
            case "WakeUpTcu":
                break;
            default:
                return;
        }
        String reason = !online ? "Timeout: 300 seconds have passed"
                : type.equals("EngineStart") && state.get("gear_lever_position").getAsInt() != 96 ? "NotInPark"
                : type.equals("EngineHeaterStart") && state.get("engine_on").getAsBoolean() ? "IgnitionIsOn" : null;
        if (reason != null) {
            command.addProperty("command_state", "Failed");
            command.addProperty("fail_reason", reason);
            return;
        }
        command.addProperty("command_state", "Completed");
        boolean on = type.endsWith("Start") || type.endsWith("Unlock");
        if (type.startsWith("EngineHeater")) {
            state.addProperty("engine_heater", on);
        } else if (type.startsWith("Engine")) {
            state.addProperty("engine_on", on);
            state.addProperty("power_pack_status", on ? 2 : 0);
        } else if (type.startsWith("Trunk")) {
            state.addProperty("doors_ajar_status_tailgate", on);
        } else if (type.equals("Lock") || type.equals("Unlock")) {
            // The app reads 0 as locked and any other lock type as open.
            state.addProperty("vehicle_lock_type", type.equals("Unlock") ? 1 : 0);
        }
        state.addProperty("timestamp", now());
        state.addProperty("last_update_date", now());
        push(car);
    }

    // The telemetry hub (SignalR JSON protocol; each message ends with the record separator).

    @Override
    public void onOpen(WebSocket socket, Response response) {
        sockets.put(socket, "");
    }

    @Override
    public void onMessage(WebSocket socket, String text) {
        for (String record : text.split(RS)) {
            JsonObject message = JsonParser.parseString(record).getAsJsonObject();
            // The handshake is answered with an empty object whatever protocol and version it
            // names, unlike ASP.NET Core SignalR, which answers an unsupported protocol with an
            // error.
            if (message.has("protocol")) {
                socket.send("{}" + RS);
            } else if (message.get("type").getAsInt() == 6) {
                socket.send("{\"type\":6}" + RS);
            } else if (message.get("type").getAsInt() == 1 && message.get("target").getAsString().equals("GetTelemetry")) {
                String device = message.getAsJsonArray("arguments").get(0).getAsString();
                synchronized (backend) {
                    for (JsonObject car : backend.cars) {
                        if (car.get("device_id").getAsString().equals(device)) {
                            sockets.put(socket, car.get("vehicle_id").getAsString());
                            push(car);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onMessage(WebSocket socket, ByteString bytes) {
        onMessage(socket, bytes.utf8());
    }

    @Override
    public void onClosing(WebSocket socket, int code, String reason) {
        sockets.remove(socket);
        socket.close(1000, null);
    }

    @Override
    public void onFailure(WebSocket socket, Throwable t, Response response) {
        sockets.remove(socket);
    }

    /** Sends the readings of an online car to the connections that follow it, in the hub's shape. */
    private void push(JsonObject car) {
        JsonObject state = report(backend, car);
        if (!state.get("is_online").getAsBoolean()) return;
        JsonObject data = new JsonObject();
        data.addProperty("message_id", MESSAGES.incrementAndGet());
        data.addProperty("datetime", now());
        data.addProperty("last_refresh", now());
        data.addProperty("power_pack_status", state.get("power_pack_status").getAsInt());
        data.addProperty("tcuConfigState", state.has("tcuConfigState") ? state.get("tcuConfigState").getAsString() : "Configured");
        for (String key : new String[]{"engine_heater", "park_brake", "safety_belts_status_driver_belt",
                "safety_belts_status_front_passenger_belt", "doors_ajar_status_hood", "doors_ajar_status_tailgate"}) {
            data.addProperty(key, state.get(key).getAsBoolean() ? 1 : 0);
        }
        for (String key : new String[]{"engine_coolant_temperature", "cabin_temperature", "battery_voltage",
                "gear_lever_position", "vehicle_lock_type", "latitude", "longitude"}) {
            data.add(key, state.get(key));
        }
        data.add("fuel_level", state.get("last_fuel_level"));
        data.add("speed", state.get("vehicle_speed"));
        JsonObject message = new JsonObject();
        message.addProperty("type", 1);
        message.addProperty("target", "Send");
        JsonArray arguments = new JsonArray();
        arguments.add(data.toString());
        message.add("arguments", arguments);
        String vehicleId = car.get("vehicle_id").getAsString();
        for (Map.Entry<WebSocket, String> socket : sockets.entrySet()) {
            if (socket.getValue().equals(vehicleId)) socket.getKey().send(message + RS);
        }
    }

    private static String now() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        return format.format(new Date());
    }
}
