/*
 * Declares the operations on one map that a caller reaches through an Android binder interface, so
 * every method can throw RemoteException when the call across the process boundary fails. Setters
 * push state or register one listener object per event kind, getters pull state back, and each add
 * method takes a model options object and returns a handle of its own type. getUiSettings and
 * getProjection return further delegates declared in this package. The onCreate through onStop
 * methods let a host forward its lifecycle events.
 */
package maps.internal;

import android.location.Location;
import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.internal.maps.zzac;
import com.google.android.gms.internal.maps.zzh;
import com.google.android.gms.internal.maps.zzk;
import com.google.android.gms.internal.maps.zzn;
import com.google.android.gms.internal.maps.zzt;
import com.google.android.gms.internal.maps.zzw;
import com.google.android.gms.internal.maps.zzz;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.TileOverlayOptions;

public interface GoogleMapDelegate extends IInterface {
   /**
    * Camera movement has four registrations here (move started, move, move canceled and idle),
    * separate from setOnCameraChangeListener, so a caller that wants every camera event registers
    * each one.
    */
   void setOnCameraMoveStartedListener(OnCameraMoveStartedListener onCameraMoveStartedListener) throws RemoteException;

   /**
    * Padding is four separate ints in left, top, right, bottom order; swapping two arguments still
    * compiles but pads the wrong edges.
    */
   void setPadding(int left, int top, int right, int bottom) throws RemoteException;

   boolean isTrafficEnabled() throws RemoteException;

   /**
    * getMaxZoomLevel and getMinZoomLevel read limits back, while setMinZoomPreference,
    * setMaxZoomPreference and resetMinMaxZoomPreference write them; reading and writing are
    * separate calls.
    */
   float getMaxZoomLevel() throws RemoteException;

   zzn getIndoorBuilding() throws RemoteException;

   void setOnMapClickListener(OnMapClickListener listener) throws RemoteException;

   /**
    * The adapter travels as an IObjectWrapper together with an InfoWindowProvider.
    */
   void setInfoWindowAdapter(IObjectWrapper wrapper, InfoWindowProvider provider) throws RemoteException;

   void setOnMarkerClickListener(OnMarkerClickListener listener) throws RemoteException;

   void resetMinMaxZoomPreference() throws RemoteException;

   /**
    * Takes the same InfoWindowProvider type as setInfoWindowAdapter, plus an int whose meaning the
    * interface does not state.
    */
   void setLocationSourceWithCallback(IObjectWrapper wrapper, int value, InfoWindowProvider provider) throws RemoteException;

   void clearMap() throws RemoteException;

   boolean isMyLocationEnabled() throws RemoteException;

   /**
    * getSnapshot and takeSnapshot both deliver through SnapshotReadyCallback, whose stub in this
    * package dispatches either a Bitmap or an IObjectWrapper, so a callback implementation must
    * handle both forms.
    */
   void getSnapshot(SnapshotReadyCallback callback, IObjectWrapper wrapper) throws RemoteException;

   /**
    * Unlike most setters here, this one returns a boolean result to the caller; setIndoorEnabled
    * does the same.
    */
   boolean setMapStyle(MapStyleOptions options) throws RemoteException;

   /**
    * Each add method returns its own handle type (zzz, zzac, zzh, zzk, zzt, zzw), so handles for
    * different kinds of item are not interchangeable.
    */
   zzz addPolyline(PolylineOptions options) throws RemoteException;

   void setOnCameraIdleListener(OnCameraIdleListener listener) throws RemoteException;

   /**
    * getUiSettings and getProjection return delegates from this package; ProjectionProxy is the
    * calling-side implementation of ProjectionDelegate.
    */
   UiSettingsDelegate getUiSettings() throws RemoteException;

   Location getMyLocation() throws RemoteException;

   void setOnCameraMoveListener(OnCameraMoveListener listener) throws RemoteException;

   boolean isBuildingsEnabled() throws RemoteException;

   void setOnMapLongClickListener(OnMapLongClickListener listener) throws RemoteException;

   /**
    * The map type can be written by name here or by int through setMapType, but getMapType reads
    * it back only as an int.
    */
   void setMapTypeName(String name) throws RemoteException;

   void setOnMarkerDragListener(OnMarkerDragListener listener) throws RemoteException;

   void setOnPoiClickListener(OnPoiClickListener listener) throws RemoteException;

