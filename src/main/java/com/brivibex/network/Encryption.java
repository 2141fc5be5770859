/*
 * Encrypts outgoing request strings and decrypts response strings with AES whenever
 * WebService.HttpConstants reports crypto as enabled, and passes them through unchanged otherwise.
 * The two check methods read the shared crypto key and call encryptText or decryptText, which
 * convert between UTF-8 text and Base64 text and derive a 16-byte key with getKeyBytes. The
 * private encrypt and decrypt use AES in CBC mode with PKCS5 padding, or GCM with no padding when
 * isGcmEnable() is true. Both flags are read on every call, so a change applies from the next
 * request on.
 */
package com.brivibex.network;

import com.brivibex.network.webservice.WebService;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Base64;

public class Encryption {

    /**
     * Charset for request text, decrypted bytes, the Base64 input in decryptText and the password
     * bytes in getKeyBytes.
     */
    private static final String characterEncoding = "UTF-8";
    private static final String CBC_ModeCipherTransformation = "AES/CBC/PKCS5Padding";
    /**
     * GCM appends a 16-byte authentication tag instead of padding, so its ciphertext is the
     * plaintext length plus 16.
     */
    private static final String GCM_ModeCipherTransformation = "AES/GCM/NoPadding";
    private static final String aesEncryptionAlgorithm = "AES";
    /**
     * Tag size in bytes; GCMParameterSpec takes bits, hence the multiplication by 8 where it is
     * used.
     */
    public static final int GCM_TAG_LENGTH = 16;

    /**
     * Returns the input unchanged when crypto is off; otherwise the decrypted text, or null after
     * printing the stack trace if a listed checked exception is thrown, so callers must handle
     * null.
     */
    public static String checkAndDecryptResponse(String jsonResponse){
        if(WebService.HttpConstants.INSTANCE.isCrypto()) {
            // Despite its name, response holds the crypto key, not response data.
            String response = WebService.HttpConstants.INSTANCE.getCryptoKey();
            try {
                jsonResponse = decryptText(response, jsonResponse);
            } catch (InvalidKeyException | NoSuchAlgorithmException | NoSuchPaddingException | InvalidAlgorithmParameterException | IllegalBlockSizeException | BadPaddingException | UnsupportedEncodingException e) {
                e.printStackTrace();
                jsonResponse = null;
            }

        }
        return jsonResponse;
    }

    /**
     * Mirrors checkAndDecryptResponse: pass-through when crypto is off, Base64 ciphertext when on,
     * and null when encryption throws a listed exception.
     */
    public static String checkAndEncryptRequest(String jsonRequest){
        if(WebService.HttpConstants.INSTANCE.isCrypto()) {
            String key = WebService.HttpConstants.INSTANCE.getCryptoKey();
            try {
                jsonRequest = encryptText(key, jsonRequest);
            } catch (InvalidKeyException | NoSuchAlgorithmException | NoSuchPaddingException | InvalidAlgorithmParameterException | IllegalBlockSizeException | BadPaddingException | UnsupportedEncodingException e) {
                e.printStackTrace();
                jsonRequest = null;
            }
        }
        return jsonRequest;
    }

    /**
     * Starts with a CBC cipher and an IvParameterSpec and swaps both for GCM when the flag is set,
     * so initCBC serves as the CBC IV or the GCM nonce; getKeyBytes always supplies the 16 bytes
     * CBC requires.
     */
    private static byte[] decrypt(byte[] cipherText, byte[] aesKey, byte[] initCBC) throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException {
        Cipher dcipher = Cipher.getInstance(CBC_ModeCipherTransformation);
        SecretKey key = new SecretKeySpec(aesKey, aesEncryptionAlgorithm);
        AlgorithmParameterSpec iv = new IvParameterSpec(initCBC);
        if (WebService.HttpConstants.INSTANCE.isGcmEnable()) {
            dcipher = Cipher.getInstance(GCM_ModeCipherTransformation);
            iv = new GCMParameterSpec(GCM_TAG_LENGTH * 8, initCBC);  // 128 bits auth tag length
        }
        dcipher.init(Cipher.DECRYPT_MODE, key, iv);

        // Bad padding in CBC or a failed tag check in GCM is thrown here as BadPaddingException,
        // of which AEADBadTagException is a subclass.
        return dcipher.doFinal(cipherText);
    }

