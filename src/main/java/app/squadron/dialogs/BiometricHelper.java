/*
 * Keeps a secret string under biometric protection and reads it back. authenticate starts
 * enrollment: it keeps the key as pendingKey and shows the prompt with a fresh keystore cipher. On
 * success, the inner callback encrypts the key and saves the IV and cipher text to settings.
 * authenticateWithSavedKey starts unlock: it opens a cipher from the saved IV, and on success the
 * stored cipher text is decrypted and passed to onDecrypted. The inner callback tells the two
 * flows apart only by whether pendingKey is set. A key that can no longer be recovered, or a
 * failed decrypt, wipes the saved data through clearSavedKeys.
 */
package app.squadron.dialogs;

import android.app.Application;
import android.util.Base64;

import androidx.annotation.NonNull;
import androidx.biometric.BiometricManager;
import androidx.biometric.BiometricPrompt;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import app.crypto.EncryptedData;
import app.crypto.KeyCipher;
import app.crypto.KeystoreCipher;
import app.database.SettingsManager;
import app.database.SharedPrefsStorage;
import app.squadron.App;
import app.squadron.isuzu.R;

import java.security.UnrecoverableKeyException;
import java.util.concurrent.Executor;

import javax.crypto.Cipher;

public class BiometricHelper {
    /**
     * Secret waiting to be encrypted. A non-null value marks an enrollment prompt, and it is
     * cleared only after a successful encryption, so after an error the next result is still
     * handled as enrollment.
     */
    public String pendingKey;
    public final String keyAlias;
    public BiometricPrompt prompt;
    public BiometricPrompt.PromptInfo promptInfo;
    public byte[] cipherText;
    public BiometricCallback callback;
    public KeyCipher cipherHelper;
    /**
     * True only when both the saved cipher text and the IV were non-empty at construction;
     * clearSavedKeys sets it to false.
     */
    public Boolean hasSavedKey;
    public SettingsManager storage;
    public Application app;
    public Boolean available;
    public byte[] iv;
    public FragmentActivity activity;
    public BiometricManager biometricManager;

    /**
     * The helper reports through the first five methods; by default they pass on to the
     * sign-in screen's names (onSuccess, onError, onCancel, onPinReceived) and the set-up
     * screen's (onSuccess with the PIN, onFailure, onInput, onReset), so each screen overrides
     * the ones it follows.
     */
    public interface BiometricCallback {
        /**
         * Both success forms fire, the no-argument one first, so a screen may override either.
         */
        default void onKeyEncrypted(String key) { onSuccess(); onSuccess(key); }
        default void onAuthError() { onError(); onFailure(); }
        default void onAuthFallback() { onCancel(); }
        default void onDecrypted(String secret) { onPinReceived(secret); onInput(secret); }
        default void onKeyInvalidated() { onReset(); }
        default void onSuccess() {}
        default void onSuccess(String pin) {}
        default void onError() {}
        default void onFailure() {}
        default void onCancel() {}
        default void onPinReceived(String pin) {}
        default void onDigit(String digit) {}
        default void onInput(String pin) {}
        default void onReset() {}
    }

    public BiometricHelper(Application app, FragmentActivity activity, BiometricCallback callback) {
        super();
        this.app = app;
        this.activity = activity;
        this.biometricManager = BiometricManager.from(app);
        this.callback = callback;
        this.cipherHelper = new KeystoreCipher();
        this.storage = new SettingsManager(new SharedPrefsStorage(App.getAppContext()));
        this.available = BiometricHelper.isBiometricAvailable();
        this.keyAlias = "auth_s_key";
        // The length checks below treat an empty array as no saved key.
        this.cipherText = this.storage.getDecodedBytes("FINGERPRINT_AUTH_CIPHER_TEXT");
        this.iv = this.storage.getDecodedBytes("FINGERPRINT_AUTH_IV");
        boolean hasKeys = this.cipherText.length > 0 && this.iv.length > 0;
        this.hasSavedKey = Boolean.valueOf(hasKeys);
        // The prompt and its info are built only when biometrics can be used, so on other devices
        // they stay null and authenticateWithSavedKey returns before touching them.
        if (this.available != false) {
            // Results arrive on the main thread through the app's main executor.
            Executor executor = ContextCompat.getMainExecutor(app);
            this.prompt = new BiometricPrompt(activity, executor, new BiometricAuthCallback(this));
            this.promptInfo = new BiometricPrompt.PromptInfo.Builder()
                    .setTitle(app.getString(R.string.biometric_auth_title))
                    .setNegativeButtonText(app.getString(R.string.button_cancel))
                    .build();
        }
    }

    /**
     * Starts unlock with the saved key: the cipher is set up from the stored IV so that the
     * prompt's success result can decrypt cipherText. It does nothing when biometrics are
     * unavailable or no IV is stored.
     */
    public void authenticateWithSavedKey() {
        if (this.available == false || this.iv.length == 0) return;
        try {
            BiometricPrompt.CryptoObject cryptoObject = new BiometricPrompt.CryptoObject(
                    this.cipherHelper.initCipher(this.keyAlias, this.iv));
            this.prompt.authenticate(this.promptInfo, cryptoObject);
        } catch (UnrecoverableKeyException e) {
            this.clearSavedKeys();
            this.callback.onKeyInvalidated();
        }
    }

