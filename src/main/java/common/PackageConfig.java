/*
 * Holds a package name and two flags, built by ConfigBuilder. toPackageInfo turns it into a
 * PackageCertQuery.
 */
package common;

import android.content.Context;
import android.os.IBinder;

import com.google.android.gms.dynamic.ObjectWrapper;

public final class PackageConfig {
    public final String name;
    public final boolean allowTestKeys;
    public final boolean googleOrPlatformOnly;

    // Only the name and the test-key and platform-only flags are kept; the other flags are ignored.
    public PackageConfig(String name, boolean allowTestKeys, boolean unusedFlag, boolean otherUnusedFlag, boolean googleOrPlatformOnly, boolean lastUnusedFlag, byte[] marker) {
        this.name = name;
        this.allowTestKeys = allowTestKeys;
        this.googleOrPlatformOnly = googleOrPlatformOnly;
    }

    public final boolean isGoogleOrPlatformOnly() {
        return this.googleOrPlatformOnly;
    }

    public final PackageCertQuery toPackageInfo(Context context) {
        // ObjectWrapper wraps the Context as an IBinder for the query, and the other query
        // arguments are fixed values.
        return new PackageCertQuery(this.name, this.allowTestKeys, false, (IBinder) ObjectWrapper.wrap(context), false, true, false);
    }
}
