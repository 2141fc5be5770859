/*
 * Checks the app-list views that CustomViews builds under Robolectric. It covers a vertical list
 * with a title row, a grid when several apps are shown in grid mode, and null when there are no
 * apps. Every test passes one shared click listener, which records the tapped view's tag in a
 * one-element array, so a simulated click can be checked against the package name stored as that
 * tag.
 */
package com.razorpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.sbi_capital_securities.R;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CustomViewsTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * A one-element array lets the lambda below write into it; it stays null until some row is
     * clicked.
     */
    private final String[] clicked = {null};
    private final View.OnClickListener listener = v -> clicked[0] = (String) v.getTag();

    @Test
    public void listPutsAppsWithoutIconLastAndReportsTheTappedPackage() {
        ArrayList<ApplicationDetails> apps = new ArrayList<>(List.of(
                new ApplicationDetails("Plain", "a.plain", null),
                new ApplicationDetails("Iconic", "b.iconic", "data:image/png;base64," + pngBase64())));
        // For two apps the expected children are one title row plus one row per app, which makes
        // three.
        LinearLayout view = (LinearLayout) CustomViews.getViewToDisplayAppList(context, apps, false, 1080, listener, "Pay with");
        assertEquals(3, view.getChildCount());
        assertEquals("Pay with", ((TextView) view.getChildAt(0).findViewById(R.id.text_view)).getText().toString());
        // "Plain" comes first in the input, yet the app whose icon decodes is expected at index 1
        // and the app without an icon comes last.
        View first = view.getChildAt(1);
        assertEquals("Iconic", ((TextView) first.findViewById(R.id.app_name)).getText().toString());
        first.performClick();
        assertEquals("b.iconic", clicked[0]);
        assertEquals("a.plain", view.getChildAt(2).getTag());
    }

    @Test
    public void gridOnlyForSeveralAppsAndNothingForNone() {
        assertNull(CustomViews.getViewToDisplayAppList(context, new ArrayList<>(), true, 1080, listener));
        ArrayList<ApplicationDetails> apps = new ArrayList<>(List.of(
                new ApplicationDetails("One", "p.one", null), new ApplicationDetails("Two", "p.two", null)));
        GridLayout grid = (GridLayout) CustomViews.getViewToDisplayAppList(context, apps, true, 1080, listener);
        // Four columns are expected at width 1080, with one child per app.
        assertEquals(4, grid.getColumnCount());
        assertEquals(2, grid.getChildCount());
        apps.remove(1);
        // After the removal only one app is left, and grid mode then falls back to a LinearLayout.
        ViewGroup single = (ViewGroup) CustomViews.getViewToDisplayAppList(context, apps, true, 1080, listener);
        assertTrue(single instanceof LinearLayout);
    }

    private static String pngBase64() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Encodes a real 4x4 PNG so that the data URL in the test decodes into a valid bitmap;
        // NO_WRAP keeps the Base64 text on one line.
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }
}
