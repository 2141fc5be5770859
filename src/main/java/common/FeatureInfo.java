/*
 * Parcelable value that names a feature and its version, written with safe-parcel ids 1 for name,
 * 2 for oldVersion and 3 for version. version defaults to -1, and getVersion falls back to
 * oldVersion when version is -1. The two-argument constructor sets oldVersion to -1. equals,
 * hashCode and toString all go through getName and getVersion. So ("a", 7, -1L) and ("a", 7L) are
 * equal: the first falls back to oldVersion 7 and the second stores version 7.
 */
package common;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.Objects;

import annotation.Keep2;
import annotation.Nullable;
import safeparcel.ParcelSpec;
import safeparcel.ParcelWriter;
import sdk.SdkApi;

@SdkApi
@ParcelSpec.Type(creator = "FeatureCreator")
public class FeatureInfo extends safeparcel.BaseParcelable {
    @Keep2
    public static final Parcelable.Creator<FeatureInfo> CREATOR = new DismissConfig();

    @ParcelSpec.Field(defaultValue = "-1", id = 3, getter = "getVersion")
    public final long version;
    @Deprecated
    @ParcelSpec.Field(id = 2, getter = "getOldVersion")
    public final int oldVersion;
    @ParcelSpec.Field(getter = "getName", id = 1)
    public final String name;

    @ParcelSpec.Constructor
    public FeatureInfo(@ParcelSpec.Param(id = 1) @Keep2 String name, @ParcelSpec.Param(id = 2) int oldVersion, @ParcelSpec.Param(id = 3) long version) {
        this.name = name;
        this.oldVersion = oldVersion;
        this.version = version;
    }

    @SdkApi
    public FeatureInfo(@Keep2 String name, long version) {
        this.name = name;
        this.version = version;
        this.oldVersion = -1;
    }

    @SdkApi
    @Keep2
    public String getName() {
        return this.name;
    }

    @SdkApi
    public long getVersion() {
        return this.version == -1 ? this.oldVersion : this.version;
    }

    @Override
    public final boolean equals(@Nullable Object obj) {
        if (obj instanceof FeatureInfo) {
            FeatureInfo that = (FeatureInfo) obj;
            // The names match when both are equal or both are null, and then the effective
            // versions must match.
            return (this.getName() != null && this.getName().equals(that.getName()) || this.getName() == null && that.getName() == null) && this.getVersion() == that.getVersion();
        }
        return false;
    }

    @Override
    public final int hashCode() {
        return Objects.hashCode(this.getName(), this.getVersion());
    }

    @Override
    @Keep2
    public final String toString() {
        Objects.ToStringHelper helper = Objects.toStringHelper(this);
        helper.add("name", this.getName());
        helper.add("version", this.getVersion());
        return helper.toString();
    }

    @Override
    public final void writeToParcel(@Keep2 Parcel parcel, int i) {
        // The returned position is passed to finishObject to close the object.
        int valid = ParcelWriter.beginObject(parcel);
        ParcelWriter.writeString(parcel, 1, this.getName(), false);
        ParcelWriter.writeInt(parcel, 2, this.oldVersion);
        // Field 3 takes the effective version, not the raw field. A parcel from ("a", 7, -1L)
        // therefore carries 7 in both field 2 and field 3.
        ParcelWriter.writeLong(parcel, 3, this.getVersion());
        ParcelWriter.finishObject(parcel, valid);
    }
}
