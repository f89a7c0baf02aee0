/*
 * Kotlin function object that casts its argument to a String action id and returns the screen's
 * deleteAlertActionCompletable for it, read from the screen's current apiService.
 */
package app.squadron.handlers;

import app.squadron.ui.ScreenGeozone;

import kotlin.jvm.functions.Function1;

public final class GeozoneQueryFunction implements Function1 {
    public final ScreenGeozone screen;

    public GeozoneQueryFunction(ScreenGeozone screenGeozone) {
        this.screen = screenGeozone;
    }

    @Override
    public final Object invoke(Object obj) {
        return this.screen.apiService.deleteAlertActionCompletable((String) obj);
    }
}
