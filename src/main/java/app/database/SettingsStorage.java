/*
 * Declares the key-value operations a settings backend provides: boolean, string and int writes,
 * boolean and string reads, and key listing, lookup and removal. Every setter takes the value
 * before the key.
 */
package app.database;

import java.util.Set;

public interface SettingsStorage {

    Set<String> getAllKeys();

    boolean hasKey(String key);

    void saveBoolean(Boolean value, String key);

    @SuppressWarnings("SameParameterValue")
    Boolean getBoolean(String key, Boolean defaultValue);

    void saveString(String value, String key);

    String getString(String key);

    void removeKey(String key);

    @SuppressWarnings("SameParameterValue")
    void saveInt(Integer value, String key);
}
