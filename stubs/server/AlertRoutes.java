/*
 * Part of the stand-in server (see StandInServer): the main API's alerts. The /Alerts chain (the
 * templates the server offers; each user's rules, push actions and vehicle-to-rule links),
 * geofences and their car bindings (/api/Geofencing), and the log of alerts the cars raised
 * (/api/v1/alerts/history, kept in Backend.alerts). Each user sees and changes only their own
 * rules, actions, links, zones and bindings.
 */
package server;

import static server.StandInServer.empty;
import static server.StandInServer.json;
import static server.StandInServer.text;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import okhttp3.mockwebserver.MockResponse;

public final class AlertRoutes {

    /** The alert templates the server offers: type id and name. */
    private static final Object[][] TEMPLATES = {
            {1, "Engine start"}, {2, "Remote engine start"}, {4, "Speeding"}, {6, "Impact"},
            {9, "Lost signal"}, {17, "Fuel drain"}, {18, "Refuelling"}, {22, "TCU lost signal"}};

    private final StandInServer server;
    /** Per user id: rules, actions, links, geofences and bindings, keyed by these names. */
    private final Map<String, Map<String, List<JsonObject>>> byUser = new HashMap<>();

    public AlertRoutes(StandInServer server) {
        this.server = server;
        seedAlerts();

        server.on("GET", "/Alerts/templates", call -> server.backend.caller(call) == null ? text(401, "") : json(templates()));
        list("/Alerts/rules", "rules");
        list("/Alerts/actions", "actions");
        list("/Alerts/vehicleToRules", "vehicleToRules");
        server.on("POST", "/Alerts/rules", call -> create(call, "rules", "rule_id", false, rule -> {
            JsonObject template = template(rule.get("template_id").getAsString());
            if (template == null) return false;
            template.add("fields", rule.has("fields") ? rule.get("fields") : new JsonArray());
            rule.add("template", template);
            return true;
        }));
        server.on("PUT", "/Alerts/rules/([^/]+)", call -> update(call, "rules", "rule_id", rule -> {
            JsonObject template = rule.getAsJsonObject("template");
            if (rule.has("fields")) template.add("fields", rule.get("fields"));
        }));
        server.on("POST", "/Alerts/actions", call -> create(call, "actions", "action_id", false, action -> action.has("action_type_id")));
        server.on("PUT", "/Alerts/actions/([^/]+)", call -> update(call, "actions", "action_id", action -> { }));
        server.on("DELETE", "/Alerts/actions/([^/]+)", call -> delete(call, "actions", "action_id", 200));
        server.on("POST", "/Alerts/vehicleToRules", call -> create(call, "vehicleToRules", "vehicle_to_rule_id", true, link ->
                find(mine(call, "rules"), "rule_id", link.get("rule_id").getAsString()) != null
                        && find(mine(call, "actions"), "action_id", link.get("action_id").getAsString()) != null));
        server.on("DELETE", "/Alerts/vehicleToRules/(\\d+)", call -> delete(call, "vehicleToRules", "vehicle_to_rule_id", 200));

        server.on("GET", "/api/Geofencing", call -> mine(call, "geofences") == null ? text(401, "") : json(mine(call, "geofences")));
        server.on("POST", "/api/Geofencing", call -> create(call, "geofences", "id", false, zone -> zone.has("geofence_title")));
        server.on("PUT", "/api/Geofencing/([^/]+)", call -> update(call, "geofences", "id", zone -> { }));
        server.on("DELETE", "/api/Geofencing/([^/]+)", call -> delete(call, "geofences", "id", 204));
        server.on("GET", "/api/Geofencing/BindVehicle/All", call -> {
            List<JsonObject> bindings = mine(call, "bindings");
            if (bindings == null) return text(401, "");
            JsonArray data = new JsonArray();
            String vehicleId = call.query("vehicleId");
            for (JsonObject binding : bindings)
                if (vehicleId == null || vehicleId.equals(binding.get("vehicle_id").getAsString())) data.add(binding);
            JsonObject answer = new JsonObject();
            answer.addProperty("count", data.size());
            answer.add("data", data);
            return json(answer);
        });
        server.on("POST", "/api/Geofencing/BindVehicle", call -> create(call, "bindings", "id", true, binding ->
                find(mine(call, "geofences"), "id", binding.get("geofence_def_id").getAsString()) != null));
        server.on("DELETE", "/api/Geofencing/BindVehicle/(\\d+)", call -> delete(call, "bindings", "id", 204));

        server.on("GET", "/api/v1/alerts/history", this::history);

        // also owned by AuthRoutes
        server.on("POST", "/api/Push/user-device", call -> server.backend.caller(call) == null ? text(401, "") : json(call.json()));
        // also owned by HistoryRoutes: the day's route runs through the places where the car raised
        // its alerts in the asked time span.
        server.on("GET", "/car/([^/]+)/location/history", this::route);
    }

