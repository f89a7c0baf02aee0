/*
 * Manages one shared SignalR telemetry connection through static state. initTelemetryHub reads the
 * hub "url" and "name" from a JSON body and builds the connection, adding a token provider when an
 * access token is stored. It registers a close callback and a "Send" handler, then hands the
 * connection to TelemetryConnectTask, which starts it off the main thread and, once connected,
 * sends "GetTelemetry" with the stored name. handleMessage filters incoming messages by message_id
 * and posts each accepted one to the main thread as a CarDataEvent. stopTelemetry stops the
 * connection and clears monitorEnabled.
 */
package app.squadron.Network;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import app.squadron.App;
import app.squadron.util.DebugLog;
import app.squadron.api.AccessTokenSupplier;
import app.squadron.api.CarDataEvent;
import app.squadron.api.DataPostRunnable;
import app.squadron.api.UiUtils;
import app.database.SettingsManager;
import app.database.SettingsStorage;
import app.database.SharedPrefsStorage;

import com.microsoft.signalr.HttpHubConnectionBuilder;
import com.microsoft.signalr.HubConnection;
import com.microsoft.signalr.HubConnectionBuilder;
import com.microsoft.signalr.HubConnectionState;

import org.json.JSONObject;

import io.reactivex.internal.operators.single.SingleFromCallable;

public class SignalRManager {
    /**
     * The single connection shared by all static methods; initTelemetryHub replaces it whenever
     * its state is anything other than CONNECTED.
     */
    private static HubConnection hubConnection;
    /**
     * Set from the "name" field before the connection starts, and read by TelemetryConnectTask
     * when it sends "GetTelemetry".
     */
    private static String telemetryID;
    /**
     * Starts at -1, so the first message with any id of 0 or more is accepted.
     */
    private static int currentMessageID = -1;
    /**
     * Cleared by stopTelemetry whenever it stops an existing connection.
     */
    public static boolean monitorEnabled;

    /**
     * Does nothing while App.demoMode is set or a connection is already up. Without the second
     * check a new connection would be built on each call. Any JSON parse failure, or a missing
     * "url" or "name", returns quietly without connecting.
     */
    public static void initTelemetryHub(String body) {
        if(!App.demoMode) {
            if (hubConnection == null || hubConnection.getConnectionState() != HubConnectionState.CONNECTED) {
                if (body != null) {
                    DebugLog.logDebug(body, SignalRManager.class);
                    JSONObject jsonBody;
                    String url = null;
                    try {
                        jsonBody = new JSONObject(body);
                        url = jsonBody.getString("url");
                        SignalRManager.telemetryID = jsonBody.getString("name");
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }
                    if (url != null) {
                        SettingsStorage storage = new SharedPrefsStorage(App.getAppContext());
                        SettingsManager settings = new SettingsManager(storage);
                        // Only the presence of the key decides whether a token provider is
                        // attached; without it the hub is contacted with no token.
                        boolean hasAuthToken = storage.hasKey("ACCESS_TOKEN");
                        HttpHubConnectionBuilder builder = HubConnectionBuilder.create(url);
                        if (hasAuthToken) {
                            AccessTokenSupplier accessTokenSupplier = new AccessTokenSupplier(settings);
                            // SingleFromCallable defers the supplier call until the connection
                            // subscribes, so the token is read when it is requested rather than at
                            // build time.
                            builder = builder.withAccessTokenProvider(new SingleFromCallable<>(accessTokenSupplier));
                        }
                        SignalRManager.hubConnection = builder.build();
                        SignalRManager.hubConnection.onClosed(UiUtils.closeCallback);
                        // Each "Send" invocation carries one String argument, which goes straight
                        // to handleMessage.
                        SignalRManager.hubConnection.on("Send", v -> SignalRManager.handleMessage(v), String.class);
                        // Starting the connection blocks until it completes, so it runs in an
                        // AsyncTask rather than on the calling thread.
                        new TelemetryConnectTask().execute(hubConnection);
                    } else {
                        DebugLog.logDebug("Telemetry init ERROR!", SignalRManager.class);
                    }
                } else {
                    DebugLog.logDebug("Telemetry init ERROR!", SignalRManager.class);
                }
            } else {
                DebugLog.logDebug("Telemetry init ERROR!", SignalRManager.class);
            }
        }
    }

    public static class TelemetryConnectTask extends AsyncTask<HubConnection, Void, Void>{
        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public Void doInBackground(HubConnection... params) {
            DebugLog.logDebug("HubConnectionTask doInBackground", SignalRManager.class);
            try{
                HubConnection hubConnection = params[0];

                // The observer turns the asynchronous start into a blocking wait on this
                // background thread; blockingGet rethrows a failed start, which lands in the catch
                // below.
                io.reactivex.internal.observers.BlockingMultiObserver waiter = new io.reactivex.internal.observers.BlockingMultiObserver();
                hubConnection.start().subscribe(waiter);
                // block until the connection attempt has finished
                waiter.blockingGet();
                // The state is checked again before sending, so "GetTelemetry" is only sent on a
                // live connection.
                if(hubConnection.getConnectionState() == HubConnectionState.CONNECTED) {
                    hubConnection.send("GetTelemetry", telemetryID);
                }
            } catch (Exception ex) {
                // A failed start or send stops the connection and clears monitorEnabled through
                // stopTelemetry.
                stopTelemetry();
            }
            return null;
        }

    }

    public static void handleMessage(String body) {
        DebugLog.logDebug("SignalR Message: " + body, SignalRManager.class);
        if (body == null) {
            DebugLog.logDebug("NULL SignalR Message", SignalRManager.class);
            return;
        }
        try {
            JSONObject jsonBody = new JSONObject(body);
            // Messages without a message_id are dropped silently.
            if (!jsonBody.isNull("message_id")) {
                int newMessageID = jsonBody.getInt("message_id");
                DebugLog.logDebug("newMessageID: " + newMessageID, SignalRManager.class);
                DebugLog.logDebug("currentMessageID: " + currentMessageID, SignalRManager.class);
                // accept newer messages, or a sequence that restarted far below the current one
                if (newMessageID > currentMessageID || (currentMessageID - newMessageID) > 30) {
                    currentMessageID = newMessageID;
                    CarDataEvent event = new CarDataEvent(1);
                    // The whole raw JSON body is passed on under "DATA", not just selected fields.
                    event.values.put("DATA", body);
                    // The handler callback is not on the main thread, so the event is posted to
                    // the main looper for the UI side.
                    new Handler(Looper.getMainLooper()).post(new DataPostRunnable(event));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stops only an existing connection, and only while App.demoMode is false. In that case
     * monitorEnabled is also cleared. The connection reference is kept.
     */
    public static void stopTelemetry() {
        if(!App.demoMode) {
            if(hubConnection != null) {
                hubConnection.stop();
                monitorEnabled = false;
            }
        }
    }
}
