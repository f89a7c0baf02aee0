/*
 * Part of the stand-in server (see StandInServer): insurance. The insurer's API (/insurer/): e-OSAGO
 * calculations by a small seed of insurance companies, priced from the request, the policies made
 * from them with their status, documents and payment page; the
 * KBM lookup (/kbm/), from a seed of drivers the RSA knows; the main API's OSAGO and CASCO records
 * of a car (/api/v1/mobile/insurance/*); and an SMTP server on this machine (SMTP_PORT, which
 * servers.xml names) that keeps the mail it receives. Payment goes to a billing stand-in that
 * answers unpaid: only a test's own call of markPaid settles a policy.
 */
package server;

import static server.StandInServer.empty;
import static server.StandInServer.json;
import static server.StandInServer.text;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeUtility;

import okhttp3.mockwebserver.MockResponse;

import org.subethamail.smtp.auth.EasyAuthenticationHandlerFactory;
import org.subethamail.smtp.auth.LoginFailedException;
import org.subethamail.smtp.server.SMTPServer;

public final class InsuranceRoutes {

    public static final int SMTP_PORT = 18025;
    /** The companies that calculate e-OSAGO: id, name, base tariff (RUB). */
    private static final Object[][] COMPANIES = {{1, "Ренессанс Страхование", 4500}, {2, "Альфа", 4800}, {3, "Согласие", 5100}};
    /** KBM by class: M, then 0 to 13. A driver the RSA does not know is in class 3. */
    private static final double[] KBM = {3.92, 2.94, 1.76, 1.17, 1.0, 0.91, 0.83, 0.78, 0.74, 0.68, 0.63, 0.57, 0.52, 0.46, 0.42};

    private final Backend backend;
    /** Seed: the KBM class of each driver the RSA knows, by driving licence "series number". */
    public final Map<String, Integer> driverClasses = new HashMap<>();
    /** Calculations: id, company {id, name}, premium, vin, seq. */
    public final List<JsonObject> calculations = new ArrayList<>();
    /** Policies: id, number, calculationId, premium, vin, checkSegment, seq, paid (and accepted, by the test). */
    public final List<JsonObject> policies = new ArrayList<>();
    /** The insurer's personal accounts: password by e-mail. */
    public final Map<String, String> cabinets = new HashMap<>();
    /** OSAGO and CASCO records by "kind/vehicleId": number, startDate, endDate. */
    public final Map<String, JsonObject> records = new HashMap<>();
    /** The mail the SMTP server received: login, from, to, subject, text. */
    public final List<JsonObject> mails = new CopyOnWriteArrayList<>();
    private int seq;

    /** The routes of a server, for the test's own calls. */
    public static InsuranceRoutes of(StandInServer server) {
        return server.area(InsuranceRoutes.class);
    }

