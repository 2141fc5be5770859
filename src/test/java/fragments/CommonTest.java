/*
 * Exercises several small types from the common package. It covers parcel round trips for
 * FeatureInfo and for a safe-parcel CertInfo, and the checks ConfigBuilder makes before it builds.
 * It also covers LazyResult, IntLookup, and a holder fragment that shows a given dialog and
 * forwards cancel to a listener.
 */
package fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Parcel;

import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;
import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import common.CertInfo;
import common.CertInfoCreator;
import common.ConfigBuilder;
import common.DialogFragmentHolder;
import common.FeatureInfo;
import common.IntLookup;
import common.LazyResult;
import common.PackageCertQuery;

@RunWith(RobolectricTestRunner.class)
public class CommonTest {

    @Test
    public void featureInfoTravelsThroughAParcel() {
        // The equality check below with the two-argument form shows that this -1 third argument
        // matches what that form leaves.
        FeatureInfo info = new FeatureInfo("maps", 7, -1L);
        assertEquals(7, info.getVersion());
        Parcel parcel = Parcel.obtain();
        info.writeToParcel(parcel, 0);
        // Rewinds so that the creator reads from the start of what was written.
        parcel.setDataPosition(0);
        FeatureInfo back = FeatureInfo.CREATOR.createFromParcel(parcel);
        assertEquals(info, back);
        assertEquals(new FeatureInfo("maps", 7L), back);
        assertEquals("maps", back.getName());
    }

    @Test
    public void certInfoCreatorReadsFieldsByIdAndSkipsUnknownOnes() {
        Parcel parcel = Parcel.obtain();
        int start = SafeParcelWriter.beginObjectHeader(parcel);
        // Fields are written by id and out of order. Id 9 is unknown to CertInfo, so the creator
        // must skip it using the length in its header.
        SafeParcelWriter.writeBoolean(parcel, 4, true);
        SafeParcelWriter.writeInt(parcel, 9, 5);
        SafeParcelWriter.writeString(parcel, 1, "cert", false);
        SafeParcelWriter.finishObjectHeader(parcel, start);
        parcel.setDataPosition(0);
        CertInfo info = (CertInfo) new CertInfoCreator().createFromParcel(parcel);
        assertEquals("cert", info.cert);
        assertTrue(info.device);
        // Fields with no written id keep their defaults, false and null.
        assertFalse(info.cache);
        assertNull(info.binder);
    }

    @Test
    public void configBuilderNeedsBothFlagsAndWrapsTheContext() {
        try {
            // Setting allowTestKeys alone is not enough, because build also checks
            // googleOrPlatformOnly.
            new ConfigBuilder().setAllowTestKeys(true).build();
            fail();
        } catch (IllegalStateException e) {
            assertEquals("isGoogleOrPlatformOnly must be set", e.getMessage());
        }
        Context context = RuntimeEnvironment.getApplication();
        PackageCertQuery query = new ConfigBuilder().setName("pkg").setAllowTestKeys(true)
                .setGoogleOrPlatformOnly(true).build().toPackageInfo(context);
        assertEquals("pkg", query.name);
        assertTrue(query.allowTestKeys);
        // The context travels as a binder inside an ObjectWrapper, and unwrapping it gives back
        // the same object.
        assertSame(context, ObjectWrapper.unwrap(IObjectWrapper.Stub.asInterface(query.context)));
    }

    @Test
    public void lazyResultAndLookup() {
        // The message comes from the supplier and is read when getMessage is called.
        LazyResult result = new LazyResult(() -> "late message", null);
        assertFalse(result.success);
        assertEquals("late message", result.getMessage());
        assertEquals(1, IntLookup.lookupValue(0));
        assertEquals(6, IntLookup.lookupValue(5));
        // Index 9 gives the same value as index 0.
        assertEquals(1, IntLookup.lookupValue(9));
    }

    @Test
    @SuppressWarnings("deprecation")
    public void dialogFragmentHolderShowsItsDialogAndForwardsCancel() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Dialog dialog = new Dialog(activity);
        boolean[] cancelled = {false};
        DialogFragmentHolder holder = DialogFragmentHolder.newInstanceWithListener(dialog, d -> cancelled[0] = true);
        holder.show(activity.getFragmentManager(), "holder");
        // show only queues a transaction; executing it creates the fragment's dialog, so getDialog
        // returns it.
        activity.getFragmentManager().executePendingTransactions();
        assertSame(dialog, holder.getDialog());
        // Cancelling the holder calls the listener that was passed to newInstanceWithListener.
        holder.onCancel(dialog);
        assertTrue(cancelled[0]);
    }
}
