/*
 * Part of the stand-in server (see StandInServer): subscriptions. The main API's older tariff flow
 * (/api/Subscription/*, /api/Transaction/*) and the subscriptions service (/subscriptions/*, with
 * tokens of its own). A small seed of subscription types; each car of the backend has a paid
 * period. Payments go to a billing stand-in that answers unpaid: only a test's own call of
 * markPaid or markRejected settles a payment (a paid one extends its cars' periods).
 */
package server;

import static server.StandInServer.empty;
import static server.StandInServer.json;
import static server.StandInServer.text;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

public final class SubscriptionRoutes {

    private static final long DAY = 24L * 3600 * 1000;

    private final Backend backend;
    /** Subscription types: _id, isActive, name, description, subscriptionType, duration (years), cost. */
    public final List<JsonObject> types = new ArrayList<>();
    /** Paid periods by vehicle id: {start, end}. */
    public final Map<String, Date[]> periods = new HashMap<>();
    /** Payments, orders of the service and transactions of the main API alike: _id, user, cart, cost, state, transaction. */
    public final List<JsonObject> payments = new ArrayList<>();
    /** The service's access and refresh tokens, with their users. */
    private final Map<String, JsonObject> tokens = new HashMap<>(), refreshTokens = new HashMap<>();

    /** The routes of a server, for the test's own calls. */
    public static SubscriptionRoutes of(StandInServer server) {
        return server.area(SubscriptionRoutes.class);
    }

