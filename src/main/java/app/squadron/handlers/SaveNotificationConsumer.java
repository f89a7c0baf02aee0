/*
 * Shared single-instance RxJava consumer for a save-notification-alert response. It casts the
 * value, so any other type throws a ClassCastException, then reads ScreenGeozone.DEFAULT_VALUE
 * into a local and changes nothing else.
 */
package app.squadron.handlers;

import app.squadron.Network.response.SaveNotificationAlertResponse;
import app.squadron.ui.ScreenGeozone;

import io.reactivex.rxjava3.functions.Consumer;

public final class SaveNotificationConsumer implements Consumer {
    public static final SaveNotificationConsumer INSTANCE = new SaveNotificationConsumer();

    @Override
    public final void accept(Object obj) {
        SaveNotificationAlertResponse saveNotificationAlertResponse = (SaveNotificationAlertResponse) obj;
        int defaultStatus = ScreenGeozone.DEFAULT_VALUE;
    }
}
