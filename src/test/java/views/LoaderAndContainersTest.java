/*
 * Tests for the image shown while a campaign loads, and for the CAROUSEL and SWITCH layout nodes.
 * The loader test adds loaderSettings to the harness's stock campaign, fires the trigger event and
 * checks, once the step's dialog is showing, that the loader popup was built at its dp width and
 * is hidden again. The container test attaches both views to a real activity so that ViewPager2
 * lays out and auto-scrolls, and so that the switch can look for its element in the view tree.
 */
package views;

import static engage.EngageHarness.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static views.EngagementViewsTest.findByText;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.viewpager2.widget.ViewPager2;

import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import app.engagement.SlideNode;
import app.engagement.Step;
import app.trigger2.CampaignTrigger;
import app.video.AdViewBinder;
import engage.EngageHarness;

/** The loader image shown while a campaign is fetched, the carousel and the two-state container. */
@RunWith(RobolectricTestRunner.class)
public class LoaderAndContainersTest {
    EngageHarness harness;

    @After
    public void tearDown() {
        // The harness is only created inside the loader test, so it may be null here.
        if (harness != null) harness.stop();
    }

    @Test
    public void theLoaderImageShowsWhileTheFlowIsFetchedAndGoesWhenItsStepShows() throws Exception {
        JSONObject campaigns = new JSONObject(EngageHarness.CAMPAIGNS);
        // Only the first flow gets loaderSettings. displayDuration is 0 and imageWidth 60 dp,
        // which the width assertion below checks.
        campaigns.getJSONArray("flows").getJSONObject(0).put("loaderSettings", new JSONObject("{enabled: true, imageWidth: 60, displayDuration: 0}"));
        harness = new EngageHarness(campaigns.toString());
        harness.init();
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        // The event is expected to match the stock campaign's flow, which causes its steps to be
        // fetched and shown.
        CampaignTrigger.trackEventInContext("Order Placed", new JSONObject(), screen);
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ShadowLooper.idleMainLooper();
        PopupWindow loader = shadowOf(screen.getApplication()).getLatestPopupWindow();
        assertNotNull(loader);
        // The loader popup must exist, since it was shown during the fetch, but it has to be
        // hidden once the step's dialog is up.
        assertFalse(loader.isShowing());
        float density = screen.getResources().getDisplayMetrics().density;
        assertEquals((int) (60 * density), ((FrameLayout) loader.getContentView()).getChildAt(0).getLayoutParams().width);
    }

    @Test
    public void aCarouselPagesThroughItsCardsAndASwitchShowsItsItemByTheElementsPresence() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout screen = new FrameLayout(activity);
        activity.setContentView(screen);
        // autoScrollDelay is in milliseconds: after 1000 ms the pager should move from page 0 to
        // page 1, and circularScroll false stops it wrapping back.
        View carousel = AdViewBinder.createView(activity, new SlideNode(new JSONObject("{type: 'CAROUSEL', carouselConfig: {autoScroll: true,"
                + " autoScrollDelay: 1000, circularScroll: false}, children: [{type: 'TEXT', text: 'First'}, {type: 'TEXT', text: 'Second'}]}")), new Step(), null, true);
        // With primaryVisible false, the switch is expected to show its first child while no view
        // tagged kyc_done exists, and its second child once one does.
        View toggle = AdViewBinder.createView(activity, new SlideNode(new JSONObject("{type: 'SWITCH', viewState: {primaryVisible: false, elementId: 'kyc_done'},"
                + " children: [{type: 'TEXT', text: 'Complete KYC'}, {type: 'TEXT', text: 'Start investing'}]}")), new Step(), null, true);
        // The carousel gets a fixed 300 by 200 size so the pager has room to lay out its pages.
        screen.addView(carousel, new FrameLayout.LayoutParams(300, 200));
        screen.addView(toggle);
        ShadowLooper.idleMainLooper();
        ViewPager2 pager = StepMediaAndCaptureTest.find(carousel, ViewPager2.class);
        assertEquals(0, pager.getCurrentItem());
        // 1200 ms passes the 1000 ms delay once but not twice.
        ShadowLooper.idleMainLooper(1200, TimeUnit.MILLISECONDS);
        assertEquals(1, pager.getCurrentItem());

        assertNotNull(findByText(toggle, "Complete KYC"));
        TextView done = new TextView(activity);
        done.setTag("kyc_done");
        screen.addView(done);
        // Adding the tagged view and idling the looper lets the switch notice the element and swap
        // children.
        ShadowLooper.idleMainLooper();
        assertNotNull(findByText(toggle, "Start investing"));
        assertNull(findByText(toggle, "Complete KYC"));
    }
}
