/*
 * Implements SettingsStorage on one private SharedPreferences file named SETTINGS, which the
 * constructor opens once and every method shares. Writes go through an editor: boolean, string and
 * removal writes use apply, which saves asynchronously, while saveInt uses commit, which writes
 * synchronously on the calling thread. Key checks, string saves and string reads also write debug
 * lines through DebugLog.
 */
package app.database;

import android.content.Context;
import android.content.SharedPreferences;

import app.squadron.util.DebugLog;

import java.util.Set;

public class SharedPrefsStorage implements SettingsStorage{

    public final SharedPreferences prefs;

    public SharedPrefsStorage(Context context){
        prefs = context.getSharedPreferences("SETTINGS", Context.MODE_PRIVATE);
    }

    @Override
    public Set<String> getAllKeys() {
        return prefs.getAll().keySet();
    }

    @Override
    public boolean hasKey(String key) {
        DebugLog.logDebug(new StringBuilder("CHECK DATA: ").append(key).append(" ").append(prefs.contains(key)).toString(), SharedPrefsStorage.class);
        return prefs.contains(key);
    }

    @Override
    public void saveBoolean(Boolean value, String key) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }



    @Override
    public Boolean getBoolean(String key, Boolean defaultValue) {
        return prefs.getBoolean(key, defaultValue);
    }

    @Override
    public void saveString(String value, String key) {
        DebugLog.logDebug(new StringBuilder("SAVE DATA: ").append(key).append(" ").append(value).toString(), SharedPrefsStorage.class);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        editor.apply();
    }

    @Override
    public String getString(String key) {
        // An absent key returns null rather than an empty string.
        if (prefs.contains(key)) {
            DebugLog.logDebug(new StringBuilder("GET DATA: ").append(prefs.getString(key, "null")).toString(), SharedPrefsStorage.class);
            return prefs.getString(key, null);
        } else
            DebugLog.logDebug(new StringBuilder("NO DATA: ").append(key).toString(), SharedPrefsStorage.class);
        return null;
    }

    @Override
    public void removeKey(String key) {
        // An editor is opened only when the key exists, so removing an absent key writes nothing.
        if (prefs.contains(key)) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.remove(key);
            editor.apply();
        }
    }

    @Override
    public void saveInt(Integer value, String key) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(key, value);
        editor.commit();
    }
}
