// Stand-in for androidx.biometric.BiometricPrompt (AndroidX Biometric, not served here). The
// prompt is the device's: authenticate() only records the request as pending. The device side
// (a run or a test) answers the pending prompt with succeedPending() or failPending(), which
// are not in the library; the answer reaches the callback through the
// prompt's executor, a success carrying the request's CryptoObject.
package androidx.biometric;

import androidx.fragment.app.FragmentActivity;

import java.util.concurrent.Executor;

import javax.crypto.Cipher;

public class BiometricPrompt {
    private static BiometricPrompt sPending;

    private final Executor mExecutor;
    private final AuthenticationCallback mCallback;
    private CryptoObject mCrypto;

    public BiometricPrompt(FragmentActivity activity, Executor executor, AuthenticationCallback callback) {
        mExecutor = executor;
        mCallback = callback;
    }

    public void authenticate(PromptInfo info, CryptoObject crypto) {
        mCrypto = crypto;
        sPending = this;
    }

    /** Device side: the user's biometric is accepted; the prompt closes. */
    public static void succeedPending() {
        BiometricPrompt prompt = takePending();
        AuthenticationResult result = new AuthenticationResult(prompt.mCrypto);
        prompt.mExecutor.execute(() -> prompt.mCallback.onAuthenticationSucceeded(result));
    }

    /** Device side: a biometric is rejected; the prompt stays open. */
    public static void failPending() {
        BiometricPrompt prompt = sPending;
        if (prompt == null) throw new IllegalStateException("No biometric prompt is pending");
        prompt.mExecutor.execute(prompt.mCallback::onAuthenticationFailed);
    }

    private static BiometricPrompt takePending() {
        BiometricPrompt prompt = sPending;
        if (prompt == null) throw new IllegalStateException("No biometric prompt is pending");
        sPending = null;
        return prompt;
    }

    /**
     * Nothing in this stub ever calls onAuthenticationError, whereas the library reports
     * cancellation and negative-button presses through it.
     */
    public abstract static class AuthenticationCallback {
        public void onAuthenticationError(int errorCode, CharSequence errString) {
        }

        public void onAuthenticationSucceeded(AuthenticationResult result) {
        }

        public void onAuthenticationFailed() {
        }
    }

    public static class AuthenticationResult {
        private final CryptoObject mCryptoObject;

        AuthenticationResult(CryptoObject cryptoObject) {
            mCryptoObject = cryptoObject;
        }

        public CryptoObject getCryptoObject() {
            return mCryptoObject;
        }
    }

    public static class CryptoObject {
        private final Cipher mCipher;

        public CryptoObject(Cipher cipher) {
            mCipher = cipher;
        }

        public Cipher getCipher() {
            return mCipher;
        }
    }

    public static class PromptInfo {
        public static class Builder {
            public Builder setTitle(CharSequence title) {
                return this;
            }

            public Builder setNegativeButtonText(CharSequence negativeButtonText) {
                return this;
            }

            /**
             * Title and negative button text are neither kept nor checked, unlike the library,
             * whose build() throws IllegalArgumentException when either is missing.
             */
            public PromptInfo build() {
                return new PromptInfo();
            }
        }
    }
}
