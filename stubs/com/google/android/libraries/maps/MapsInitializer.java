// Stand-in for the Google Maps SDK MapsInitializer: there is nothing to load.
package com.google.android.libraries.maps;

import android.content.Context;

public final class MapsInitializer {
    private MapsInitializer() {}

    public static int initialize(Context context) { return 0; }
}
