/*
 * Stand-in for the servers the app talks to, which can't be had here: its own backend (the main
 * API, identity and sign-in, audit and driving style, insurance, user and vehicle documents,
 * subscriptions) and the outside services it calls (address suggestions, the insurer's API, the
 * KBM lookup). One OkHttp MockWebServer on this machine (the port that src/main/res/values/
 * servers.xml names) answers the endpoints that the jobs call from in-memory state that the
 * requests change. The start command and the tests start it before the app.
 *
 * Each area of the API registers its routes in its own class beside this one.
 */
package server;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.UnaryOperator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

public final class StandInServer extends Dispatcher {

    public static final int PORT = 18080;
    public static final Gson GSON = new Gson();

    /** One request as a route sees it. */
    public static final class Call {
        public final RecordedRequest request;
        public final Matcher path;
        public final String body;

        Call(RecordedRequest request, Matcher path) {
            this.request = request;
            this.path = path;
            this.body = request.getBody().clone().readUtf8();
        }

        /** A group of the route's path pattern. */
        public String param(int group) {
            return path.group(group);
        }

        public String query(String name) {
            HttpUrl url = request.getRequestUrl();
            return url == null ? null : url.queryParameter(name);
        }

        public JsonElement json() {
            return JsonParser.parseString(body);
        }

        public <T> T json(Class<T> type) {
            return GSON.fromJson(body, type);
        }

        /** Fields of a form-encoded body. */
        public Map<String, String> form() {
            Map<String, String> fields = new LinkedHashMap<>();
            HttpUrl parsed = HttpUrl.parse("http://localhost/?" + body);
            if (parsed != null)
                for (String name : parsed.queryParameterNames()) fields.put(name, parsed.queryParameter(name));
            return fields;
        }

        public String header(String name) {
            return request.getHeader(name);
        }
    }

    public interface Route {
        MockResponse answer(Call call) throws Exception;
    }

    private static final class Entry {
        final String method;
        final Pattern path;
        final Route route;

        Entry(String method, Pattern path, Route route) {
            this.method = method;
            this.path = path;
            this.route = route;
        }
    }

    /** A server beside the HTTP one that starts and stops with it (InsuranceRoutes' SMTP server). */
    public interface Service {
        void start();

        void stop();
    }

    private final List<Entry> routes = new ArrayList<>();
    public final List<Service> services = new ArrayList<>();
    private final MockWebServer web = new MockWebServer();
    /** Every request the server received, in order. */
    public final List<RecordedRequest> received = new CopyOnWriteArrayList<>();
    /** The state that the routes of all areas share. */
    public final Backend backend = new Backend();
    /** The routes classes that keep state of their own, by class, for the tests' own calls. */
    public final Map<Class<?>, Object> areas = new HashMap<>();

    public StandInServer() {
        // Each area of the API adds its routes here, one line each.
        new AuthRoutes(this);
        new CarRoutes(this);
        new CommandRoutes(this);
        new HistoryRoutes(this);
        new DiagnosticsRoutes(this);
        new AlertRoutes(this);
        new ProfileRoutes(this);
        new SubscriptionRoutes(this);
        new InsuranceRoutes(this);
        new DealerRoutes(this);
    }

    public <T> T area(Class<T> type) {
        return type.cast(areas.get(type));
    }

    /** Answers METHOD requests whose path (without the query) matches the regular expression. */
    public void on(String method, String pathRegex, Route route) {
        routes.add(new Entry(method, Pattern.compile(pathRegex), route));
    }

    public StandInServer start() throws IOException {
        web.setDispatcher(this);
        web.start(PORT);
        for (Service service : services) service.start();
        return this;
    }

    public void stop() throws IOException {
        for (Service service : services) service.stop();
        web.shutdown();
    }

    /** The last request received on a path that matches the regular expression, or null. */
    public RecordedRequest last(String method, String pathRegex) {
        Pattern pattern = Pattern.compile(pathRegex);
        for (int i = received.size() - 1; i >= 0; i--) {
            RecordedRequest request = received.get(i);
            if (request.getMethod().equals(method) && pattern.matcher(pathOf(request)).matches()) return request;
        }
        return null;
    }

    /** What the network does to each answer: a test may delay it or cut the connection. */
    public volatile UnaryOperator<MockResponse> network = UnaryOperator.identity();

    @Override
    public MockResponse dispatch(RecordedRequest request) {
        // Recorded once answered, so that a request seen in received has changed the state.
        MockResponse response = network.apply(answer(request));
        received.add(request);
        return response;
    }

    private MockResponse answer(RecordedRequest request) {
        String path = pathOf(request);
        for (Entry entry : routes) {
            Matcher matcher = entry.path.matcher(path);
            if (entry.method.equals(request.getMethod()) && matcher.matches()) {
                try {
                    synchronized (backend) {
                        return entry.route.answer(new Call(request, matcher));
                    }
                } catch (Exception e) {
                    return text(500, String.valueOf(e));
                }
            }
        }
        return text(404, "no route for " + request.getMethod() + " " + path);
    }

    private static String pathOf(RecordedRequest request) {
        HttpUrl url = request.getRequestUrl();
        return url == null ? request.getPath() : url.encodedPath();
    }

    public static MockResponse json(Object body) {
        return json(200, body);
    }

    public static MockResponse json(int code, Object body) {
        String text = body instanceof JsonElement || !(body instanceof String) ? GSON.toJson(body) : (String) body;
        return new MockResponse().setResponseCode(code).setHeader("Content-Type", "application/json").setBody(text);
    }

    public static MockResponse text(int code, String body) {
        return new MockResponse().setResponseCode(code).setBody(body);
    }

    public static MockResponse empty(int code) {
        return new MockResponse().setResponseCode(code);
    }
}