    private interface Check {
        boolean accept(JsonObject item);
    }

    private interface Change {
        void apply(JsonObject item);
    }

    /** The caller's items of one kind, or null without a signed-in caller. */
    private List<JsonObject> mine(StandInServer.Call call, String kind) {
        JsonObject user = server.backend.caller(call);
        if (user == null) return null;
        return byUser.computeIfAbsent(user.get("id").getAsString(), id -> new HashMap<>())
                .computeIfAbsent(kind, k -> new ArrayList<>());
    }

    private void list(String path, String kind) {
        server.on("GET", path, call -> mine(call, kind) == null ? text(401, "") : json(mine(call, kind)));
    }

    /** Adds the posted item with a new id (a number or a string), if the check accepts it; answers the item. */
    private MockResponse create(StandInServer.Call call, String kind, String idName, boolean numericId, Check check) {
        List<JsonObject> items = mine(call, kind);
        if (items == null) return text(401, "");
        JsonObject item = call.json().getAsJsonObject();
        if (!check.accept(item)) return text(400, "invalid " + kind);
        if (numericId) item.addProperty(idName, Integer.parseInt(server.backend.newId()));
        else item.addProperty(idName, kind.substring(0, 3) + "-" + server.backend.newId());
        items.add(item);
        return json(item);
    }

    /** Replaces the posted fields of the item named in the path; answers the item. */
    private MockResponse update(StandInServer.Call call, String kind, String idName, Change change) {
        List<JsonObject> items = mine(call, kind);
        if (items == null) return text(401, "");
        JsonObject item = find(items, idName, call.param(1));
        if (item == null) return text(404, "no " + call.param(1));
        for (Map.Entry<String, JsonElement> field : call.json().getAsJsonObject().entrySet())
            if (!field.getKey().equals(idName)) item.add(field.getKey(), field.getValue());
        change.apply(item);
        return json(item);
    }

    private MockResponse delete(StandInServer.Call call, String kind, String idName, int code) {
        List<JsonObject> items = mine(call, kind);
        if (items == null) return text(401, "");
        JsonObject item = find(items, idName, call.param(1));
        if (item == null) return text(404, "no " + call.param(1));
        items.remove(item);
        return code == 204 ? empty(204) : text(200, "");
    }

    private static JsonObject find(List<JsonObject> items, String idName, String id) {
        for (JsonObject item : items)
            if (item.has(idName) && item.get(idName).getAsString().equals(id)) return item;
        return null;
    }

    private static JsonArray templates() {
        JsonArray templates = new JsonArray();
        for (Object[] template : TEMPLATES) {
            JsonObject item = new JsonObject();
            item.addProperty("template_id", "tpl-" + template[0]);
            item.addProperty("type_id", (Integer) template[0]);
            item.addProperty("name", (String) template[1]);
            templates.add(item);
        }
        return templates;
    }

    private static JsonObject template(String templateId) {
        for (JsonElement template : templates())
            if (template.getAsJsonObject().get("template_id").getAsString().equals(templateId))
                return template.getAsJsonObject();
        return null;
    }

