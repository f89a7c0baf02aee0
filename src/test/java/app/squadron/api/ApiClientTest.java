/*
 * Checks which Retrofit clients built by ApiClient send the stored access token. A MockWebServer
 * listens on the port of the configured server URL. Each test queues canned responses, makes calls
 * through Probe or the mobile bank API, and then reads the recorded requests in the order they
 * were sent.
 */
package app.squadron.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import app.database.SettingsManager;
import app.database.SharedPrefsStorage;
import app.squadron.Network.response.MBVehicleInfoResponse;
import app.squadron.isuzu.R;

import io.reactivex.rxjava3.core.Single;

import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import retrofit2.Call;
import retrofit2.http.GET;

@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {

    /**
     * Two throwaway endpoints: one read as a raw String through a Call and one parsed to a map
     * through an RxJava Single, so both adapter styles are tried.
     */
    interface Probe {
        @GET("/car/commands/state")
        Call<String> text();

        @GET("/cars/states")
        Single<Map<String, String>> json();
    }

    private final MockWebServer server = new MockWebServer();

    @Before
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Only the port of the configured URL is taken, so the mock server listens where the
        // clients connect; start fails if that port is busy.
        server.start(HttpUrl.get(app.getString(R.string.server_0)).port());
        // The token is stored before any client is built; the header expected below is "Bearer "
        // plus this value.
        new SettingsManager(new SharedPrefsStorage(app)).storage.saveString("token-1", "ACCESS_TOKEN");
    }

    @After
    public void stop() throws Exception {
        server.shutdown();
    }

    @Test
    public void mainApiSendsTheStoredTokenAndSignInDoesNot() throws Exception {
        // One response per call below, served in queue order: "[]" for the text call, the state
        // object for the JSON call, an empty object for the last call.
        server.enqueue(new MockResponse().setBody("[]"));
        server.enqueue(new MockResponse().setBody("{\"state\":\"Completed\"}"));
        server.enqueue(new MockResponse().setBody("{}"));

        assertEquals("[]", ApiClient.getRetrofit(0).create(Probe.class).text().execute().body());
        RecordedRequest request = server.takeRequest();
        assertEquals("/car/commands/state", request.getPath());
        assertEquals("Bearer token-1", request.getHeader("Authorization"));

        Map<String, String> state = ApiClient.getRetrofit(5, true, true).create(Probe.class).json().blockingGet();
        assertEquals("Completed", state.get("state"));
        assertEquals("Bearer token-1", server.takeRequest().getHeader("Authorization"));

        // This two-argument form with false is the client that must send no Authorization header.
        ApiClient.getRetrofit(1, false).create(Probe.class).text().execute();
        assertNull(server.takeRequest().getHeader("Authorization"));
    }

    @Test
    public void documentsGoToTheirOwnServer() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"vehicleId\":\"v7\",\"vin\":\"X1\"}"));

        MBVehicleInfoResponse info = ApiClient.getMobileBankApi().getVehicleInfo("v7").blockingGet();

        assertEquals("X1", info.getVin());
        RecordedRequest request = server.takeRequest();
        assertEquals("/mobile-bank/vehicles/v7", request.getPath());
        assertEquals("Bearer token-1", request.getHeader("Authorization"));
    }
}
