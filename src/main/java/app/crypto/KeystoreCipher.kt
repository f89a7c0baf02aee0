/*
 * Encrypts and decrypts UTF-8 strings with AES-GCM under per-alias keys in the Android keystore.
 * Encryption takes createCipher then loadSecret, which returns the ciphertext with the cipher's
 * IV; decryption takes initCipher, which needs that IV, then decrypt. Both cipher factories get
 * the key through getOrCreateKey and, if the keystore reports it permanently invalidated, delete
 * the alias and retry once with a new key.
 */
package app.crypto

import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyPermanentlyInvalidatedException
import android.security.keystore.KeyProperties
import java.nio.charset.Charset
import java.security.KeyStore
import javax.crypto.AEADBadTagException
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey
import javax.crypto.spec.GCMParameterSpec

class KeystoreCipher : KeyCipher {

    override fun createCipher(keyName: String): Cipher {
        val cipher = Cipher.getInstance("AES/GCM/NoPadding")
        val secretKey = getOrCreateKey(keyName, false)

        try {
            // No IV is supplied, so the cipher generates a fresh one, which loadSecret later reads
            // from cipher.iv.
            cipher.init(Cipher.ENCRYPT_MODE, secretKey)
        } catch (ex: KeyPermanentlyInvalidatedException) {
            // the stored key can no longer be used: drop it and generate a new one
            try {
                val keyStore = KeyStore.getInstance("AndroidKeyStore")
                keyStore.deleteEntry(keyName)
            } catch (exception: Exception) {
                exception.printStackTrace()
            }

            // A second failure here is not caught and propagates to the caller.
            cipher.init(Cipher.ENCRYPT_MODE, getOrCreateKey(keyName, true))
        }

        return cipher
    }

    override fun initCipher(keyName: String, initializationVector: ByteArray): Cipher {
        val cipher = Cipher.getInstance("AES/GCM/NoPadding")
        val secretKey = getOrCreateKey(keyName, false)

        try {
            cipher.init(Cipher.DECRYPT_MODE, secretKey, GCMParameterSpec(128, initializationVector))
        } catch (ex: KeyPermanentlyInvalidatedException) {
            // the stored key can no longer be used: drop it and generate a new one
            try {
                val keyStore = KeyStore.getInstance("AndroidKeyStore")
                keyStore.deleteEntry(keyName)
            } catch (exception: Exception) {
                exception.printStackTrace()
            }

            // A regenerated key cannot authenticate data sealed under the deleted one, so decrypt
            // then returns null for that data.
            cipher.init(Cipher.DECRYPT_MODE, getOrCreateKey(keyName, true), GCMParameterSpec(128, initializationVector))
        }

        return cipher
    }

    override fun decrypt(ciphertext: ByteArray, cipher: Cipher): String? {
        return try {
            val decrypted = cipher.doFinal(ciphertext)
            String(decrypted, Charset.forName("UTF-8"))
        } catch (ex: AEADBadTagException) {
            // A failed tag check, from altered data, the wrong IV or a different key, yields null;
            // other failures still throw.
            null
        }
    }

    override fun loadSecret(plaintext: String, cipher: Cipher): EncryptedData {
        val ciphertext = cipher.doFinal(plaintext.toByteArray(Charset.forName("UTF-8")))

        return EncryptedData(ciphertext, cipher.iv)
    }

    fun getOrCreateKey(keyName: String, recreate: Boolean): SecretKey {
        if (!recreate) {
            val keyStore = KeyStore.getInstance("AndroidKeyStore")
            // The keystore must be loaded before any lookup; null means no load parameters.
            keyStore.load(null)
            val existingKey = keyStore.getKey(keyName, null)
            if (existingKey != null) return existingKey as SecretKey
        }

        // The key is bound to user authentication, so the keystore only allows its use after the
        // user has authenticated.
        val keyGenParameterSpec = KeyGenParameterSpec.Builder(keyName,
            KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT)
            .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
            .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
            .setUserAuthenticationRequired(true)
            .build()


        val keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore")
        keyGenerator.init(keyGenParameterSpec)
        return keyGenerator.generateKey()
    }
}