    public SubscriptionRoutes(StandInServer server) {
        server.areas.put(SubscriptionRoutes.class, this);
        backend = server.backend;
        addType(3, 11400, true);
        addType(1, 4200, true);
        addType(2, 8000, true);
        addType(5, 17000, false);
        long now = System.currentTimeMillis();
        for (JsonObject car : backend.cars) {
            boolean first = car == backend.cars.get(0);
            periods.put(car.get("vehicle_id").getAsString(), first
                    ? new Date[]{new Date(now - 300 * DAY), new Date(now + 65 * DAY)}
                    : new Date[]{new Date(now - 400 * DAY), new Date(now - 35 * DAY)});
        }

        // The main API: tariffs, active subscriptions, the payment form of a tariff for a car, and
        // the billing pages the form leads to.
        server.on("GET", "/api/Subscription/subscriptions", call -> {
            if (backend.caller(call) == null) return empty(401);
            JsonArray list = new JsonArray();
            for (JsonObject type : types) {
                JsonObject tariff = type.deepCopy();
                tariff.remove("_id");
                tariff.addProperty("id", type.get("_id").getAsInt());
                list.add(tariff);
            }
            return json(list);
        });
        server.on("GET", "/api/Subscription/subscriptions/active", call -> {
            JsonObject user = backend.caller(call);
            if (user == null) return empty(401);
            JsonArray list = new JsonArray();
            for (Map.Entry<String, Date[]> period : periods.entrySet()) {
                if (period.getValue()[1].getTime() < System.currentTimeMillis()) continue;
                JsonObject active = new JsonObject();
                active.addProperty("vehicleId", period.getKey());
                active.addProperty("subscriptionStartDate", format(period.getValue()[0], true));
                active.addProperty("subscriptionExpirationDate", format(period.getValue()[1], true));
                list.add(active);
            }
            return json(list);
        });
        server.on("GET", "/api/Subscription/subscriptions/(\\d+)/vehicle/([^/]+)/pay", call -> {
            JsonObject user = backend.caller(call);
            if (user == null) return empty(401);
            JsonObject type = type(call.param(1));
            if (type == null || backend.car(call.param(2)) == null) return text(404, "no such subscription or vehicle");
            JsonObject payment = newPayment(user, cart(call.param(2), call.param(1)), type.get("cost").getAsInt());
            String action = String.valueOf(call.request.getRequestUrl().resolve("/api/Transaction/" + payment.get("_id").getAsString() + "/form"));
            JsonObject form = new JsonObject();
            form.addProperty("FORM_HTML_CONTENT", "<html><body><form method=\"post\" action=\"" + action
                    + "\"><p>" + type.get("name").getAsString() + ": " + type.get("cost").getAsInt()
                    + " RUB</p><input type=\"submit\" value=\"Pay\"/></form></body></html>");
            JsonObject answer = new JsonObject();
            answer.add("payFormModel", form);
            return json(answer);
        });
        StandInServer.Route billing = call -> {
            JsonObject payment = payment(call.param(1));
            if (payment == null) return text(404, "no such payment");
            if ("paid".equals(payment.get("state").getAsString()))
                return empty(302).setHeader("Location", "/api/Transaction/" + payment.get("_id").getAsString() + "/paymentSuccess");
            return text(200, "<html><body><p>" + payment.get("cost").getAsInt() + " RUB: not paid</p></body></html>");
        };
        server.on("GET", "/api/Transaction/([^/]+)/form", billing);
        server.on("POST", "/api/Transaction/([^/]+)/form", billing);
        server.on("GET", "/api/Transaction/transactions", call -> {
            JsonObject user = backend.caller(call);
            if (user == null) return empty(401);
            JsonArray list = new JsonArray();
            for (JsonObject payment : payments)
                if (payment.get("user").getAsString().equals(user.get("id").getAsString()) && payment.has("transaction"))
                    list.add(payment.get("transaction"));
            return json(list);
        });

        // The subscriptions service.
        server.on("POST", "/subscriptions/auth/login", call -> {
            JsonObject body = call.json().getAsJsonObject();
            JsonObject user = backend.tokens.get(body.get("password").getAsString());
            if (user == null || !user.get("phone").getAsString().equals(body.get("login").getAsString())) return empty(401);
            return json(issueTokens(user));
        });
        server.on("POST", "/subscriptions/auth/refresh-token", call -> {
            JsonObject user = refreshTokens.remove(call.json().getAsJsonObject().get("refreshToken").getAsString());
            return user == null ? empty(401) : json(issueTokens(user));
        });
        server.on("GET", "/subscriptions/vehicles", call -> {
            if (serviceCaller(call) == null) return empty(401);
            JsonArray list = new JsonArray();
            for (JsonObject car : backend.cars) {
                Date[] period = periods.getOrDefault(car.get("vehicle_id").getAsString(), new Date[]{new Date(0), new Date(0)});
                JsonObject vehicle = new JsonObject();
                vehicle.addProperty("id", "s" + car.get("vehicle_id").getAsString());
                vehicle.add("vehicleId", car.get("vehicle_id"));
                vehicle.add("vin", car.get("vin"));
                vehicle.add("plateNumber", car.get("plate_number"));
                vehicle.add("modelName", car.get("model"));
                vehicle.add("brandName", car.get("manufacturer"));
                vehicle.addProperty("subscriptionStartDate", format(period[0], false));
                vehicle.addProperty("subscriptionExpirationDate", format(period[1], false));
                list.add(vehicle);
            }
            return json(list);
        });
        server.on("GET", "/subscriptions/subscriptions", call -> {
            if (serviceCaller(call) == null) return empty(401);
            return json(types);
        });
        server.on("POST", "/subscriptions/orders", call -> {
            JsonObject user = serviceCaller(call);
            if (user == null) return empty(401);
            JsonArray cart = call.json().getAsJsonObject().getAsJsonArray("cart");
            int cost = 0;
            for (int i = 0; i < cart.size(); i++) {
                JsonObject entry = cart.get(i).getAsJsonObject();
                JsonObject type = type(entry.get("subscription").getAsString());
                if (type == null || !type.get("isActive").getAsBoolean() || backend.car(entry.get("car").getAsString()) == null)
                    return text(400, "bad cart entry " + entry);
                cost += type.get("cost").getAsInt();
            }
            if (cart.size() == 0) return text(400, "empty cart");
            JsonObject order = new JsonObject();
            order.add("_id", newPayment(user, cart, cost).get("_id"));
            return json(order);
        });
        server.on("GET", "/subscriptions/orders", call -> {
            JsonObject user = serviceCaller(call);
            if (user == null) return empty(401);
            JsonArray rows = new JsonArray();
            for (JsonObject payment : payments)
                if (payment.get("user").getAsString().equals(user.get("id").getAsString()) && payment.has("transaction")) {
                    JsonObject row = payment.deepCopy();
                    row.remove("user");
                    rows.add(row);
                }
            JsonObject answer = new JsonObject();
            answer.add("rows", rows);
            return json(answer);
        });
        server.on("GET", "/subscriptions/orders/([^/]+)/payment", call -> {
            JsonObject payment = payment(call.param(1));
            if (payment == null) return text(404, "no such order");
            return text(200, "<html><body><p>Order " + call.param(1) + ": " + payment.get("cost").getAsInt()
                    + " RUB, " + payment.get("state").getAsString() + "</p></body></html>");
        });
    }

