/*
 * Unpacks transaction 1 into a StreetViewPanoramaOrientation and passes it to the subclass's
 * onStreetViewPanoramaLongClick.
 */
package maps.internal;

import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.internal.maps.zzb;
import com.google.android.gms.internal.maps.zzc;
import com.google.android.gms.maps.model.StreetViewPanoramaOrientation;

public abstract class StreetViewLongClickListenerStub extends zzb implements StreetViewLongClickListener {
   public StreetViewLongClickListenerStub() {
      super("com.google.android.gms.maps.internal.IOnStreetViewPanoramaLongClickListener");
   }

   @Override
   public final boolean zza(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
      // Only code 1 is handled; any other code returns false and leaves the reply untouched.
      if(code != 1) {
         return false;
      } else {
         // The orientation is rebuilt through its CREATOR, and the no-exception marker is written
         // only after the callback returns.
         this.onStreetViewPanoramaLongClick((StreetViewPanoramaOrientation) zzc.zza(data, StreetViewPanoramaOrientation.CREATOR));
         reply.writeNoException();
         return true;
      }
   }
}
