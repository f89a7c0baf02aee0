/*
 * Part of the stand-in server (see StandInServer): a car's day history, its driving-style reports
 * and marks, and its fuel intervals. All are computed from what the car's unit sent: fixes
 * (Backend.track, seeded here for each car for today, up to now, and the two days before) and
 * driving events (Backend.drivingEvents), within the bounds that the request gives.
 */
package server;

import static server.StandInServer.empty;
import static server.StandInServer.json;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

public final class HistoryRoutes {

    private static final long MINUTE = 60_000, HOUR = 60 * MINUTE;
    /** Standing shorter than this is a stop, longer a parking; silence longer than GAP while moving is an unknown part. */
    private static final long STOP = 30 * MINUTE, GAP = 15 * MINUTE;
    private static final int ROUTE = 3, STOP_TYPE = 5, UNKNOWN = 25, PARKING = 26;
    /** Known places, for the addresses: latitude, longitude and their names below. */
    private static final double[][] PLACES = {{59.932, 30.42}, {59.95, 30.36}, {59.96, 30.30}};
    private static final String[] PLACE_NAMES = {"Home, 1 Depot Street", "Warehouse, 12 Port Road", "Fuel station, 3 Ring Road"};
    /** The seed day: minute of the day, latitude, longitude. The tank is filled at the fuel station (minute 535). */
    private static final double[][] DAY = {
            {0, 59.932, 30.42}, {450, 59.932, 30.42}, {460, 59.936, 30.405}, {470, 59.94, 30.39}, {480, 59.945, 30.375},
            {490, 59.95, 30.36}, {505, 59.95, 30.36}, {515, 59.955, 30.33}, {525, 59.96, 30.30}, {535, 59.96, 30.30},
            {545, 59.946, 30.37}, {555, 59.932, 30.42}, {780, 59.932, 30.42}, {820, 59.95, 30.36}, {840, 59.95, 30.36},
            {850, 59.945, 30.39}, {860, 59.94, 30.40}, {870, 59.932, 30.42}, {1439, 59.932, 30.42}};
    /** The seed day's driving events: minute of the day, type (1 wrong start ... 5 obstacle). */
    private static final long[][] EVENTS = {{450, 1}, {462, 2}, {488, 3}, {855, 4}};
    /** A report period's marks, by event type 1..5: each event adds its penalty to its mark. */
    private static final String[] MARKS = {"incorrect_starts", "aggressive_accelerations", "aggressive_braking", "aggressive_turns", "barriers"};
    private static final int[] PENALTY = {-5, -3, -3, -2, -4};

    private final Backend backend;
    /** Driving-style reports asked for: id to {vehicle, from, to, interval, created}. */
    private final Map<String, JsonObject> reports = new HashMap<>();

