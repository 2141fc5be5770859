package maps.internal;

import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.internal.maps.zzb;
import com.google.android.gms.internal.maps.zzc;

public abstract class StreetViewLongClickListenerStub extends zzb implements StreetViewLongClickListener {
   public StreetViewLongClickListenerStub() {
      // The descriptor must match the interface name the remote side uses, or calls will not be
      // routed here.
      super("com.google.android.gms.maps.internal.IOnStreetViewPanoramaLongClickListener");
   }

   @Override
   public final boolean dispatchTransaction(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
      // Only code 1 is defined; returning false leaves other codes unhandled.
      if(code != 1) {
         return false;
      } else {
         this.onStreetViewPanoramaLongClick(zzc.zza(data, com.google.android.gms.maps.model.a_2.CREATOR));
         reply.writeNoException();
         return true;
      }
   }
}
