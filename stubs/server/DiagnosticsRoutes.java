/*
 * Part of the stand-in server (see StandInServer): remote diagnostics and their reports, the
 * scheduled commands (autorun, heater, periodic diagnostics), the commands that calibrate the
 * telematics unit (authorization, initial config, accelerator) with their state, and the user.
 * A command is done at once: it fails when its car is unknown or offline
 * (vehicle_last_state.is_online false), else it completes and takes effect.
 */
package server;

import static server.StandInServer.empty;
import static server.StandInServer.json;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public final class DiagnosticsRoutes {

    private final Backend backend;

    public DiagnosticsRoutes(StandInServer server) {
        backend = server.backend;
        server.on("GET", "/api/v1/commands/diagnostics/reports/([^/]+)", call -> {
            if (backend.caller(call) == null) return empty(401);
            JsonObject report = find(backend.reports, "report_id", call.param(1));
            return report == null ? empty(404) : json(report);
        });
        server.on("GET", "/api/v1/commands/diagnostics/([^/]+)", call -> {
            if (backend.caller(call) == null) return empty(401);
            int page = Integer.parseInt(call.query("PageNumber")), size = Integer.parseInt(call.query("PageSize"));
            JsonArray all = new JsonArray();
            for (int i = backend.reports.size() - 1; i >= 0; i--) {
                JsonObject report = backend.reports.get(i);
                if (!report.get("vehicle_id").getAsString().equals(call.param(1))) continue;
                JsonObject item = report.deepCopy();
                int count = 0;
                for (JsonElement ecu : item.remove("ecu").getAsJsonArray())
                    count += ecu.getAsJsonObject().getAsJsonArray("dtc").size();
                item.addProperty("count", count);
                all.add(item);
            }
            JsonObject answer = new JsonObject();
            JsonArray data = new JsonArray();
            for (int i = page * size; i < Math.min(all.size(), (page + 1) * size); i++) data.add(all.get(i));
            answer.add("data", data);
            answer.addProperty("count", all.size());
            return json(answer);
        });
        server.on("GET", "/car/([^/]+)/commands/diagnostic/start", call -> {
            if (backend.caller(call) == null) return empty(401);
            JsonObject command = command(call.param(1), "Diagnostic");
            if (completed(command)) addReport(backend, call.param(1), now(), 2);
            return json(started(command));
        });

        server.on("GET", "/car/schedule/command/([^/]+)", call -> {
            if (backend.caller(call) == null) return empty(401);
            JsonArray list = new JsonArray();
            for (JsonObject schedule : backend.schedules)
                if (schedule.get("vehicle_id").getAsString().equals(call.param(1))) list.add(schedule);
            return json(list);
        });
        server.on("POST", "/car/schedule/command", call -> {
            if (backend.caller(call) == null) return empty(401);
            JsonObject body = call.json().getAsJsonObject();
            if (backend.car(body.get("vehicle_id").getAsString()) == null) return empty(404);
            JsonObject schedule = new JsonObject();
            schedule.addProperty("command_schedule_id", Integer.parseInt(backend.newId()));
            schedule.add("cron_expression", body.get("cron_expression"));
            schedule.add("vehicle_id", body.get("vehicle_id"));
            schedule.add("command_type", body.get("command_type"));
            schedule.addProperty("is_active", !body.has("is_active") || body.get("is_active").getAsBoolean());
            schedule.add("description", JsonNull.INSTANCE);
            backend.schedules.add(schedule);
            return json(schedule);
        });
        server.on("PUT", "/car/schedule/command", call -> {
            if (backend.caller(call) == null) return empty(401);
            JsonObject body = call.json().getAsJsonObject();
            JsonObject schedule = find(backend.schedules, "command_schedule_id", body.get("command_schedule_id").getAsString());
            if (schedule == null) return empty(404);
            schedule.add("cron_expression", body.get("cron_expression"));
            if (body.has("is_active")) schedule.add("is_active", body.get("is_active"));
            return json(schedule);
        });
        server.on("DELETE", "/car/schedule/command/([^/]+)", call -> {
            if (backend.caller(call) == null) return empty(401);
            JsonObject schedule = find(backend.schedules, "command_schedule_id", call.param(1));
            if (schedule == null) return empty(404);
            backend.schedules.remove(schedule);
            return empty(204);
        });

        server.on("GET", "/api/v1/vehicles/([^/]+)/initial-config/parameters", call -> {
            if (backend.caller(call) == null) return empty(401);
            JsonObject car = backend.car(call.param(1));
            return car == null ? empty(404) : json(parameters(car));
        });
        server.on("POST", "/api/v1/cars/([^/]+)/commands/initial-config", call -> {
            if (backend.caller(call) == null) return empty(401);
            JsonObject command = command(call.param(1), "InitialConfig");
            JsonObject car = backend.car(call.param(1));
            if (completed(command) && !JsonParser.parseString(call.body).equals(parameters(car))) {
                command.addProperty("command_state", "Failed");
                command.addProperty("fail_reason", "WrongFieldValue");
            }
            return json(started(command));
        });
        server.on("POST", "/car/([^/]+)/commands/accelerator/calibrate", call -> {
            if (backend.caller(call) == null) return empty(401);
            JsonObject command = command(call.param(1), "AcceleratorCalibration");
            if (completed(command)) {
                CommandRoutes.state(backend.car(call.param(1))).addProperty("tcuConfigState", "Configured");
            }
            return json(started(command));
        });
        server.on("POST", "/car/([^/]+)/commands/authorization/authorize", call -> {
            if (backend.caller(call) == null) return empty(401);
            return json(started(command(call.param(1), "Authorization")));
        });
        server.on("GET", "/api/v1/commands/([^/]+)/state", call -> {
            if (backend.caller(call) == null) return empty(401);
            JsonObject command = find(backend.commands, "command_id", call.param(1));
            return command == null ? empty(404) : json(command);
        });
        server.on("GET", "/api/v1/user-management/me", call -> {
            JsonObject user = backend.caller(call);
            return user == null ? empty(401) : json(user);
        });
        server.on("DELETE", "/api/v1/vehicleaccessgroups/vehicles/([^/]+)", call -> {
            if (backend.caller(call) == null) return empty(401);
            JsonObject car = backend.car(call.param(1));
            if (car == null) return empty(404);
            backend.cars.remove(car);
            backend.vehicles.add(car);
            return empty(204);
        });
    }

    /**
     * A new report of the car made at the given time ("yyyy-MM-dd'T'HH:mm:ss"), with the faults
     * that the stand-in's cars have: a critical and a pending code on the engine and a historical
     * code on the transmission; a report in another state than 2 (done) has none.
     */
    public static JsonObject addReport(Backend backend, String vehicleId, String time, int state) {
        JsonObject report = new JsonObject();
        report.addProperty("report_id", "rep-" + backend.newId());
        report.addProperty("report_datetime", time);
        report.addProperty("report_author", "");
        report.addProperty("vehicle_id", vehicleId);
        report.addProperty("report_state", state);
        JsonArray ecus = new JsonArray();
        if (state == 2) {
            ecus.add(ecu(1, "Engine control module", "7E0",
                    dtc("P0301", "Cylinder 1 misfire detected", "A", 1),
                    dtc("P0420", "Catalyst efficiency below threshold", "P", 0)));
            ecus.add(ecu(2, null, "7E1", dtc("U0100", "Lost communication with ECM", "H", 0)));
        }
        report.add("ecu", ecus);
        backend.reports.add(report);
        return report;
    }

    private static JsonObject ecu(int id, String description, String hex, JsonObject... dtcs) {
        JsonObject ecu = new JsonObject();
        ecu.addProperty("ecu_id", id);
        ecu.addProperty("ecu_description", description);
        ecu.addProperty("ecu_code_hex", hex);
        JsonArray list = new JsonArray();
        for (JsonObject dtc : dtcs) list.add(dtc);
        ecu.add("dtc", list);
        return ecu;
    }

    private static JsonObject dtc(String code, String description, String maturity, int severity) {
        JsonObject dtc = new JsonObject();
        dtc.addProperty("dtc_code", code);
        dtc.addProperty("dtc_description", description);
        dtc.addProperty("maturity", maturity);
        dtc.addProperty("severity", severity);
        return dtc;
    }

    /** What the car's unit must be configured with. */
    private static JsonObject parameters(JsonObject car) {
        JsonObject parameters = new JsonObject();
        for (String field : new String[]{"vin", "manufacturer", "model"}) parameters.add(field, car.get(field));
        return parameters;
    }

    private JsonObject command(String vehicleId, String type) {
        JsonObject car = backend.car(vehicleId);
        String failure = car == null ? "Vehicle not found"
                : !CommandRoutes.state(car).get("is_online").getAsBoolean() ? "NoResponse" : null;
        JsonObject command = new JsonObject();
        command.addProperty("command_id", "cmd-" + backend.newId());
        command.addProperty("tcu_command_id", backend.commands.size() + 1);
        command.addProperty("vehicle_id", vehicleId);
        command.addProperty("command_type", type);
        command.addProperty("command_state", failure == null ? "Completed" : "Failed");
        command.addProperty("fail_reason", failure);
        backend.commands.add(command);
        return command;
    }

    private static boolean completed(JsonObject command) {
        return command.get("command_state").getAsString().equals("Completed");
    }

    private static JsonObject started(JsonObject command) {
        JsonObject answer = new JsonObject();
        answer.add("command_id", command.get("command_id"));
        answer.add("tcu_command_id", command.get("tcu_command_id"));
        return answer;
    }

    private static JsonObject find(Iterable<JsonObject> list, String key, String value) {
        for (JsonObject item : list)
            if (item.get(key).getAsString().equals(value)) return item;
        return null;
    }

    private static String now() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ROOT);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date());
    }
}
