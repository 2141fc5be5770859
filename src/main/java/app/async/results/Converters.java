/*
 * Static converters from Firebase Auth objects to the plugin's generated message types. A
 * FirebaseUser becomes a Record holding only its uid and email, and an AuthResult becomes a
 * Payload wrapping that Record. Each enrolled MultiFactorInfo becomes a ProviderInfo, and toMap
 * turns a Record back into a two-key map for the event streams.
 */
package app.async.results;

import androidx.annotation.NonNull;

import app.async.results.AsyncResults.Payload;
import app.async.results.AsyncResults.ProviderInfo;
import app.async.results.AsyncResults.Record;

import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.MultiFactorInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Turns the auth library's objects into the plugin's messages. */
public final class Converters {
  /**
   * No instances; every member is static.
   */
  private Converters() {}

  /** A user record as a plain map, for the event streams. */
  @NonNull
  public static Map<String, Object> toMap(@NonNull Record record) {
    // Only "uid" and "email" are carried. An email the Record lacks is stored as a null value
    // under its key, not left out.
    Map<String, Object> map = new HashMap<>();
    map.put("uid", record.getUid());
    map.put("email", record.getEmail());
    return map;
  }

  @NonNull
  public static Record toUserInfo(@NonNull FirebaseUser user) {
    // Any other user fields are dropped here.
    return new Record.Builder().setUid(user.getUid()).setEmail(user.getEmail()).build();
  }

  @NonNull
  public static List<ProviderInfo> toProviderInfos(@NonNull List<MultiFactorInfo> factors) {
    // Keeps the order of the enrolled factors; an empty list gives an empty list.
    List<ProviderInfo> infos = new ArrayList<>();
    for (MultiFactorInfo factor : factors) {
      infos.add(
          new ProviderInfo.Builder()
              .setUid(factor.getUid())
              .setDisplayName(factor.getDisplayName())
              .setFactorId(factor.getFactorId())
              .setEnrollmentTimestamp(factor.getEnrollmentTimestamp())
              .build());
    }
    // Each ProviderInfo copies the factor's uid, display name, factor id and enrollment timestamp.
    return infos;
  }

  @NonNull
  public static Payload toAuthResultPayload(@NonNull AuthResult result) {
    return new Payload.Builder().setUser(toUserInfo(result.getUser())).build();
  }
}
