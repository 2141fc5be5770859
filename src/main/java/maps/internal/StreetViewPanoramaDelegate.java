/*
 * Declares panorama operations across a binder: boolean toggles with matching getters, several
 * ways to set the position, getters for camera and location, conversions between marker
 * orientations and wrappers, and listener registrations. Every call can throw RemoteException.
 * StreetViewPanoramaProxy implements it on the calling side.
 */
package maps.internal;

import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.StreetViewPanoramaCamera;
import com.google.android.gms.maps.model.StreetViewPanoramaLocation;
import com.google.android.gms.maps.model.StreetViewPanoramaOrientation;
import com.google.android.gms.maps.model.StreetViewSource;

public interface StreetViewPanoramaDelegate extends IInterface {
   boolean isPanningEnabled() throws RemoteException;

   /**
    * The position can be set by panorama id, by LatLng alone, with a radius, with a
    * StreetViewSource, or with both; in StreetViewPanoramaProxy each of these is a separate
    * transaction.
    */
   void setPanoramaId(String panoramaId) throws RemoteException;

   void setPositionWithRadiusAndSource(LatLng position, int radius, StreetViewSource source) throws RemoteException;

   /**
    * addMarkerIcon and getMarkerInfo map in opposite directions between a
    * StreetViewPanoramaOrientation and an IObjectWrapper.
    */
   IObjectWrapper addMarkerIcon(StreetViewPanoramaOrientation info) throws RemoteException;

   void setUserNavigationEnabled(boolean enabled) throws RemoteException;

   boolean isZoomEnabled() throws RemoteException;

   void setZoomEnabled(boolean enabled) throws RemoteException;

   StreetViewPanoramaLocation getPanoramaLocation() throws RemoteException;

   void setOnStreetViewPanoramaChangeListener(OnStreetViewPanoramaChangeListener listener) throws RemoteException;

   boolean isUserNavigationEnabled() throws RemoteException;

   StreetViewPanoramaOrientation getMarkerInfo(IObjectWrapper wrapper) throws RemoteException;

   /**
    * Takes only a LatLng and a StreetViewSource, the same pair as setPositionWithRadiusAndSource
    * without the radius.
    */
   void setPositionWithCallback(LatLng position, StreetViewSource source) throws RemoteException;

   void setPositionWithRadius(LatLng position, int radius) throws RemoteException;

   void setStreetNamesEnabled(boolean enabled) throws RemoteException;

   boolean isStreetNamesEnabled() throws RemoteException;

   StreetViewPanoramaCamera getPanoramaCamera() throws RemoteException;

   void setPanningEnabled(boolean enabled) throws RemoteException;

   void setPosition(LatLng position) throws RemoteException;

   void setOnStreetViewPanoramaClickListener(OnStreetViewPanoramaClickListener listener) throws RemoteException;

   void setOnStreetViewPanoramaCameraChangeListener(OnStreetViewPanoramaCameraChangeListener listener) throws RemoteException;

   /**
    * The duration is a long, sent after the camera.
    */
   void animateTo(StreetViewPanoramaCamera camera, long duration) throws RemoteException;

   /**
    * The long-click listener type is StreetViewLongClickListener from this package, while the
    * other listener setters take their own listener types.
    */
   void setOnStreetViewPanoramaLongClickListener(StreetViewLongClickListener listener) throws RemoteException;
}
