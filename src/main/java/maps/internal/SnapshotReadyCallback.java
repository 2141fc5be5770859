/*
 * Receives a snapshot result in one of two forms: a Bitmap through onBitmapReady or an
 * IObjectWrapper through onSnapshotAvailable.
 */
package maps.internal;

import android.graphics.Bitmap;
import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.dynamic.IObjectWrapper;

public interface SnapshotReadyCallback extends IInterface {
   void onSnapshotAvailable(IObjectWrapper wrapper) throws RemoteException;

   void onBitmapReady(Bitmap bitmap) throws RemoteException;
}
