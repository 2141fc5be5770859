/*
 * Builds two fixed allowlists once, when the class loads, one for each package name. Each list
 * gets a minimum version code, a primary certificate set and a secondary certificate set, all
 * taken from KnownCerts. The shared static cache map starts empty.
 */
package common;

import com.google.android.gms.internal.common.zzaj;

import java.util.HashMap;

import sdk.SdkApi;

@com.google.android.gms.common.internal.F_2
@SdkApi
public class CertificateAllowlists {
    public static final Allowlist googleConfig;
    public static final Allowlist vendingConfig;
    public static final HashMap cache = new HashMap();

    static {
        AllowlistBuilder builder;
        (builder = new AllowlistBuilder()).setPackageName("com.google.android.gms");
        builder.setMinimumVersion(204200000L);
        CertData primaryShared = KnownCerts.PRIMARY_SHARED;
        CertData primaryGms = KnownCerts.PRIMARY_GMS;
        CertData primaryGmsExtra = KnownCerts.PRIMARY_GMS_EXTRA;
        // The first package gets three primary certificates, and a second group of three becomes
        // its secondary set.
        builder.setPrimaryCerts(zzaj.zzm(primaryShared.getBytes(), primaryGms.getBytes(), primaryGmsExtra.getBytes()));
        byte[] secondaryBytes = KnownCerts.SECONDARY_SHARED.getBytes();
        builder.setSecondaryCerts(zzaj.zzm(secondaryBytes, KnownCerts.SECONDARY_SHARED_EXTRA.getBytes(), KnownCerts.SECONDARY_GMS.getBytes()));
        googleConfig = builder.build();
        (builder = new AllowlistBuilder()).setPackageName("com.android.vending");
        builder.setMinimumVersion(82240000L);
        // The second package gets only the shared primary certificate and two secondary ones.
        builder.setPrimaryCerts(zzaj.zzk(KnownCerts.PRIMARY_SHARED.getBytes()));
        secondaryBytes = KnownCerts.SECONDARY_SHARED.getBytes();
        builder.setSecondaryCerts(zzaj.zzl(secondaryBytes, KnownCerts.SECONDARY_SHARED_EXTRA.getBytes()));
        vendingConfig = builder.build();
    }
}
