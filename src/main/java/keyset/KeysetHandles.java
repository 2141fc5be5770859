package keyset;

import com.google.crypto.tink.CleartextKeysetHandle;
import com.google.crypto.tink.KeysetHandle;
import com.google.crypto.tink.KeysetReader;
import com.google.crypto.tink.proto.KeyData;
import com.google.crypto.tink.proto.Keyset;
import com.google.crypto.tink.shaded.protobuf.ExtensionRegistryLite;
import com.google.crypto.tink.shaded.protobuf.InvalidProtocolBufferException;

import java.io.IOException;
import java.security.GeneralSecurityException;

/**
 * Utility class for {@link KeysetHandle}.
 *
 */
@Deprecated
public final class KeysetHandles {

  /**
   * Parses a serialized keyset that must not contain secret key material.
   *
   * @return a {@code KeysetHandle} for the parsed keyset
   */
  @Deprecated
  public static final KeysetHandle fromSerialized(final byte[] serialized)
      throws GeneralSecurityException {
    try {
      Keyset keyset =
          Keyset.parseFrom(serialized, ExtensionRegistryLite.getEmptyRegistry());
      // The check runs before a handle is built, so a keyset with any secret key never yields one;
      // an empty keyset passes.
      checkNoSecretKeys(keyset);
      return CleartextKeysetHandle.fromKeyset(keyset);
    } catch (InvalidProtocolBufferException e) {
      // The parse failure's cause and message are dropped, so callers only see "invalid keyset".
      throw new GeneralSecurityException("invalid keyset");
    }
  }

  /**
   * Same check as fromSerialized, but read failures reach the caller as IOException.
   */
  public static final KeysetHandle fromReader(KeysetReader reader)
      throws GeneralSecurityException, IOException {
    Keyset keyset = reader.read();
    checkNoSecretKeys(keyset);
    return CleartextKeysetHandle.fromKeyset(keyset);
  }

  /**
   * This method checks if any key in the keyset has secret key material (UNKNOWN_KEYMATERIAL,
   * SYMMETRIC, or ASYMMETRIC_PRIVATE). If it does it throws a GeneralSecurityException, otherwise
   * this method does nothing.
   */
  public static void checkNoSecretKeys(Keyset keyset)
      throws GeneralSecurityException {
    for (Keyset.Key key : keyset.getKeyList()) {
      // UNKNOWN_KEYMATERIAL counts as secret, so any other material type passes.
      if (key.getKeyData().getKeyMaterialType() == KeyData.KeyMaterialType.UNKNOWN_KEYMATERIAL
          || key.getKeyData().getKeyMaterialType() == KeyData.KeyMaterialType.SYMMETRIC
          || key.getKeyData().getKeyMaterialType() == KeyData.KeyMaterialType.ASYMMETRIC_PRIVATE) {
        throw new GeneralSecurityException("keyset contains secret key material");
      }
    }
  }
}
