// Stand-in for the Mapbox Maps SDK for Android entry point: keeps the access token. Nothing is
// downloaded or drawn.
package com.mapbox.mapboxsdk;

import android.content.Context;

public final class Mapbox {
    private static Mapbox instance;
    private final String accessToken;

    private Mapbox(String accessToken) { this.accessToken = accessToken; }

    /**
     * The context is ignored, unlike the SDK, which keeps the application context.
     */
    public static synchronized Mapbox getInstance(Context context, String accessToken) {
        if (instance == null) instance = new Mapbox(accessToken);
        return instance;
    }
}
