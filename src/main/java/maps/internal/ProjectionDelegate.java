/*
 * Declares conversions between LatLng values and screen points, plus a query for the current
 * VisibleRegion. Screen points travel wrapped in IObjectWrapper in both directions.
 */
package maps.internal;

import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.VisibleRegion;

public interface ProjectionDelegate extends IInterface {
   IObjectWrapper toScreenLocation(LatLng location) throws RemoteException;

   LatLng fromScreenLocation(IObjectWrapper point) throws RemoteException;

   VisibleRegion getVisibleRegion() throws RemoteException;
}