    public InsuranceRoutes(StandInServer server) {
        server.areas.put(InsuranceRoutes.class, this);
        backend = server.backend;
        driverClasses.put("7700 123456", 6);

        server.on("POST", "/insurer/calculate", call -> {
            Map<String, String> form = call.form();
            double power = number(form.get("car[power]"));
            String error = form.getOrDefault("codeKladr", "").isEmpty() ? "Не указан город использования"
                    : power <= 0 ? "Не указана мощность двигателя" : null;
            if (error != null) return failure(error);
            // ТБ × КМ (power) × КТ (territory) × КО (limited drivers) × КБМ (the worst driver's).
            double factor = (power <= 50 ? 0.6 : power <= 70 ? 1.0 : power <= 100 ? 1.1 : power <= 120 ? 1.2 : power <= 150 ? 1.4 : 1.6)
                    * (form.get("codeKladr").startsWith("77") ? 1.8 : form.get("codeKladr").startsWith("78") ? 1.64 : 1.3);
            if ("1".equals(form.get("limitDrivers"))) {
                double kbm = 0;
                for (int i = 0; form.containsKey("drivers[" + i + "][name]"); i++)
                    kbm = Math.max(kbm, kbm(form.get("drivers[" + i + "][license][series]") + " " + form.get("drivers[" + i + "][license][number]")));
                factor *= kbm == 0 ? 1 : kbm;
            } else factor *= 2.32;
            JsonArray data = new JsonArray();
            for (Object[] company : COMPANIES) {
                JsonObject calculation = new JsonObject();
                calculation.addProperty("id", "calc-" + backend.newId());
                JsonObject named = new JsonObject();
                named.addProperty("id", (Integer) company[0]);
                named.addProperty("name", (String) company[1]);
                calculation.add("company", named);
                data.add(calculation.deepCopy());
                calculation.addProperty("premium", String.format(java.util.Locale.ROOT, "%.2f", (Integer) company[2] * factor));
                calculation.addProperty("vin", form.getOrDefault("car[documents][vin]", ""));
                calculation.addProperty("seq", ++seq);
                calculations.add(calculation);
            }
            return answer(data);
        });
        server.on("GET", "/insurer/calculate/([^/]+)", call -> {
            JsonObject calculation = find(calculations, call.param(1));
            if (calculation == null) return refusal("Расчет не найден", new JsonPrimitive("Расчет не найден"));
            JsonObject result = new JsonObject();
            result.addProperty("Status", true);
            result.add("Premium", calculation.get("premium"));
            JsonObject data = new JsonObject();
            data.addProperty("companyId", calculation.getAsJsonObject("company").get("id").getAsString());
            data.add("company", calculation.getAsJsonObject("company").get("name"));
            data.addProperty("status", "ok");
            data.add("premium", calculation.get("premium"));
            data.add("response", result);
            return answer(data);
        });
        server.on("POST", "/insurer/create", call -> {
            Map<String, String> form = call.form();
            JsonObject calculation = find(calculations, form.get("calculationId"));
            if (calculation == null) return failure("Расчет не найден");
            String email = form.getOrDefault("cabinet[email]", ""), password = form.getOrDefault("cabinet[password]", "");
            if (cabinets.containsKey(email) && !cabinets.get(email).equals(password))
                return failure("Неверный пароль личного кабинета " + email);
            cabinets.put(email, password);
            JsonObject policy = new JsonObject();
            String id = backend.newId();
            policy.addProperty("id", "pol-" + id);
            policy.addProperty("number", "XXX " + (1_000_000_000L + Long.parseLong(id)));
            policy.add("calculationId", calculation.get("id"));
            policy.add("premium", calculation.get("premium"));
            policy.add("vin", calculation.get("vin"));
            policy.addProperty("checkSegment", "1".equals(form.get("CheckSegment")));
            policy.addProperty("seq", ++seq);
            policy.addProperty("paid", false);
            policies.add(policy);
            JsonObject data = new JsonObject();
            data.add("policyId", policy.get("id"));
            return answer(data);
        });
        // The RSA checks the car: an unknown VIN fails them.
        server.on("GET", "/insurer/policy/([^/]+)/status", call -> withPolicy(call, policy -> {
            // Only the VIN's form is checked here, not whether the RSA knows the car: any 17
            // characters of digits and Latin capitals other than I, O and Q pass, so
            // "XTA21099012345678" gives "ok" and a VIN typed in lower case or with 16 characters
            // gives the error, while the RSA itself answers from its register of vehicles.
            boolean known = policy.get("vin").getAsString().matches("[A-HJ-NPR-Z0-9]{17}");
            JsonObject result = new JsonObject();
            result.addProperty("Status", known ? "ok" : "error");
            result.addProperty("UserMessage", known ? "" : "Транспортное средство не найдено в РСА</br>Проверьте VIN");
            JsonObject data = new JsonObject();
            data.addProperty("Status", known ? "ok" : "error");
            data.add("return", result);
            return answer(data);
        }));
        // A policy checked for its segment has passed it; a calculation for the car made after it
        // sets the premium, and the policy is agreed.
        server.on("GET", "/insurer/policy/([^/]+)", call -> withPolicy(call, policy -> {
            boolean recalculated = false;
            for (JsonObject calculation : calculations)
                recalculated |= calculation.get("seq").getAsInt() > policy.get("seq").getAsInt()
                        && calculation.get("vin").equals(policy.get("vin"));
            JsonObject result = new JsonObject();
            result.add("Number", policy.get("number"));
            result.addProperty("Status", policy.get("checkSegment").getAsBoolean() && !recalculated ? "Сегментация пройдена" : "Согласован");
            JsonObject data = new JsonObject();
            data.addProperty("result", true);
            data.add("return", result);
            return answer(data);
        }));
        server.on("GET", "/insurer/policy/([^/]+)/pdf", call -> withPolicy(call, policy -> {
            JsonObject data = new JsonObject();
            data.addProperty("result", true);
            // The document this returns is a single page with one line of Helvetica text (number,
            // premium and paid or not paid), with every character outside printable ASCII shown as
            // "?", where the insurer sends the policy form itself.
            data.addProperty("return", Base64.getEncoder().encodeToString(pdf("OSAGO " + policy.get("number").getAsString()
                    + ", " + policy.get("premium").getAsString() + " RUB, " + (policy.get("paid").getAsBoolean() ? "paid" : "not paid"))));
            return answer(data);
        }));
        server.on("GET", "/insurer/policy/([^/]+)/payment", call -> withPolicy(call, policy -> {
            if (policy.get("paid").getAsBoolean()) return failure("Полис уже оплачен");
            JsonObject data = new JsonObject();
            data.addProperty("url", String.valueOf(call.request.getRequestUrl().resolve("/insurer/pay/" + policy.get("id").getAsString())));
            return answer(data);
        }));
        // The billing page: its form pays, and leads to the success page, once the test has said
        // the billing accepts the payment.
        server.on("GET", "/insurer/pay/([^/]+)", call -> withPolicy(call, policy -> text(200,
                "<html><body><form method=\"post\" action=\"/insurer/pay/" + policy.get("id").getAsString() + "\"><p>"
                        + policy.get("premium").getAsString() + " RUB</p><input type=\"submit\" value=\"Pay\"/></form></body></html>")));
        server.on("POST", "/insurer/pay/([^/]+)", call -> withPolicy(call, policy -> {
            policy.addProperty("paid", policy.has("accepted"));
            return empty(302).setHeader("Location", "/insurer/pay/" + policy.get("id").getAsString()
                    + (policy.has("accepted") ? "/payment_success" : "/payment_fail"));
        }));
        server.on("GET", "/insurer/pay/([^/]+)/(payment_success|payment_fail)", call -> text(200, "<html><body>" + call.param(2) + "</body></html>"));

        // The KBM lookup: of the driver by licence, whether the drivers are limited or not.
        server.on("GET", "/kbm/kbm", call -> {
            if (call.query("key") == null || call.query("key").isEmpty()) return empty(403);
            boolean limited = "FIZ_RESTRICTED".equals(call.query("type"));
            String series = call.query(limited ? "license_series" : "document_series");
            String number = call.query(limited ? "license_number" : "document_number");
            JsonObject answer = new JsonObject();
            boolean valid = series != null && series.matches("\\d{2}\\s?[0-9А-Я]{2}") && number != null && number.matches("\\d{6}");
            answer.addProperty("kbm_done", valid ? "1" : "0");
            answer.addProperty("kbm", valid ? String.valueOf(kbm(series + " " + number)) : "");
            return json(answer);
        });

        server.on("GET", "/api/v1/mobile/insurance/(osago|casco)/([^/]+)", call -> withCar(call, key -> {
            JsonObject record = records.get(key);
            return json(wrap(call.param(1), record != null ? record : new JsonObject()));
        }));
        server.on("POST", "/api/v1/mobile/insurance/(osago|casco)/([^/]+)", call -> withCar(call, key -> {
            JsonObject record = new JsonObject();
            for (String name : new String[]{"number", "startDate", "endDate"})
                record.add(name, call.json().getAsJsonObject().has(name) ? call.json().getAsJsonObject().get(name) : JsonNull.INSTANCE);
            records.put(key, record);
            return json(wrap(call.param(1), record));
        }));

        SMTPServer smtp = SMTPServer.port(SMTP_PORT)
                .authenticationHandlerFactory(new EasyAuthenticationHandlerFactory((login, password, context) -> {
                    if (login.isEmpty() || password.isEmpty()) throw new LoginFailedException();
                }))
                .messageHandler((context, from, to, data) -> {
                    JsonObject mail = new JsonObject();
                    mail.addProperty("login", String.valueOf(context.getAuthenticationHandler().map(h -> h.getIdentity()).orElse(null)));
                    mail.addProperty("from", from);
                    mail.addProperty("to", to);
                    try {
                        MimeMessage message = new MimeMessage(null, new ByteArrayInputStream(data));
                        mail.addProperty("subject", message.getSubject());
                        mail.addProperty("text", new String(MimeUtility.decode(message.getRawInputStream(),
                                message.getEncoding() == null ? "7bit" : message.getEncoding()).readAllBytes(), StandardCharsets.UTF_8));
                    } catch (Exception e) {
                        throw new RuntimeException(e);
                    }
                    mails.add(mail);
                })
                .build();
        server.services.add(new StandInServer.Service() {
            public void start() {
                smtp.start();
            }

            public void stop() {
                smtp.stop();
            }
        });
    }