    public HistoryRoutes(StandInServer server) {
        backend = server.backend;
        for (JsonObject car : backend.cars) seed(car.get("vehicle_id").getAsString());

        server.on("GET", "/car/([^/]+)/location/history", call -> {
            if (backend.caller(call) == null) return empty(401);
            if (backend.car(call.param(1)) == null) return empty(404);
            List<double[]> fixes = within(call.param(1), gmt(call.query("dateFrom")), gmt(call.query("dateTo")));
            JsonArray states = new JsonArray();
            for (int i = 0; i < fixes.size() - 1; ) {
                int kind = kind(fixes.get(i), fixes.get(i + 1)), j = i + 1;
                while (kind != UNKNOWN && j < fixes.size() - 1 && kind(fixes.get(j), fixes.get(j + 1)) == kind) j++;
                states.add(state(call.param(1), fixes.subList(i, j + 1), kind));
                i = j;
            }
            if (fixes.size() == 1) states.add(state(call.param(1), fixes, PARKING));
            // Newest first.
            JsonArray answer = new JsonArray();
            for (int i = states.size() - 1; i >= 0; i--) answer.add(states.get(i));
            return json(answer);
        });

        // A report takes a second to compute; until then it is in progress (state 2), then completed (3).
        server.on("POST", "/api/v1/driving-style/vehicles/([^/]+)/report", call -> {
            if (backend.caller(call) == null) return empty(401);
            if (backend.car(call.param(1)) == null) return empty(404);
            JsonObject body = call.json().getAsJsonObject(), report = new JsonObject();
            report.addProperty("vehicle", call.param(1));
            report.addProperty("from", gmt(body.get("from").getAsString()));
            report.addProperty("to", gmt(body.get("to").getAsString()));
            report.addProperty("interval", body.has("interval") ? body.get("interval").getAsInt() : 1440);
            report.addProperty("created", System.currentTimeMillis());
            String id = backend.newId();
            reports.put(id, report);
            JsonObject answer = new JsonObject();
            answer.addProperty("report_id", id);
            return json(answer);
        });
        server.on("GET", "/api/v1/driving-style/reports/([^/]+)", call -> {
            if (backend.caller(call) == null) return empty(401);
            JsonObject r = reports.get(call.param(1));
            if (r == null) return empty(404);
            if (System.currentTimeMillis() - r.get("created").getAsLong() < 1000) {
                JsonObject answer = new JsonObject();
                answer.addProperty("state", 2);
                return json(answer);
            }
            return json(report(r.get("vehicle").getAsString(), r.get("from").getAsLong(), r.get("to").getAsLong(), r.get("interval").getAsInt()));
        });
        server.on("GET", "/api/v1/driving-style/vehicles/([^/]+)/reports/daily", call -> {
            if (backend.caller(call) == null) return empty(401);
            if (backend.car(call.param(1)) == null) return empty(404);
            long from = new SimpleDateFormat("yyyy-MM-dd").parse(call.query("date")).getTime();
            return json(report(call.param(1), from, from + 24 * HOUR - 1000, 1440));
        });
        // The marks of all the car's driving events (oldest first), as one report period; a car without any has none.
        server.on("GET", "/api/v1/driving-style/vehicles/([^/]+)/marks", call -> {
            if (backend.caller(call) == null) return empty(401);
            if (backend.car(call.param(1)) == null) return empty(404);
            List<long[]> events = backend.drivingEvents.getOrDefault(call.param(1), List.of());
            if (events.isEmpty()) return empty(204);
            long from = events.get(0)[0], to = events.get(events.size() - 1)[0];
            JsonObject report = report(call.param(1), from, to, (int) ((to - from) / MINUTE) + 1);
            return json(report.getAsJsonArray("periods").get(0).getAsJsonObject().get("marks"));
        });

        server.on("POST", "/Reports/fuel/intervals", call -> {
            if (backend.caller(call) == null) return empty(401);
            JsonObject body = call.json().getAsJsonObject();
            long from = gmt(body.get("from").getAsString()), to = gmt(body.get("to").getAsString());
            long interval = body.get("interval").getAsInt() * MINUTE;
            JsonArray answer = new JsonArray();
            for (JsonElement vehicle : body.getAsJsonArray("vehicleList")) {
                if (backend.car(vehicle.getAsString()) == null) continue;
                List<double[]> fixes = within(vehicle.getAsString(), from, to);
                double increased = 0;
                for (int i = 1; i < fixes.size(); i++) increased += Math.max(0, fixes.get(i)[4] - fixes.get(i - 1)[4]);
                // Each interval runs from the level at its start to the level at its end.
                JsonArray intervals = new JsonArray();
                for (long start = from; start <= to && !fixes.isEmpty(); start += interval) {
                    double[] a = at(fixes, start), b = at(fixes, Math.min(start + interval, to));
                    if (b == null) continue;
                    if (a == null) a = fixes.get(0);
                    JsonObject part = new JsonObject();
                    part.addProperty("fuelLevelStart", Math.round(a[4]));
                    part.addProperty("fuelLevelEnd", Math.round(b[4]));
                    part.addProperty("odometerStart", Math.round(a[3]));
                    part.addProperty("odometerEnd", Math.round(b[3]));
                    intervals.add(part);
                }
                JsonObject report = new JsonObject();
                report.addProperty("vehicleId", vehicle.getAsString());
                report.add("intervals", intervals);
                report.addProperty("fuelIncreased", Math.round(increased));
                answer.add(report);
            }
            return json(answer);
        });
    }

    /** The seed: the day above for the two days before today and for today up to now; hourly fixes while standing. */
    private void seed(String vehicle) {
        List<double[]> fixes = new ArrayList<>();
        List<long[]> events = new ArrayList<>();
        long now = System.currentTimeMillis();
        Calendar day = Calendar.getInstance();
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        day.add(Calendar.DAY_OF_MONTH, -2);
        double[] last = null;
        for (int d = 0; d < 3; d++, day.add(Calendar.DAY_OF_MONTH, 1)) {
            for (double[] p : DAY) {
                long time = day.getTimeInMillis() + (long) p[0] * MINUTE;
                if (last != null && last[1] == p[1] && last[2] == p[2])
                    for (long t = ((long) last[0] / HOUR + 1) * HOUR; t < time && t <= now; t += HOUR)
                        fixes.add(new double[]{t, p[1], p[2], last[3], last[4]});
                if (time > now) break;
                double km = last == null ? 0 : distance(last[1], last[2], p[1], p[2]);
                double fuel = p[0] == 535 ? 60 : last == null ? 40 : last[4] - km * 0.25;
                fixes.add(last = new double[]{time, p[1], p[2], last == null ? 12000 : last[3] + km, fuel});
            }
            for (long[] e : EVENTS) {
                long time = day.getTimeInMillis() + e[0] * MINUTE;
                if (time <= now) events.add(new long[]{time, e[1]});
            }
        }
        backend.track.put(vehicle, fixes);
        backend.drivingEvents.put(vehicle, events);
    }

