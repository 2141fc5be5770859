/*
 * Rebuilds CertInfo objects from a safe-parcel encoded Parcel. createFromParcel reads the object
 * header to find where the object ends, then reads field headers in a loop and dispatches on each
 * field id until that end. ensureAtEnd then checks that the loop stopped exactly at that end.
 * Fields missing from the parcel keep their defaults of null or false.
 */
package common;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

public final class CertInfoCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        // The returned value is the end position of this object, which bounds the loop below.
        int valid = safeparcel.ParcelReader.validateHeader(parcel);
        boolean cache = false;
        String cert = null;
        IBinder iBinder = null;
        boolean device = false;
        while (parcel.dataPosition() < valid) {
            int param = safeparcel.ParcelReader.readHeader(parcel);
            switch (safeparcel.ParcelReader.getFieldId(param)) {
                case 1:
                    cert = safeparcel.ParcelReader.readString(parcel, param);
                    break;
                case 2:
                    iBinder = safeparcel.ParcelReader.readBinder(parcel, param);
                    break;
                case 3:
                    cache = safeparcel.ParcelReader.readBoolean(parcel, param);
                    break;
                case 4:
                    device = safeparcel.ParcelReader.readBoolean(parcel, param);
                    break;
                default:
                    // Skipping unknown ids lets a parcel with extra fields still parse.
                    safeparcel.ParcelReader.skipField(parcel, param);
                    break;
            }
        }
        safeparcel.ParcelReader.ensureAtEnd(parcel, valid);
        // The constructor order is string, binder, then field 3 and field 4.
        return new CertInfo(cert, iBinder, cache, device);
    }

    @Override
    public final Object[] newArray(int size) {
        return new CertInfo[size];
    }
}