   CameraPosition getCameraPosition() throws RemoteException;

   zzac addCircle(CircleOptions options) throws RemoteException;

   void setBuildingsEnabled(boolean enabled) throws RemoteException;

   void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) throws RemoteException;

   zzh addGroundOverlay(GroundOverlayOptions options) throws RemoteException;

   void setOnCameraChangeListener(OnCameraChangeListener listener) throws RemoteException;

   /**
    * onCreate, onSaveInstanceState and onRestoreInstanceState carry a Bundle; onStart, onResume,
    * onPause, onStop, onDestroy and onLowMemory take no arguments.
    */
   void onCreate(Bundle savedInstanceState) throws RemoteException;

   float getMinZoomLevel() throws RemoteException;

   void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) throws RemoteException;

   void setTrafficEnabled(boolean enabled) throws RemoteException;

   /**
    * clear, clearMap and clearOverlays are three separate calls, and the interface does not relate
    * them to one another.
    */
   void clear() throws RemoteException;

   void setOnMapLoadedCallback(OnMapLoadedCallback callback) throws RemoteException;

   boolean isIndoorEnabled() throws RemoteException;

   void onSaveInstanceState(Bundle outState) throws RemoteException;

   void setOnIndoorStateChangeListener(OnIndoorStateChangeListener listener) throws RemoteException;

   zzk addMarker(MarkerOptions options) throws RemoteException;

   ProjectionDelegate getProjection() throws RemoteException;

   void onRestoreInstanceState(Bundle savedInstanceState) throws RemoteException;

   /**
    * The location source is passed only as an IObjectWrapper, not as a typed interface.
    */
   void setLocationSource(IObjectWrapper source) throws RemoteException;

   int getMapType() throws RemoteException;

   void setMyLocationEnabled(boolean enabled) throws RemoteException;

   void setOnCameraMoveCanceledListener(OnCameraMoveCanceledListener listener) throws RemoteException;

   void setOnGroundOverlayClickListener(OnGroundOverlayClickListener listener) throws RemoteException;

   boolean setIndoorEnabled(boolean enabled) throws RemoteException;

   void setOnCircleClickListener(OnCircleClickListener listener) throws RemoteException;

   void setOnPolygonClickListener(OnPolygonClickListener listener) throws RemoteException;

   void setOnMyLocationClickListener(OnMyLocationClickListener listener) throws RemoteException;

   void setOnMarkerInfoWindowAdapter(IObjectWrapper adapter) throws RemoteException;

   void setMinZoomPreference(float zoom) throws RemoteException;

   void clearOverlays() throws RemoteException;

   void setMaxZoomPreference(float zoom) throws RemoteException;

   void onDestroy() throws RemoteException;

   void onLowMemory() throws RemoteException;

   void onPause() throws RemoteException;

   void onResume() throws RemoteException;

   void onStart() throws RemoteException;

   void onStop() throws RemoteException;

   void setOnInfoWindowCloseListener(OnInfoWindowCloseListener listener) throws RemoteException;

   zzt addPolygon(PolygonOptions options) throws RemoteException;

   void setOnInfoWindowLongClickListener(OnInfoWindowLongClickListener listener) throws RemoteException;

   void takeSnapshot(SnapshotReadyCallback callback) throws RemoteException;

   void setOnMapStyleListener(OnMapStyleListener listener) throws RemoteException;

   /**
    * setMyLocationButtonEnabled and isCompassEnabled are also declared on UiSettingsDelegate; the
    * two interfaces declare them independently.
    */
   void setMyLocationButtonEnabled(boolean enabled) throws RemoteException;

   void setOnMyLocationButtonClickListener(OnMyLocationButtonClickListener listener) throws RemoteException;

   void setOnPolylineClickListener(OnPolylineClickListener listener) throws RemoteException;

   zzw addTileOverlay(TileOverlayOptions options) throws RemoteException;

   void setOnMapLoadedListener(OnMapLoadedListener listener) throws RemoteException;

   boolean isCompassEnabled() throws RemoteException;

   /**
    * The bounds arrive as a LatLngBounds model value.
    */
   void setLatLngBoundsForCameraTarget(LatLngBounds bounds) throws RemoteException;

   void setOnMapChangedListener(OnMapChangedListener listener) throws RemoteException;

   void setMapType(int type) throws RemoteException;
}
