/*
 * Turns transaction 1 into a call to onStreetViewPanoramaReady, converting the received binder
 * into a StreetViewPanoramaDelegate before the subclass sees it.
 */
package maps.internal;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.internal.maps.zzb;

public abstract class StreetViewReadyCallbackStub extends zzb implements StreetViewReadyCallback {
   public StreetViewReadyCallbackStub() {
      super("com.google.android.gms.maps.internal.IOnStreetViewPanoramaReadyCallback");
   }

   @Override
   public final boolean zza(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
      // Only code 1 is handled; any other code returns false without writing a reply.
      if(code != 1) {
         return false;
      } else {
         IBinder binder = data.readStrongBinder();
         StreetViewPanoramaDelegate panorama;
         // A null binder yields a null delegate, so implementations of onStreetViewPanoramaReady
         // must accept null.
         if(binder == null) {
            panorama = null;
         } else {
            // If the binder's local interface is already a StreetViewPanoramaDelegate it is used
            // directly; otherwise each call goes through a StreetViewPanoramaProxy. The descriptor
            // string must match the one in that proxy.
            IInterface local = binder.queryLocalInterface("com.google.android.gms.maps.internal.IStreetViewPanoramaDelegate");
            if(local instanceof StreetViewPanoramaDelegate) {
               panorama = (StreetViewPanoramaDelegate)local;
            } else {
               panorama = new StreetViewPanoramaProxy(binder);
            }
         }

         this.onStreetViewPanoramaReady(panorama);
         reply.writeNoException();
         return true;
      }
   }
}
