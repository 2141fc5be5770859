/*
 * Dispatches incoming snapshot transactions to the two abstract callback methods, which a subclass
 * implements.
 */
package maps.internal;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.internal.maps.zzb;
import com.google.android.gms.internal.maps.zzc;

public abstract class SnapshotReadyCallbackStub extends zzb implements SnapshotReadyCallback {
   public SnapshotReadyCallbackStub() {
      super("com.google.android.gms.maps.internal.ISnapshotReadyCallback");
   }

   @Override
   public final boolean zza(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
      // Code 1 reads a Bitmap through its CREATOR and calls onBitmapReady, code 2 reads a strong
      // binder and calls onSnapshotAvailable, and any other code returns false without writing a
      // reply.
      if(code != 1) {
         if(code != 2) {
            return false;
         }

         this.onSnapshotAvailable(IObjectWrapper.Stub.asInterface(data.readStrongBinder()));
      } else {
         this.onBitmapReady((Bitmap) zzc.zza(data, Bitmap.CREATOR));
      }

      // Written only after the callback returns, so an exception thrown by the callback skips this
      // marker.
      reply.writeNoException();
      return true;
   }
}
