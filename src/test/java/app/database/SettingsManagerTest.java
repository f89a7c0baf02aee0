/*
 * Checks that SettingsManager over SharedPrefsStorage keeps values in the app's shared preferences
 * file named SETTINGS, so separate managers see each other's writes, and that absent keys give
 * defaults.
 */
package app.database;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingsManagerTest {

    @Test
    public void valuesAreSharedThroughTheSettingsFile() {
        SettingsManager first = new SettingsManager(new SharedPrefsStorage(RuntimeEnvironment.getApplication()));
        SettingsManager second = new SettingsManager(new SharedPrefsStorage(RuntimeEnvironment.getApplication()));
        first.setFlag(true, "BOARDING_HAS_SHOWN");
        // The IV is stored as Base64 text, which getDecodedBytes turns back into the original
        // bytes.
        first.storage.saveString(Base64.encodeToString(new byte[]{1, 2, 3}, Base64.DEFAULT), "FINGERPRINT_AUTH_IV");
        assertTrue(second.hasKey("BOARDING_HAS_SHOWN"));
        assertTrue(second.getFlag("BOARDING_HAS_SHOWN", false));
        assertArrayEquals(new byte[]{1, 2, 3}, second.getDecodedBytes("FINGERPRINT_AUTH_IV"));
        // A removal through one storage is seen by the other, since both use the same file.
        second.storage.removeKey("FINGERPRINT_AUTH_IV");
        assertNull(first.storage.getString("FINGERPRINT_AUTH_IV"));
    }

    @Test
    public void absentKeysGiveDefaultsAndEmptyBytes() {
        SettingsManager settings = new SettingsManager(new SharedPrefsStorage(RuntimeEnvironment.getApplication()));
        assertFalse(settings.hasKey("PIN"));
        assertFalse(settings.getFlag("PIN", false));
        // An absent key decodes to an empty array, not null.
        assertEquals(0, settings.getDecodedBytes("FINGERPRINT_AUTH_CIPHER_TEXT").length);
        settings.storage.saveInt(4, "COUNT");
        // Reads the file directly, with mode 0 being MODE_PRIVATE, to show that saveInt writes
        // into the same SETTINGS file.
        assertEquals(4, RuntimeEnvironment.getApplication().getSharedPreferences("SETTINGS", 0).getInt("COUNT", 0));
    }
}
