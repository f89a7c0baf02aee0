/*
 * Holds a ciphertext together with the initialization vector needed again to decrypt it.
 */
package app.crypto

data class EncryptedData(val ciphertext: ByteArray, val initializationVector: ByteArray)
