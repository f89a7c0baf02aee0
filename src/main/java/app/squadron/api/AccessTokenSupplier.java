/*
 * Reads the ACCESS_TOKEN key from the settings' storage on every call, so a token saved later is
 * picked up. ApiClient's token client calls it once for each request.
 */
package app.squadron.api;

import app.database.SettingsManager;

import java.util.concurrent.Callable;

/**
 * Supplies the access token that sign-in stored in settings, or null without one.
 */
public class AccessTokenSupplier implements Callable<String> {
    public final SettingsManager settings;

    public AccessTokenSupplier(SettingsManager settings) {
        this.settings = settings;
    }

    @Override
    public String call() {
        return settings.storage.getString("ACCESS_TOKEN");
    }
}
