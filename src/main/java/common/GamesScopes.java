/*
 * Holds one constant OAuth scope string for games first-party access.
 */
package common;

import annotation.Keep2;
import sdk.SdkApi;

@com.google.android.gms.common.internal.ShowFirstParty
@SdkApi
public class GamesScopes {
    @SdkApi
    @Keep2
    public static final String scope = "https://www.googleapis.com/auth/games.firstparty";
}
