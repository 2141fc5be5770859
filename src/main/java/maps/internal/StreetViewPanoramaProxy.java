/*
 * Sends each panorama call as a binder transaction: a request Parcel from zza, arguments in a
 * fixed order, and a numbered code. Parcelable model values such as LatLng, StreetViewSource and
 * StreetViewPanoramaCamera are written with zzc.zze, while listeners and IObjectWrapper values are
 * written with zzc.zzg. StreetViewReadyCallbackStub builds this proxy when the binder it receives
 * has no local StreetViewPanoramaDelegate.
 */
package maps.internal;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.internal.maps.zza;
import com.google.android.gms.internal.maps.zzc;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.StreetViewPanoramaCamera;
import com.google.android.gms.maps.model.StreetViewPanoramaLocation;
import com.google.android.gms.maps.model.StreetViewPanoramaOrientation;
import com.google.android.gms.maps.model.StreetViewSource;

/**
 * Client side of the panorama interface. Each method's transaction code, 1 to 22, must match the
 * remote numbering; reusing or renumbering one invokes a different remote method without error.
 * Getters use zzJ and read a reply, setters use zzc and read nothing back.
 */
public final class StreetViewPanoramaProxy extends zza implements StreetViewPanoramaDelegate {
   public StreetViewPanoramaProxy(IBinder remote) {
      // This descriptor is the same string StreetViewReadyCallbackStub passes to
      // queryLocalInterface; the two must stay identical.
      super(remote, "com.google.android.gms.maps.internal.IStreetViewPanoramaDelegate");
   }

   @Override
   public final boolean isPanningEnabled() throws RemoteException {
      Parcel reply = this.zzJ(8, this.zza());
      // zzc.zzh decodes the boolean, and the reply is recycled only after that read.
      boolean enabled = zzc.zzh(reply);
      reply.recycle();
      return enabled;
   }

   @Override
   public final void setPanoramaId(String panoramaId) throws RemoteException {
      Parcel data = this.zza();
      // The id is the only argument of transaction 11.
      data.writeString(panoramaId);
      this.zzc(11, data);
   }

   @Override
   public final void setPositionWithRadiusAndSource(LatLng position, int radius, StreetViewSource source) throws RemoteException {
      Parcel data = this.zza();
      // Arguments go position, radius, source; the remote side reads them in that order, so
      // reordering shifts which bytes each field is read from.
      zzc.zze(data, position);
      data.writeInt(radius);
      zzc.zze(data, source);
      this.zzc(22, data);
   }

   @Override
   public final IObjectWrapper addMarkerIcon(StreetViewPanoramaOrientation info) throws RemoteException {
      Parcel parcel = this.zza();
      zzc.zze(parcel, info);
      // The variable is reused for the Parcel that zzJ returns, so the recycle at the end applies
      // to that returned Parcel.
      parcel = this.zzJ(19, parcel);
      // The handle is rebuilt from a strong binder through IObjectWrapper.Stub.asInterface.
      IObjectWrapper wrapper = IObjectWrapper.Stub.asInterface(parcel.readStrongBinder());
      parcel.recycle();
      return wrapper;
   }

   @Override
   public final void setUserNavigationEnabled(boolean enabled) throws RemoteException {
      // Booleans go as an int 1 or 0, the counterpart of the zzc.zzh(reply) reads in the
      // getters.
      Parcel data = this.zza();
      data.writeInt(enabled ? 1 : 0);
      // For example, setUserNavigationEnabled(true) sends int 1 under code 4, while
      // isUserNavigationEnabled reads the value back under code 6.
      this.zzc(4, data);
   }

   @Override
   public final boolean isZoomEnabled() throws RemoteException {
      Parcel reply = this.zzJ(5, this.zza());
      boolean enabled = zzc.zzh(reply);
      reply.recycle();
      return enabled;
   }

   @Override
   public final void setZoomEnabled(boolean enabled) throws RemoteException {
      Parcel data = this.zza();
      data.writeInt(enabled ? 1 : 0);
      // Zoom is written under code 1 but read under code 5; a setting's setter and getter have
      // unrelated codes, so each pair must be checked on its own.
      this.zzc(1, data);
   }

   @Override
   public final StreetViewPanoramaLocation getPanoramaLocation() throws RemoteException {
      Parcel reply = this.zzJ(14, this.zza());
      // The location is rebuilt through its CREATOR from the reply.
      StreetViewPanoramaLocation location = (StreetViewPanoramaLocation) zzc.zza(reply, StreetViewPanoramaLocation.CREATOR);
      reply.recycle();
      return location;
   }