    /** A driving-style report of the vehicle's events from..to, one period per interval (minutes). */
    private JsonObject report(String vehicle, long from, long to, int interval) {
        JsonArray periods = new JsonArray();
        for (long start = from; start <= to; start += interval * MINUTE) {
            int[] counts = new int[MARKS.length];
            JsonArray events = new JsonArray();
            for (long[] e : backend.drivingEvents.getOrDefault(vehicle, List.of())) {
                if (e[0] < start || e[0] >= start + interval * MINUTE || e[0] > to) continue;
                JsonObject event = new JsonObject();
                event.addProperty("type", e[1]);
                events.add(event);
                counts[(int) e[1] - 1]++;
            }
            JsonObject marks = new JsonObject();
            for (int k = 0; k < MARKS.length; k++) marks.addProperty(MARKS[k], counts[k] * PENALTY[k]);
            JsonObject period = new JsonObject();
            period.add("events", events);
            period.add("marks", marks);
            periods.add(period);
        }
        JsonObject report = new JsonObject();
        report.addProperty("state", 3);
        report.add("periods", periods);
        return report;
    }

    /** One state of the history from its fixes. */
    private JsonObject state(String vehicle, List<double[]> part, int kind) {
        double[] a = part.get(0), b = part.get(part.size() - 1);
        long minutes = (long) (b[0] - a[0]) / MINUTE;
        int type = kind == PARKING && b[0] - a[0] < STOP ? STOP_TYPE : kind;
        long distance = Math.round(b[3] - a[3]);
        JsonObject state = new JsonObject();
        state.addProperty("state_id", vehicle + "-" + (long) a[0]);
        state.addProperty("state_type", type);
        state.addProperty("state_start_datetime", gmt((long) a[0]));
        state.addProperty("state_end_datetime", gmt((long) b[0]));
        state.add("state_start_address", point(a, true));
        state.add("state_end_address", point(b, true));
        state.addProperty("state_distance", distance);
        state.addProperty("state_speed_average", minutes > 0 ? distance * 60 / minutes : 0);
        // Newest first, as the states.
        JsonArray points = new JsonArray();
        for (int i = kind == PARKING ? 0 : part.size() - 1; i >= 0; i--) points.add(point(part.get(i), false));
        state.add("points", points);
        return state;
    }

    /** Standing (PARKING, or a stop if short), moving (ROUTE) or a jump after silence (UNKNOWN) between two fixes. */
    private static int kind(double[] a, double[] b) {
        if (a[1] == b[1] && a[2] == b[2]) return PARKING;
        return b[0] - a[0] > GAP ? UNKNOWN : ROUTE;
    }

    private static JsonObject point(double[] fix, boolean address) {
        JsonObject point = new JsonObject();
        point.addProperty("latitude", fix[1]);
        point.addProperty("longitude", fix[2]);
        for (int i = 0; address && i < PLACES.length; i++)
            if (distance(fix[1], fix[2], PLACES[i][0], PLACES[i][1]) < 0.3) point.addProperty("address", PLACE_NAMES[i]);
        return point;
    }

    /** The vehicle's fixes from..to (ms). */
    private List<double[]> within(String vehicle, long from, long to) {
        List<double[]> fixes = new ArrayList<>();
        for (double[] fix : backend.track.getOrDefault(vehicle, List.of()))
            if (fix[0] >= from && fix[0] <= to) fixes.add(fix);
        return fixes;
    }

    /** The last fix at or before the time, or null. */
    private static double[] at(List<double[]> fixes, long time) {
        double[] found = null;
        for (double[] fix : fixes) if (fix[0] <= time) found = fix;
        return found;
    }

    /** Kilometres between two points. */
    private static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371 * Math.asin(Math.sqrt(h));
    }

    /** The API's dates: "yyyy-MM-dd'T'HH:mm:ss" in GMT. */
    private static SimpleDateFormat gmtFormat() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        return format;
    }

    private static long gmt(String date) throws ParseException {
        return gmtFormat().parse(date).getTime();
    }

    private static String gmt(long time) {
        return gmtFormat().format(time);
    }
}
