package cipher

import android.util.Base64
import java.security.KeyFactory
import java.security.SecureRandom
import java.security.spec.X509EncodedKeySpec
import javax.crypto.Cipher
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * The outcome of an encryption or decryption: the Base64 cipher text or the plain text.
 */
class CipherResult(val status: ResultStatus, val value: String?)

/**
 * Encrypts and decrypts text. AES-256-GCM output is Base64 of a random 12-byte IV followed by the
 * cipher text and tag; RSA encrypts with an X.509 public key and gives Base64.
 */
object CipherHelper {

    private const val IV_LENGTH = 12

    private const val TAG_LENGTH_BITS = 128

    @JvmStatic
    fun encrypt(algorithm: CipherAlgorithm, encryptionKey: ByteArray, textToEncrypt: String): CipherResult =
        try {
            val bytes = when (algorithm) {
                CipherAlgorithm.RSA -> Cipher.getInstance("RSA/ECB/PKCS1Padding").run {
                    init(Cipher.ENCRYPT_MODE, KeyFactory.getInstance("RSA").generatePublic(X509EncodedKeySpec(encryptionKey)))
                    doFinal(textToEncrypt.toByteArray(Charsets.UTF_8))
                }
                CipherAlgorithm.AES_256_GCM -> {
                    val iv = ByteArray(IV_LENGTH).also { SecureRandom().nextBytes(it) }
                    val cipher = Cipher.getInstance("AES/GCM/NoPadding")
                    cipher.init(Cipher.ENCRYPT_MODE, SecretKeySpec(encryptionKey, "AES"), GCMParameterSpec(TAG_LENGTH_BITS, iv))
                    iv + cipher.doFinal(textToEncrypt.toByteArray(Charsets.UTF_8))
                }
            }
            CipherResult(ResultStatus.SUCCESS, Base64.encodeToString(bytes, Base64.NO_WRAP))
        } catch (t: Throwable) {
            CipherResult(ResultStatus.FAILURE, null)
        }

    /**
     * Decrypts AES-256-GCM text made by [encrypt]; a wrong key or altered text fails.
     */
    @JvmStatic
    fun decrypt(algorithm: CipherAlgorithm, encryptionKey: ByteArray, textToDecrypt: String): CipherResult =
        try {
            require(algorithm == CipherAlgorithm.AES_256_GCM) { "Only AES-256-GCM text can be decrypted" }
            val bytes = Base64.decode(textToDecrypt, Base64.NO_WRAP)
            val cipher = Cipher.getInstance("AES/GCM/NoPadding")
            cipher.init(
                Cipher.DECRYPT_MODE,
                SecretKeySpec(encryptionKey, "AES"),
                GCMParameterSpec(TAG_LENGTH_BITS, bytes, 0, IV_LENGTH)
            )
            CipherResult(
                ResultStatus.SUCCESS,
                String(cipher.doFinal(bytes, IV_LENGTH, bytes.size - IV_LENGTH), Charsets.UTF_8)
            )
        } catch (t: Throwable) {
            CipherResult(ResultStatus.FAILURE, null)
        }
}
