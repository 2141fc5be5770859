package maps.internal;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.internal.maps.zza;
import com.google.android.gms.internal.maps.zzc;
import com.google.android.gms.maps.model.LatLng;

/**
 * Transaction codes 1, 2 and 3 must match the remote implementation's numbering; changing one
 * calls a different remote method.
 */
public final class ProjectionProxy extends zza implements ProjectionDelegate {
   public ProjectionProxy(IBinder remote) {
      super(remote, "com.google.android.gms.maps.internal.IProjectionDelegate");
   }

   @Override
   public final w7.d_2 toScreenLocation(LatLng location) throws RemoteException {
      Parcel data = this.zza();
      zzc.zza(data, location);
      Parcel reply = this.zza(2, data);
      // The point comes back as a binder rather than a parcelable, so it is read with
      // readStrongBinder.
      w7.d_2 point = w7.d_2.a_2.J(reply.readStrongBinder());
      reply.recycle();
      return point;
   }

   @Override
   public final LatLng fromScreenLocation(w7.d_2 point) throws RemoteException {
      Parcel parcel = this.zza();
      zzc.zza(parcel, point);
      parcel = this.zza(1, parcel);
      // Read the result before recycling; the parcel must not be used afterwards.
      LatLng location = zzc.zza(parcel, LatLng.CREATOR);
      parcel.recycle();
      return location;
   }

   @Override
   public final K7.J_2 getVisibleRegion() throws RemoteException {
      Parcel reply = this.zza(3, this.zza());
      K7.J_2 region = zzc.zza(reply, K7.J_2.CREATOR);
      reply.recycle();
      return region;
   }
}
