/*
 * Holds the final name, test-key switch, binder and four flags of one package certificate query.
 * The constructor only stores its arguments.
 */
package common;

import android.os.IBinder;

/**
 * The certificate query that {@link PackageConfig#toPackageInfo} builds for a package.
 */
public final class PackageCertQuery {
    public final String name;
    public final boolean allowTestKeys;
    public final boolean firstFlag;
    public final IBinder context;
    public final boolean secondFlag;
    public final boolean thirdFlag;
    public final boolean fourthFlag;

    /**
     * Arguments are positional. The booleans on either side of the binder share a type, so callers
     * must keep this exact order.
     */
    public PackageCertQuery(String name, boolean allowTestKeys, boolean firstFlag, IBinder context, boolean secondFlag, boolean thirdFlag, boolean fourthFlag) {
        this.name = name;
        this.allowTestKeys = allowTestKeys;
        this.firstFlag = firstFlag;
        this.context = context;
        this.secondFlag = secondFlag;
        this.thirdFlag = thirdFlag;
        this.fourthFlag = fourthFlag;
    }
}
