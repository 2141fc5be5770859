/*
 * Declares a panorama view's binder operations, parallel to MapViewDelegate: view creation,
 * inflation with StreetViewPanoramaOptions, lifecycle forwarding, and access to the panorama
 * either directly or through getStreetViewPanoramaAsync with a StreetViewReadyCallback.
 */
package maps.internal;

import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.maps.StreetViewPanoramaOptions;

public interface StreetViewViewDelegate extends IInterface {
   IObjectWrapper onCreateView(IObjectWrapper inflater, IObjectWrapper container, Bundle savedInstanceState) throws RemoteException;

   /**
    * Returns the delegate directly; the async variant delivers it through StreetViewReadyCallback,
    * whose stub may hand over null.
    */
   StreetViewPanoramaDelegate getStreetViewPanorama() throws RemoteException;

   void onInflateWithOptions(IObjectWrapper activity, StreetViewPanoramaOptions options, Bundle savedInstanceState) throws RemoteException;

   void onCreate(Bundle savedInstanceState) throws RemoteException;

   boolean isReady() throws RemoteException;

   void onSaveInstanceState(Bundle outState) throws RemoteException;

   void onAttach() throws RemoteException;

   void onDestroy() throws RemoteException;

   void onLowMemory() throws RemoteException;

   void onPause() throws RemoteException;

   void onResume() throws RemoteException;

   void onStart() throws RemoteException;

   void onStop() throws RemoteException;

   void getStreetViewPanoramaAsync(StreetViewReadyCallback callback) throws RemoteException;
}