    /**
     * The alerts of the log, newest first, narrowed to the asked event types (all without any),
     * from skip, at most take of them.
     */
    private MockResponse history(StandInServer.Call call) {
        if (server.backend.caller(call) == null) return text(401, "");
        List<String> types = call.request.getRequestUrl().queryParameterValues("event_types");
        List<JsonObject> alerts = new ArrayList<>();
        for (JsonObject alert : server.backend.alerts)
            if (types.isEmpty() || types.contains(alert.get("event_type").getAsString())) alerts.add(alert);
        alerts.sort((a, b) -> b.get("date").getAsString().compareTo(a.get("date").getAsString()));
        int skip = call.query("skip") == null ? 0 : Integer.parseInt(call.query("skip"));
        int take = call.query("take") == null ? alerts.size() : Integer.parseInt(call.query("take"));
        return json(alerts.subList(Math.min(skip, alerts.size()), Math.min(skip + take, alerts.size())));
    }

    private MockResponse route(StandInServer.Call call) {
        if (server.backend.caller(call) == null) return text(401, "");
        String from = call.query("dateFrom"), to = call.query("dateTo");
        JsonArray points = new JsonArray();
        String start = null, end = null;
        for (JsonObject alert : server.backend.alerts) {
            String date = alert.get("date").getAsString();
            if (!alert.get("vehicle_id").getAsString().equals(call.param(1)) || date.compareTo(from) < 0 || date.compareTo(to) > 0)
                continue;
            JsonObject point = new JsonObject();
            point.addProperty("latitude", alert.getAsJsonArray("position").get(0).getAsDouble());
            point.addProperty("longitude", alert.getAsJsonArray("position").get(1).getAsDouble());
            points.add(point);
            if (start == null || date.compareTo(start) < 0) start = date;
            if (end == null || date.compareTo(end) > 0) end = date;
        }
        JsonArray states = new JsonArray();
        if (points.size() > 0) {
            JsonObject state = new JsonObject();
            state.addProperty("state_id", "route-" + call.param(1) + "-" + start);
            state.addProperty("state_type", 3);
            state.addProperty("state_start_datetime", start);
            state.addProperty("state_end_datetime", end);
            state.add("state_start_address", points.get(0));
            state.add("state_end_address", points.get(points.size() - 1));
            state.addProperty("state_distance", 0);
            state.addProperty("state_speed_average", 0);
            state.add("points", points);
            states.add(state);
        }
        return json(states);
    }

    /** A few alerts of the first seed car over the last two days. */
    private void seedAlerts() {
        JsonObject car = server.backend.cars.get(0);
        SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        iso.setTimeZone(TimeZone.getTimeZone("GMT"));
        long now = System.currentTimeMillis() / 60_000 * 60_000;
        Object[][] seed = {{4, "Speeding", "Speed 112 km/h", 26}, {15, "Zone entry", "Entered: Home", 27},
                {1, "Engine start", "Engine started", 28}, {9, "Lost signal", "No signal from the car", 50}};
        for (int i = 0; i < seed.length; i++) {
            server.backend.alerts.add(alert(car, (Integer) seed[i][0], (String) seed[i][1], (String) seed[i][2],
                    iso.format(new Date(now - (Integer) seed[i][3] * 3_600_000L)), 55.75 + i * 0.01, 37.61 + i * 0.01));
        }
    }

    /** An alert of the car in the shape of GET /api/v1/alerts/history, with its event type. */
    public static JsonObject alert(JsonObject car, int eventType, String title, String body, String date, double latitude, double longitude) {
        JsonObject alert = new JsonObject();
        alert.addProperty("vehicle_id", car.get("vehicle_id").getAsString());
        alert.add("plate_number", car.get("plate_number"));
        alert.addProperty("event_type", eventType);
        alert.addProperty("date", date);
        JsonArray position = new JsonArray();
        position.add(latitude);
        position.add(longitude);
        alert.add("position", position);
        alert.addProperty("address", "");
        alert.addProperty("title", title);
        alert.addProperty("body", body);
        return alert;
    }
}