    /** The billing service accepts the payment of the policy (made on its page from then on). */
    public void markPaid(String policyId) {
        synchronized (backend) {
            find(policies, policyId).addProperty("accepted", true);
        }
    }

    private double kbm(String licence) {
        return KBM[driverClasses.getOrDefault(licence, 3) + 1];
    }

    private interface PolicyRoute {
        MockResponse answer(JsonObject policy) throws Exception;
    }

    private MockResponse withPolicy(StandInServer.Call call, PolicyRoute route) throws Exception {
        JsonObject policy = find(policies, call.param(1));
        return policy == null ? text(404, "no such policy") : route.answer(policy);
    }

    private interface CarRoute {
        MockResponse answer(String key) throws Exception;
    }

    /** For the caller's car (the second path group), its record's key; 401 without a valid token. */
    private MockResponse withCar(StandInServer.Call call, CarRoute route) throws Exception {
        if (backend.caller(call) == null) return empty(401);
        if (backend.car(call.param(2)) == null) return text(404, "no such vehicle");
        return route.answer(call.param(1) + "/" + call.param(2));
    }

    private static JsonObject wrap(String kind, JsonObject record) {
        JsonObject answer = new JsonObject();
        answer.add(kind, record);
        return answer;
    }

    private static JsonObject find(List<JsonObject> items, String id) {
        for (JsonObject item : items)
            if (item.get("id").getAsString().equals(id)) return item;
        return null;
    }

