/*
 * Wraps a caller-supplied SettingsStorage and passes flag reads and writes, key checks and Base64
 * byte reads straight through to it.
 */
package app.database;

import android.util.Base64;

import java.util.Arrays;
import java.util.List;

public class SettingsManager  {

    public final SettingsStorage storage;

    public static final List<String> SHOWN_KEYS = Arrays.asList("NEW_FEATURES_SHOWN_VERSION",
            "BOARDING_HAS_SHOWN",
            "POLLS_SHOWN_VERSION");

    public SettingsManager(SettingsStorage storage){
        this.storage = storage;
    }

    public Boolean getFlag(String key, Boolean def){
        return storage.getBoolean(key, def);
    }

    /**
     * Returns an empty array when no string is stored under the key; otherwise it decodes the
     * stored Base64 text with the default flags.
     */
    public byte [] getDecodedBytes(String key){
        if (storage.getString(key) == null)
            return new byte [0];
        else
            return Base64.decode(storage.getString(key), Base64.DEFAULT);
    }

    public boolean hasKey(String key){
        return storage.hasKey(key);
    }

    public void setFlag(Boolean flag, String key) {
        storage.saveBoolean(flag, key);
    }

}
