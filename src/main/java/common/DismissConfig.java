/*
 * Rebuilds a FeatureInfo from a SafeParcel-encoded parcel. It walks field headers up to the
 * object's end, keeps fields 1 to 3, and skips any other field, so unknown fields do not break
 * reading.
 */
package common;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

/**
 * Reads a {@link FeatureInfo} back from the fields that its writeToParcel writes.
 */
public final class DismissConfig implements Parcelable.Creator<FeatureInfo> {
    @Override
    public FeatureInfo createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.validateObjectHeader(parcel);
        String name = null;
        int oldVersion = 0;
        // Field 3 defaults to -1, the "unset" value of FeatureInfo.
        long version = -1L;
        // Fields may arrive in any order. A field that is absent keeps its starting value: null
        // name, 0, and -1.
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            switch (SafeParcelReader.getFieldId(header)) {
                case 1:
                    name = SafeParcelReader.createString(parcel, header);
                    break;
                case 2:
                    oldVersion = SafeParcelReader.readInt(parcel, header);
                    break;
                case 3:
                    version = SafeParcelReader.readLong(parcel, header);
                    break;
                default:
                    SafeParcelReader.skipUnknownField(parcel, header);
                    break;
            }
        }
        // Throws when reading did not stop exactly at the end given by the header, so a malformed
        // parcel yields no object.
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new FeatureInfo(name, oldVersion, version);
    }

    @Override
    public FeatureInfo[] newArray(int size) {
        return new FeatureInfo[size];
    }
}