    /**
     * Forgets the saved key in memory and in settings, including the asked flag that authenticate
     * sets, so none of the three settings this class writes remain.
     */
    public void clearSavedKeys() {
        this.hasSavedKey = false;
        this.cipherText = new byte[0];
        this.iv = new byte[0];
        this.storage.storage.removeKey("FINGERPRINT_AUTH_CIPHER_TEXT");
        this.storage.storage.removeKey("FINGERPRINT_AUTH_IV");
        this.storage.storage.removeKey("FINGERPRINT_AUTH_ASKED");
    }

    /**
     * Starts enrollment for key: it marks the user as asked, holds the key until the prompt
     * succeeds, and shows the prompt with a cipher from createCipher on the shared alias. It needs
     * biometrics to be available, since prompt is built only then.
     */
    public void authenticate(String key) {
        this.storage.setFlag(true, "FINGERPRINT_AUTH_ASKED");
        this.pendingKey = key;
        BiometricPrompt.CryptoObject cryptoObject = new BiometricPrompt.CryptoObject(
                this.cipherHelper.createCipher(this.keyAlias));
        this.prompt.authenticate(this.promptInfo, cryptoObject);
    }

    /** Lets go of the screen, its prompt and its callback. */
    public void destroy() {
        this.callback = null;
        this.prompt = null;
        this.promptInfo = null;
        this.app = null;
        this.activity = null;
        this.biometricManager = null;
    }

    /**
     * Any canAuthenticate status other than BIOMETRIC_SUCCESS, such as no hardware or nothing
     * enrolled, counts as unavailable.
     */
    public static boolean isBiometricAvailable() {
        BiometricManager manager = BiometricManager.from(App.getAppContext());
        return manager.canAuthenticate() == BiometricManager.BIOMETRIC_SUCCESS;
    }

    // --- inner callback ---

    private static class BiometricAuthCallback extends BiometricPrompt.AuthenticationCallback {
        /**
         * Holds the helper so that each result reads its current pendingKey, cipher data and
         * callback.
         */
        private final BiometricHelper helper;

        BiometricAuthCallback(BiometricHelper helper) {
            this.helper = helper;
        }

        @Override
        public void onAuthenticationError(int errorCode, @NonNull CharSequence errString) {
            super.onAuthenticationError(errorCode, errString);
            if (this.helper.pendingKey != null) {
                this.helper.callback.onAuthError();
            } else {
                this.helper.callback.onAuthFallback();
            }
        }

        @Override
        public void onAuthenticationFailed() {
            super.onAuthenticationFailed();
            if (this.helper.pendingKey != null) {
                this.helper.callback.onAuthError();
            } else {
                this.helper.callback.onAuthFallback();
            }
        }

        @Override
        public void onAuthenticationSucceeded(@NonNull BiometricPrompt.AuthenticationResult result) {
            super.onAuthenticationSucceeded(result);
            BiometricPrompt.CryptoObject crypto = result.getCryptoObject();
            // Without a crypto object there is no cipher to encrypt or decrypt with, so the result
            // is dropped and no callback fires.
            if (crypto == null) return;
            Cipher cipher = crypto.getCipher();
            if (this.helper.pendingKey != null) {
                // Enrollment: the authenticated cipher encrypts pendingKey. The IV is saved before
                // the cipher text, both Base64-encoded, and the fields are updated as well, so an
                // unlock in the same session can use them.
                EncryptedData encrypted = this.helper.cipherHelper.loadSecret(
                        this.helper.pendingKey, cipher);
                this.helper.iv = encrypted.getInitializationVector();
                this.helper.storage.storage.saveString(
                        Base64.encodeToString(this.helper.iv, Base64.DEFAULT),
                        "FINGERPRINT_AUTH_IV");
                this.helper.cipherText = encrypted.getCiphertext();
                this.helper.storage.storage.saveString(
                        Base64.encodeToString(this.helper.cipherText, Base64.DEFAULT),
                        "FINGERPRINT_AUTH_CIPHER_TEXT");
                // The key is handed to the callback first and only then cleared, which switches
                // later results to the decrypt branch.
                this.helper.callback.onKeyEncrypted(this.helper.pendingKey);
                this.helper.pendingKey = null;
            } else {
                // Unlock: the saved cipher text is decrypted with the cipher that was initialised
                // from the saved IV.
                String decrypted = this.helper.cipherHelper.decrypt(
                        this.helper.cipherText, crypto.getCipher());
                // A null result is treated like a lost key: the saved data is wiped and
                // onKeyInvalidated fires instead of onDecrypted.
                if (decrypted == null) {
                    this.helper.clearSavedKeys();
                    this.helper.callback.onKeyInvalidated();
                } else {
                    this.helper.callback.onDecrypted(decrypted);
                }
            }
        }
    }
}
