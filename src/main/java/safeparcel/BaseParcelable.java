package safeparcel;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;

/**
 * Base of the objects that ParcelWriter writes; describeContents is 0.
 */
public abstract class BaseParcelable extends AbstractSafeParcelable {
}
