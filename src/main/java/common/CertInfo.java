package common;

import android.os.IBinder;

/**
 * A certificate query as {@link CertInfoCreator} reads it: fields 1 to 4 of the parcel.
 */
public final class CertInfo {
    public final String cert;
    public final IBinder binder;
    public final boolean cache;
    public final boolean device;

    public CertInfo(String cert, IBinder binder, boolean cache, boolean device) {
        this.cert = cert;
        this.binder = binder;
        this.cache = cache;
        this.device = device;
    }
}
