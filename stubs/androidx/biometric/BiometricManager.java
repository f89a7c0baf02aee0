// Stand-in for androidx.biometric.BiometricManager (AndroidX Biometric, not served here): asks the
// platform android.hardware.biometrics.BiometricManager of the device (under Robolectric its
// shadow, which a test can set).
package androidx.biometric;

import android.content.Context;

public class BiometricManager {
    public static final int BIOMETRIC_SUCCESS = 0;

    private final Context mContext;

    private BiometricManager(Context context) {
        mContext = context;
    }

    public static BiometricManager from(Context context) {
        return new BiometricManager(context);
    }

    @SuppressWarnings("deprecation")
    public int canAuthenticate() {
        android.hardware.biometrics.BiometricManager manager =
                mContext.getSystemService(android.hardware.biometrics.BiometricManager.class);
        return manager == null ? 12 /* BIOMETRIC_ERROR_NO_HARDWARE */ : manager.canAuthenticate();
    }
}
