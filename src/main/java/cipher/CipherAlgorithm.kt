package cipher

enum class CipherAlgorithm {
    /** RSA with PKCS#1 padding, for request bodies sent to the server. */
    RSA,

    /** AES-256 in GCM mode, for values stored on the device. */
    AES_256_GCM
}