    private static double number(String text) {
        try {
            return Double.parseDouble(text);
        } catch (Exception e) {
            return 0;
        }
    }

    /** The insurer's answer: result, data and message. */
    private static MockResponse answer(JsonElement data) {
        JsonObject answer = new JsonObject();
        answer.addProperty("result", true);
        answer.add("data", data);
        answer.addProperty("message", "");
        return json(answer);
    }

    /** A refusal: the data is empty (an array, as the insurer sends it) and the message says why. */
    private static MockResponse failure(String message) {
        return refusal(message, new JsonArray());
    }

    private static MockResponse refusal(String message, JsonElement data) {
        JsonObject answer = new JsonObject();
        answer.addProperty("result", false);
        answer.add("data", data);
        answer.addProperty("message", message);
        return json(answer);
    }

    /** A one-page PDF document that shows the text. */
    private static byte[] pdf(String text) {
        String content = "BT /F1 14 Tf 40 780 Td (" + text.replaceAll("[^\\x20-\\x7e]", "?").replaceAll("([()\\\\])", "\\\\$1") + ") Tj ET";
        String[] objects = {"<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
                "<< /Length " + content.length() + " >>\nstream\n" + content + "\nendstream",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"};
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        StringBuilder xref = new StringBuilder("xref\n0 6\n0000000000 65535 f \n");
        for (int i = 0; i < objects.length; i++) {
            xref.append(String.format("%010d 00000 n \n", pdf.length()));
            pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int start = pdf.length();
        pdf.append(xref).append("trailer\n<< /Size 6 /Root 1 0 R >>\nstartxref\n").append(start).append("\n%%EOF\n");
        return pdf.toString().getBytes(StandardCharsets.ISO_8859_1);
    }
}
