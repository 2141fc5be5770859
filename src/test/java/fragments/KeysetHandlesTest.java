/*
 * Checks that KeysetHandles.fromSerialized accepts a serialized Tink keyset with only public keys.
 * It also checks that a keyset with private key material, or bytes that do not parse, is rejected
 * with its own exception message. The keysets come from a freshly generated ECDSA P-256 key.
 */
package fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.google.crypto.tink.CleartextKeysetHandle;
import com.google.crypto.tink.KeyTemplates;
import com.google.crypto.tink.KeysetHandle;
import com.google.crypto.tink.signature.SignatureConfig;

import java.security.GeneralSecurityException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import keyset.KeysetHandles;

@RunWith(RobolectricTestRunner.class)
public class KeysetHandlesTest {

    @Test
    public void acceptsPublicKeysetsOnly() throws GeneralSecurityException {
        // The signature key managers are registered before KeyTemplates.get and generateNew are
        // used with an ECDSA template.
        SignatureConfig.register();
        KeysetHandle privateHandle = KeysetHandle.generateNew(KeyTemplates.get("ECDSA_P256"));
        byte[] publicKeyset = CleartextKeysetHandle.getKeyset(privateHandle.getPublicKeysetHandle()).toByteArray();
        // One generated key gives a public keyset holding a single key.
        assertEquals(1, KeysetHandles.fromSerialized(publicKeyset).size());

        byte[] privateKeyset = CleartextKeysetHandle.getKeyset(privateHandle).toByteArray();
        expectFailure(privateKeyset, "keyset contains secret key material");
        expectFailure(new byte[] {1, 2, 3}, "invalid keyset");
    }

    private static void expectFailure(byte[] serialized, String message) {
        try {
            KeysetHandles.fromSerialized(serialized);
            // fail() throws an AssertionError, which the catch below does not handle, so a call
            // that returns normally fails the test.
            fail();
        } catch (GeneralSecurityException e) {
            assertEquals(message, e.getMessage());
        }
    }
}