   @Override
   public final void setOnStreetViewPanoramaChangeListener(OnStreetViewPanoramaChangeListener listener) throws RemoteException {
      Parcel data = this.zza();
      // The listener goes through zzc.zzg, like the other listener setters, not through zzc.zze as
      // model values do.
      zzc.zzg(data, listener);
      this.zzc(15, data);
   }

   @Override
   public final boolean isUserNavigationEnabled() throws RemoteException {
      Parcel reply = this.zzJ(6, this.zza());
      boolean enabled = zzc.zzh(reply);
      reply.recycle();
      return enabled;
   }

   @Override
   public final StreetViewPanoramaOrientation getMarkerInfo(IObjectWrapper wrapper) throws RemoteException {
      Parcel parcel = this.zza();
      zzc.zzg(parcel, wrapper);
      // As in addMarkerIcon, the variable now holds the returned Parcel, and that is what gets
      // recycled.
      parcel = this.zzJ(18, parcel);
      StreetViewPanoramaOrientation info = (StreetViewPanoramaOrientation) zzc.zza(parcel, StreetViewPanoramaOrientation.CREATOR);
      parcel.recycle();
      return info;
   }

   @Override
   public final void setPositionWithCallback(LatLng position, StreetViewSource source) throws RemoteException {
      Parcel data = this.zza();
      zzc.zze(data, position);
      zzc.zze(data, source);
      // Same argument order as setPositionWithRadiusAndSource without the radius, but under code
      // 21 rather than 22.
      this.zzc(21, data);
   }

   @Override
   public final void setPositionWithRadius(LatLng position, int radius) throws RemoteException {
      Parcel data = this.zza();
      zzc.zze(data, position);
      // For example, setPositionWithRadius(pos, 50) writes pos and then the int 50, and sends them
      // under code 13.
      data.writeInt(radius);
      this.zzc(13, data);
   }

   @Override
   public final void setStreetNamesEnabled(boolean enabled) throws RemoteException {
      Parcel data = this.zza();
      data.writeInt(enabled ? 1 : 0);
      // Street names are written under code 3 and read back under code 7.
      this.zzc(3, data);
   }

   @Override
   public final boolean isStreetNamesEnabled() throws RemoteException {
      Parcel reply = this.zzJ(7, this.zza());
      boolean enabled = zzc.zzh(reply);
      reply.recycle();
      return enabled;
   }

   @Override
   public final StreetViewPanoramaCamera getPanoramaCamera() throws RemoteException {
      Parcel reply = this.zzJ(10, this.zza());
      // The camera is rebuilt through its CREATOR from the reply of code 10.
      StreetViewPanoramaCamera camera = (StreetViewPanoramaCamera) zzc.zza(reply, StreetViewPanoramaCamera.CREATOR);
      reply.recycle();
      return camera;
   }

   @Override
   public final void setPanningEnabled(boolean enabled) throws RemoteException {
      Parcel data = this.zza();
      data.writeInt(enabled ? 1 : 0);
      // Panning is written under code 2 and read back under code 8.
      this.zzc(2, data);
   }

   @Override
   public final void setPosition(LatLng position) throws RemoteException {
      Parcel data = this.zza();
      zzc.zze(data, position);
      // Position alone uses code 12, distinct from the radius and source variants under codes 13,
      // 21 and 22.
      this.zzc(12, data);
   }

   @Override
   public final void setOnStreetViewPanoramaClickListener(OnStreetViewPanoramaClickListener listener) throws RemoteException {
      Parcel data = this.zza();
      zzc.zzg(data, listener);
      // The listener codes are 15 for change, 16 for camera change, 17 for click and 20 for long
      // click.
      this.zzc(17, data);
   }

   @Override
   public final void setOnStreetViewPanoramaCameraChangeListener(OnStreetViewPanoramaCameraChangeListener listener) throws RemoteException {
      Parcel data = this.zza();
      zzc.zzg(data, listener);
      this.zzc(16, data);
   }

   @Override
   public final void animateTo(StreetViewPanoramaCamera camera, long duration) throws RemoteException {
      Parcel data = this.zza();
      zzc.zze(data, camera);
      // The camera is written first and the duration second, as a long, under code 9.
      data.writeLong(duration);
      this.zzc(9, data);
   }

   @Override
   public final void setOnStreetViewPanoramaLongClickListener(StreetViewLongClickListener listener) throws RemoteException {
      Parcel data = this.zza();
      zzc.zzg(data, listener);
      this.zzc(20, data);
   }
}
