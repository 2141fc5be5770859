/*
 * Implements ProjectionDelegate on the calling side: each method writes its argument into the
 * Parcel from zza, sends a transaction code through zzJ, reads a typed result from the returned
 * Parcel and recycles it. fromScreenLocation uses code 1, toScreenLocation code 2 and
 * getVisibleRegion code 3.
 */
package maps.internal;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.internal.maps.zza;
import com.google.android.gms.internal.maps.zzc;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.VisibleRegion;

public final class ProjectionProxy extends zza implements ProjectionDelegate {
   public ProjectionProxy(IBinder remote) {
      // The descriptor string must equal the one the remote projection object answers to, or the
      // transaction is sent to the wrong interface.
      super(remote, "com.google.android.gms.maps.internal.IProjectionDelegate");
   }

   @Override
   public final IObjectWrapper toScreenLocation(LatLng location) throws RemoteException {
      Parcel data = this.zza();
      zzc.zze(data, location);
      // The result is rebuilt from the reply's strong binder with IObjectWrapper.Stub.asInterface,
      // and the reply is recycled only after that read.
      Parcel reply = this.zzJ(2, data);
      IObjectWrapper point = IObjectWrapper.Stub.asInterface(reply.readStrongBinder());
      reply.recycle();
      return point;
   }

   @Override
   public final LatLng fromScreenLocation(IObjectWrapper point) throws RemoteException {
      Parcel parcel = this.zza();
      zzc.zzg(parcel, point);
      // The variable is reassigned to the Parcel that zzJ returns, so the recycle below applies to
      // that returned Parcel.
      parcel = this.zzJ(1, parcel);
      LatLng location = (LatLng) zzc.zza(parcel, LatLng.CREATOR);
      parcel.recycle();
      return location;
   }

   @Override
   public final VisibleRegion getVisibleRegion() throws RemoteException {
      // No arguments are written; the empty Parcel from zza goes straight to transaction 3.
      Parcel reply = this.zzJ(3, this.zza());
      VisibleRegion region = (VisibleRegion) zzc.zza(reply, VisibleRegion.CREATOR);
      reply.recycle();
      return region;
   }
}