    /** The billing service accepts the payment: its cars' periods are extended by their types' durations. */
    public void markPaid(String paymentId) {
        synchronized (backend) {
            JsonObject payment = settle(paymentId, "paid");
            JsonArray cart = payment.getAsJsonArray("cart");
            for (int i = 0; i < cart.size(); i++) {
                JsonObject entry = cart.get(i).getAsJsonObject();
                Date[] period = periods.get(entry.get("car").getAsString());
                long now = System.currentTimeMillis();
                Calendar end = Calendar.getInstance();
                end.setTimeInMillis(period == null ? now : Math.max(now, period[1].getTime()));
                end.add(Calendar.YEAR, type(entry.get("subscription").getAsString()).get("duration").getAsInt());
                periods.put(entry.get("car").getAsString(), new Date[]{new Date(now), end.getTime()});
            }
        }
    }

    /** The billing service rejects the payment. */
    public void markRejected(String paymentId) {
        synchronized (backend) {
            settle(paymentId, "rejected");
        }
    }

    /** The payment made last. */
    public JsonObject lastPayment() {
        synchronized (backend) {
            return payments.get(payments.size() - 1);
        }
    }

    private JsonObject settle(String paymentId, String state) {
        JsonObject payment = payment(paymentId);
        payment.addProperty("state", state);
        JsonObject transaction = new JsonObject();
        transaction.addProperty("type", "card");
        transaction.addProperty("completedAt", format(new Date(), false));
        payment.add("transaction", transaction);
        return payment;
    }

    private void addType(int years, int cost, boolean active) {
        JsonObject type = new JsonObject();
        type.addProperty("_id", String.valueOf(types.size() + 1));
        type.addProperty("isActive", active);
        type.addProperty("name", "Base " + years);
        type.addProperty("description", "Remote control, diagnostics, tracking and geozones");
        type.addProperty("subscriptionType", "base");
        type.addProperty("duration", years);
        type.addProperty("cost", cost);
        types.add(type);
    }

    private JsonObject type(String id) {
        for (JsonObject type : types)
            if (type.get("_id").getAsString().equals(id)) return type;
        return null;
    }

    private JsonObject payment(String id) {
        for (JsonObject payment : payments)
            if (payment.get("_id").getAsString().equals(id)) return payment;
        return null;
    }

    private static JsonArray cart(String car, String subscription) {
        JsonObject entry = new JsonObject();
        entry.addProperty("car", car);
        entry.addProperty("subscription", subscription);
        JsonArray cart = new JsonArray();
        cart.add(entry);
        return cart;
    }

    private JsonObject newPayment(JsonObject user, JsonArray cart, int cost) {
        JsonObject payment = new JsonObject();
        payment.addProperty("_id", backend.newId());
        payment.add("user", user.get("id"));
        payment.add("cart", cart);
        payment.addProperty("cost", cost);
        payment.addProperty("state", "new");
        payments.add(payment);
        return payment;
    }

    private JsonObject issueTokens(JsonObject user) {
        JsonObject answer = new JsonObject();
        String token = UUID.randomUUID().toString(), refresh = UUID.randomUUID().toString();
        tokens.put(token, user);
        refreshTokens.put(refresh, user);
        answer.addProperty("token", token);
        answer.addProperty("refreshToken", refresh);
        return answer;
    }

    private JsonObject serviceCaller(StandInServer.Call call) {
        String header = call.header("Authorization");
        return header != null && header.startsWith("Bearer ") ? tokens.get(header.substring(7)) : null;
    }

    /** The servers' date form; the main API's in GMT, the service's in the local zone. */
    private static String format(Date date, boolean gmt) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH);
        if (gmt) format.setTimeZone(TimeZone.getTimeZone("GMT"));
        return format.format(date);
    }
}
