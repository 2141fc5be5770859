package maps.internal;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * Long-click callback, called by StreetViewLongClickListenerStub when transaction code 1 arrives.
 */
public interface StreetViewLongClickListener extends IInterface {
   void onStreetViewPanoramaLongClick(com.google.android.gms.maps.model.a_2 info) throws RemoteException;
}
