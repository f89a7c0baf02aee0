/*
 * Alias-keyed cipher contract: build or initialise a Cipher, then use it to decrypt data or load a
 * secret.
 */
package app.crypto;

import java.security.UnrecoverableKeyException;

import javax.crypto.Cipher;

public interface KeyCipher {
    Cipher createCipher(String alias);

    Cipher initCipher(String alias, byte[] initializationVector) throws UnrecoverableKeyException;

    String decrypt(byte[] data, Cipher cipher);

    EncryptedData loadSecret(String publicKey, Cipher cipher);

}
