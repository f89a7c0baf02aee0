// Stand-in for the Mapbox SDK UiSettings: keeps the logo and attribution switches.
package com.mapbox.mapboxsdk.maps;

public final class UiSettings {
    private boolean logoEnabled = true;
    private boolean attributionEnabled = true;

    public void setLogoEnabled(boolean enabled) { logoEnabled = enabled; }

    public void setAttributionEnabled(boolean enabled) { attributionEnabled = enabled; }
}
