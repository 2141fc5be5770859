package maps.internal;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.internal.maps.zza;
import com.google.android.gms.internal.maps.zzc;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.StreetViewPanoramaCamera;

/**
 * Client side of the panorama interface. Each method's transaction code, 1 to 22, must match the
 * remote numbering; reusing or renumbering one invokes a different remote method without error.
 * Getters use zza and read a reply, setters use zzb and read nothing back.
 */
public final class StreetViewPanoramaProxy extends zza implements StreetViewPanoramaDelegate {
   public StreetViewPanoramaProxy(IBinder remote) {
      super(remote, "com.google.android.gms.maps.internal.IStreetViewPanoramaDelegate");
   }

   @Override
   public final boolean isPanningEnabled() throws RemoteException {
      // Getters read the value before recycling the reply; touching the parcel after recycle is
      // invalid.
      Parcel reply = this.zza(8, this.zza());
      boolean enabled = zzc.zza(reply);
      reply.recycle();
      return enabled;
   }

   @Override
   public final void setPanoramaId(String panoramaId) throws RemoteException {
      Parcel data = this.zza();
      data.writeString(panoramaId);
      this.zzb(11, data);
   }

   /**
    * Write order must match the remote read order: position, radius, then source.
    * setPositionWithRadius sends only position and radius, under code 13, while this variant adds
    * source under code 22.
    */
   @Override
   public final void setPositionWithRadiusAndSource(LatLng position, int radius, K7.D_2 source) throws RemoteException {
      Parcel data = this.zza();
      zzc.zza(data, position);
      data.writeInt(radius);
      zzc.zza(data, source);
      this.zzb(22, data);
   }

   @Override
   public final w7.d_2 addMarkerIcon(com.google.android.gms.maps.model.a_2 info) throws RemoteException {
      Parcel parcel = this.zza();
      zzc.zza(parcel, info);
      // The result is a binder read with readStrongBinder, not a parcelable.
      parcel = this.zza(19, parcel);
      w7.d_2 wrapper = w7.d_2.a_2.J(parcel.readStrongBinder());
      parcel.recycle();
      return wrapper;
   }

   @Override
   public final void setUserNavigationEnabled(boolean enabled) throws RemoteException {
      // Booleans go through zzc.writeBoolean, the counterpart of the zzc.zza(reply) reads in the
      // getters.
      Parcel data = this.zza();
      zzc.writeBoolean(data, enabled);
      this.zzb(4, data);
   }

   @Override
   public final boolean isZoomEnabled() throws RemoteException {
      Parcel reply = this.zza(5, this.zza());
      boolean enabled = zzc.zza(reply);
      reply.recycle();
      return enabled;
   }

   @Override
   public final void setZoomEnabled(boolean enabled) throws RemoteException {
      Parcel data = this.zza();
      zzc.writeBoolean(data, enabled);
      this.zzb(1, data);
   }

   @Override
   public final K7.C_2 getPanoramaLocation() throws RemoteException {
      Parcel reply = this.zza(14, this.zza());
      K7.C_2 location = zzc.zza(reply, K7.C_2.CREATOR);
      reply.recycle();
      return location;
   }

   @Override
   public final void setOnStreetViewPanoramaChangeListener(OnStreetViewPanoramaChangeListener listener) throws RemoteException {
      Parcel data = this.zza();
      zzc.zza(data, listener);
      this.zzb(15, data);
   }

   @Override
   public final boolean isUserNavigationEnabled() throws RemoteException {
      Parcel reply = this.zza(6, this.zza());
      boolean enabled = zzc.zza(reply);
      reply.recycle();
      return enabled;
   }

   @Override
   public final com.google.android.gms.maps.model.a_2 getMarkerInfo(w7.d_2 wrapper) throws RemoteException {
      Parcel parcel = this.zza();
      zzc.zza(parcel, wrapper);
      parcel = this.zza(18, parcel);
      com.google.android.gms.maps.model.a_2 info = zzc.zza(parcel, com.google.android.gms.maps.model.a_2.CREATOR);
      parcel.recycle();
      return info;
   }

   /**
    * Same write order as code 22 without the radius. The remote side tells the variants apart only
    * by code, so code 21 must not carry an int.
    */
   @Override
   public final void setPositionWithCallback(LatLng position, K7.D_2 source) throws RemoteException {
      Parcel data = this.zza();
      zzc.zza(data, position);
      zzc.zza(data, source);
      this.zzb(21, data);
   }

   @Override
   public final void setPositionWithRadius(LatLng position, int radius) throws RemoteException {
      Parcel data = this.zza();
      zzc.zza(data, position);
      data.writeInt(radius);
      this.zzb(13, data);
   }

   @Override
   public final void setStreetNamesEnabled(boolean enabled) throws RemoteException {
      Parcel data = this.zza();
      zzc.writeBoolean(data, enabled);
      this.zzb(3, data);
   }

   @Override
   public final boolean isStreetNamesEnabled() throws RemoteException {
      Parcel reply = this.zza(7, this.zza());
      boolean enabled = zzc.zza(reply);
      reply.recycle();
      return enabled;
   }

   @Override
   public final StreetViewPanoramaCamera getPanoramaCamera() throws RemoteException {
      Parcel reply = this.zza(10, this.zza());
      StreetViewPanoramaCamera camera = zzc.zza(reply, StreetViewPanoramaCamera.CREATOR);
      reply.recycle();
      return camera;
   }

   @Override
   public final void setPanningEnabled(boolean enabled) throws RemoteException {
      Parcel data = this.zza();
      zzc.writeBoolean(data, enabled);
      this.zzb(2, data);
   }

   @Override
   public final void setPosition(LatLng position) throws RemoteException {
      Parcel data = this.zza();
      zzc.zza(data, position);
      this.zzb(12, data);
   }

   @Override
   public final void setOnStreetViewPanoramaClickListener(OnStreetViewPanoramaClickListener listener) throws RemoteException {
      Parcel data = this.zza();
      zzc.zza(data, listener);
      this.zzb(17, data);
   }

   @Override
   public final void setOnStreetViewPanoramaCameraChangeListener(OnStreetViewPanoramaCameraChangeListener listener) throws RemoteException {
      Parcel data = this.zza();
      zzc.zza(data, listener);
      this.zzb(16, data);
   }

   /**
    * duration is written with writeLong after the camera, so the remote side must read a long in
    * that position. Writing an int would misalign the read.
    */
   @Override
   public final void animateTo(StreetViewPanoramaCamera camera, long duration) throws RemoteException {
      Parcel data = this.zza();
      zzc.zza(data, camera);
      data.writeLong(duration);
      this.zzb(9, data);
   }

   @Override
   public final void setOnStreetViewPanoramaLongClickListener(StreetViewLongClickListener listener) throws RemoteException {
      Parcel data = this.zza();
      zzc.zza(data, listener);
      this.zzb(20, data);
   }
}