    public static String decryptText(String password, String encryptedString) throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException, InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException {
        byte[] cipher_text = Base64.decodeBase64(encryptedString.getBytes(characterEncoding));
        byte[] key = getKeyBytes(password);
        byte[] aesKey = key;
        byte[] cbcKey = key;
        byte[] decrypted = decrypt(cipher_text, aesKey, cbcKey);
        return new String(decrypted, characterEncoding);
    }

    /**
     * Chooses the mode exactly as decrypt does; both ends must agree on isGcmEnable, or decryption
     * fails in doFinal.
     */
    private static byte[] encrypt(byte[] plainText, byte[] aesKey, byte[] initCBC) throws
            NoSuchAlgorithmException,
            NoSuchPaddingException,
            InvalidKeyException,
            InvalidAlgorithmParameterException,
            IllegalBlockSizeException,
            BadPaddingException {
        Cipher cipher = Cipher.getInstance(CBC_ModeCipherTransformation);
        SecretKey key = new SecretKeySpec(aesKey, aesEncryptionAlgorithm);
        AlgorithmParameterSpec iv = new IvParameterSpec(initCBC);
        if (WebService.HttpConstants.INSTANCE.isGcmEnable()) {
            cipher = Cipher.getInstance(GCM_ModeCipherTransformation);
            iv = new GCMParameterSpec(GCM_TAG_LENGTH * 8, initCBC);  // 128 bits auth tag length

        }
        cipher.init(Cipher.ENCRYPT_MODE, key, iv);
        return cipher.doFinal(plainText);
    }

    /**
     * Example: a 50-byte UTF-8 request becomes 64 bytes under CBC, padded to the next 16-byte
     * block, or 66 bytes under GCM with its tag, and either size encodes to 88 Base64 characters.
     */
    public static String encryptText(String password, String plainTextString) throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException, InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException {
        byte[] plainText = plainTextString.getBytes(characterEncoding);
        byte[] key = getKeyBytes(password);
        byte[] aesKey = key;
        byte[] cbcKey = key;
        byte[] cipher_text = encrypt(plainText, aesKey, cbcKey);
        cipher_text = Base64.encodeBase64(cipher_text);
        // Base64 output is ASCII, so decoding it with the default charset gives the same
        // characters.
        String encrypted = new String(cipher_text);
        return encrypted;
    }

    // Key is the UTF-8 bytes of the password, truncated or zero-padded to 16 bytes
    private static byte[] getKeyBytes(String passwordBase) throws UnsupportedEncodingException {
        byte[] keyBytes = new byte[16];
        byte[] parameterKeyBytes = passwordBase.getBytes(characterEncoding);
        // Example: a 10-byte password fills bytes 0 to 9 and leaves the last 6 as zero; a 20-byte
        // one keeps only its first 16, which can split a multi-byte UTF-8 character.
        System.arraycopy(parameterKeyBytes, 0, keyBytes, 0, Math.min(parameterKeyBytes.length, keyBytes.length));
        return keyBytes;
    }


    public static void main(String[] args) throws InvalidKeyException, UnsupportedEncodingException, NoSuchAlgorithmException, NoSuchPaddingException, InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException {

        Encryption encryption = new Encryption();
        String key = WebService.HttpConstants.INSTANCE.getCryptoKey();
        String data = "{\"request\":{\"data\":{},\"app_version\":\"1.0.0\"}}";

        String encryptedRequest = encryptText(key, data);
        String decryptedData = decryptText(key, "y2+POjOkkk8hc2vYZtqC+YSwPr48v6FH1Kgu1SMCf6W8AO6JAhRqUzcOSpC3mZm+");

    }
}
