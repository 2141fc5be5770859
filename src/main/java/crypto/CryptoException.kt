package crypto

/**
 * An encryption or decryption failed.
 */
open class CryptoException(message: String) : Exception(message)

class EncryptionException(message: String) : CryptoException(message)
