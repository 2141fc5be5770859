/*
 * Declares a map view's binder operations: the host forwards view creation, inflation and
 * lifecycle events, and obtains the map either directly through getMap or later through
 * getMapAsync with a MapReadyCallback. isReady reports a boolean state, and every call can throw
 * RemoteException.
 */
package maps.internal;

import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.maps.GoogleMapOptions;

public interface MapViewDelegate extends IInterface {
   /**
    * Inflater and container go in wrapped as IObjectWrapper, and the created view comes back
    * wrapped the same way.
    */
   IObjectWrapper onCreateView(IObjectWrapper inflater, IObjectWrapper container, Bundle savedInstanceState) throws RemoteException;

   void onInflate(IObjectWrapper activity, GoogleMapOptions options, Bundle savedInstanceState) throws RemoteException;

   void onCreate(Bundle savedInstanceState) throws RemoteException;

   boolean isReady() throws RemoteException;

   void onSaveInstanceState(Bundle outState) throws RemoteException;

   GoogleMapDelegate getMap() throws RemoteException;

   void onRestoreInstanceState(Bundle savedInstanceState) throws RemoteException;

   void onAttach() throws RemoteException;

   void getMapAsync(MapReadyCallback callback) throws RemoteException;

   void onRecycle() throws RemoteException;

   void onDestroy() throws RemoteException;

   void onLowMemory() throws RemoteException;

   void onPause() throws RemoteException;

   void onResume() throws RemoteException;

   void onStart() throws RemoteException;

   void onStop() throws RemoteException;
}
