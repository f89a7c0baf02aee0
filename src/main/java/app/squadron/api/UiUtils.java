/*
 * Holds a static SignalR close callback. It logs the closing cause and clears the shared
 * SignalRManager.monitorEnabled flag, so other code sees live telemetry as off.
 */
package app.squadron.api;

import app.squadron.Network.SignalRManager;
import app.squadron.util.DebugLog;

import com.microsoft.signalr.OnClosedCallback;

/**
 * Callbacks of the telemetry hub.
 */
public class UiUtils {

    /** A closed hub connection ends live telemetry until it is started again. */
    public static final OnClosedCallback closeCallback = exception -> {
        DebugLog.logDebug("Telemetry hub closed: " + exception, UiUtils.class);
        SignalRManager.monitorEnabled = false;
    };
}
