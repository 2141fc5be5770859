/*
 * Declares on/off toggles for map controls and gestures. Each setter has a matching is-getter
 * except setLogoEnabled, which has no getter here.
 */
package maps.internal;

import android.os.IInterface;
import android.os.RemoteException;

public interface UiSettingsDelegate extends IInterface {
   boolean isZoomControlsEnabled() throws RemoteException;

   boolean isMyLocationButtonEnabled() throws RemoteException;

   boolean isScrollGesturesEnabled() throws RemoteException;

   boolean isZoomGesturesEnabled() throws RemoteException;

   void setRotateGesturesEnabled(boolean enabled) throws RemoteException;

   boolean isTiltGesturesEnabled() throws RemoteException;

   void setZoomControlsEnabled(boolean enabled) throws RemoteException;

   void setCompassEnabled(boolean enabled) throws RemoteException;

   void setScrollGesturesEnabled(boolean enabled) throws RemoteException;

   void setTiltGesturesEnabled(boolean enabled) throws RemoteException;

   void setZoomGesturesEnabled(boolean enabled) throws RemoteException;

   boolean isRotateGesturesEnabled() throws RemoteException;

   void setMyLocationButtonEnabled(boolean enabled) throws RemoteException;

   boolean isCompassEnabled() throws RemoteException;

   void setIndoorLevelPickerEnabled(boolean enabled) throws RemoteException;

   void setMapToolbarEnabled(boolean enabled) throws RemoteException;

   /**
    * setAllGesturesEnabled and isAllGesturesEnabled are separate calls from the rotate, scroll,
    * tilt and zoom gesture pairs; the interface does not define how they combine.
    */
   void setAllGesturesEnabled(boolean enabled) throws RemoteException;

   boolean isAllGesturesEnabled() throws RemoteException;

   boolean isMapToolbarEnabled() throws RemoteException;

   boolean isIndoorLevelPickerEnabled() throws RemoteException;

   /**
    * The one setter with no matching getter in this interface.
    */
   void setLogoEnabled(boolean enabled) throws RemoteException;
}
