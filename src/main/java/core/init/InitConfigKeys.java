/*
 * Holds one non-null string constant that names the initialisation configuration source key.
 */
package core.init;

import annotation.NonNull;

/** @suppress */
public final class InitConfigKeys {

  @NonNull
  public static final String configSourceKey = "initialisationConfigSource";
}
