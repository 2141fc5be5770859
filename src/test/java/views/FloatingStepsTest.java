/*
 * Tests for the two floating step kinds, the edge-snapping floater and the picture-in-picture
 * video, run through the full startFlow path with an EngageHarness. The harness serves one video
 * file from its media map, so the video steps can download it by URL. show starts a flow, waits
 * until FlowManager's activeDialog is showing and returns it, while every onStepEnd id is
 * collected in ended. tap feeds a down and an up event at the same point directly to a touch
 * listener, standing in for a user's tap on the floater.
 */
package views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static views.EngagementViewsTest.awaitRequests;

import android.app.Activity;
import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import app.engagement.Step;
import app.trigger2.FlowManager;
import app.video.AdDialog;
import app.video.AdViewBinder;
import app.video.ViewUtils;
import engage.EngageHarness;
import standin.engageserver.EngageServer;

/** The floating steps: the floater that snaps to an edge and the picture-in-picture video. */
@RunWith(RobolectricTestRunner.class)
public class FloatingStepsTest {
    EngageHarness harness;
    EngageServer server;
    Activity activity;
    List<String> ended = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // The media map makes the server answer "media/intro.mp4" with this body, and the video
        // tests build their fallbackUrl from that path.
        harness = new EngageHarness("{media: {'intro.mp4': 'ftyp'}}");
        server = harness.server;
        harness.init();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        harness.stop();
    }

    FlowManager.DialogHandle show(Step step) {
        // The step is marked valid before startFlow so the flow manager will show it.
        step.valid = true;
        FlowManager.startFlow(activity, step, new FlowManager.FlowEventListener() {
            public void onStepShown(String stepId) { }
            public void onStepSkipped(String stepId, String reason) { }
            public void onStepEnd(String stepId) { ended.add(stepId); }
        });
        // Showing happens asynchronously, so this blocks until the flow manager has an active
        // dialog that reports it is showing.
        EngageHarness.await(() -> FlowManager.getInstance().activeDialog != null && FlowManager.getInstance().activeDialog.isShowing());
        return FlowManager.getInstance().activeDialog;
    }

    /**
     * A down and an up at the same point, 50 ms apart, so the listener sees a tap and not a drag.
     * The looper then runs for a second so any posted snap or click work finishes.
     */
    static void tap(View.OnTouchListener listener, View view) {
        long now = SystemClock.uptimeMillis();
        listener.onTouch(view, MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        listener.onTouch(view, MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    @Test
    public void aTapOnTheFloaterRunsItsFirstImagesActionAndIsTracked() throws Exception {
        FlowManager.DialogHandle handle = show(EngagementViewsTest.step(Step.FLOATER, "{type: 'COLUMN', children: ["
                + "{type: 'IMAGE', url: 'https://cdn.example/offer.png', width: 64, height: 64, button: {id: 'btn-offer', action: 'END'}},"
                + "{type: 'IMAGE', url: 'https://cdn.example/peek.png', width: 24, height: 64}]}"));
        AdDialog dialog = (AdDialog) ShadowDialog.getLatestDialog();
        assertTrue(handle.isShowing());
        // Content frame, then its root container, then that container's first child: the first
        // image, which carries the button.
        View main = ((ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        // The AdDialog itself is the touch listener; the tap reaches it with the image as the
        // touched view.
        tap(dialog, main);
        assertEquals(List.of("step-1"), ended);
        JSONObject click = awaitRequests(server, "postFlowEvent", 1).get(0).getJSONObject("body");
        // The floater's tap runs the first image's button, so the event names btn-offer and ends
        // the step.
        assertEquals("btn-offer", click.getString("action"));
        assertTrue(click.getBoolean("isCompleted"));
    }

    @Test
    public void aPictureInPictureVideoInsideAColumnShowsAndLaterStepsStillShow() throws Exception {
        FlowManager.DialogHandle pip = show(EngagementViewsTest.step(Step.PIPVIDEO, "{type: 'COLUMN', children: [{type: 'TEXT', text: 'Tour'},"
                + " {type: 'VIDEO', fallbackUrl: '" + server.baseUrl() + "media/intro.mp4', video: {autoplay: true, repeat: false, playButtonUrl: '',"
                + " pauseButtonUrl: '', defaultMute: true, controlsVisible: false, pipWidth: 160, pipOffsetX: 16, pipOffsetY: 9,"
                + " closeButtonUrl: 'https://cdn.example/close.png'}}]}"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The window width is pipWidth converted from dp with truncation, 160 × density.
        assertEquals((int) (160 * activity.getResources().getDisplayMetrics().density), dialog.getWindow().getAttributes().width);
        ViewGroup container = (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        // The last child of the container is expected to be the close control, which dismisses the
        // picture-in-picture window.
        container.getChildAt(container.getChildCount() - 1).performClick();
        assertFalse(pip.isShowing());
        // After the picture-in-picture window closes, a new modal step must still show, so closing
        // it has to leave the flow manager free for later steps.
        assertTrue(show(EngagementViewsTest.step(Step.MODAL, EngagementViewsTest.LAYOUT)).isShowing());
    }

    @Test
    public void thePictureInPictureVideoPlaysInABoxThatExpandsAndTracksIt() throws Exception {
        FlowManager.DialogHandle handle = show(EngagementViewsTest.step(Step.PIPVIDEO, "{type: 'VIDEO', fallbackUrl: '" + server.baseUrl() + "media/intro.mp4',"
                + " video: {autoplay: true, repeat: false, playButtonUrl: '', pauseButtonUrl: '', defaultMute: true, controlsVisible: false,"
                + " pipWidth: 160, pipOffsetX: 16, pipOffsetY: 9, expandUrl: 'https://cdn.example/expand.png', closeButtonUrl: 'https://cdn.example/close.png'}}"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(handle.isShowing());
        assertNotNull(AdViewBinder.bindView(dialog.getWindow().getDecorView()));
        // The video is downloaded and cached on disk under the path ViewUtils derives from its
        // URL.
        assertTrue(new File(ViewUtils.getStoryVideoFile(activity, server.baseUrl() + "media/intro.mp4")).exists());
        float density = activity.getResources().getDisplayMetrics().density;
        assertEquals((int) (160 * density), dialog.getWindow().getAttributes().width);
        ViewGroup container = (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        // Child 1 is the expand control. Clicking it must grow the video view, child 0, to the
        // full display and post an EXPAND flow event.
        container.getChildAt(1).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        JSONObject expand = awaitRequests(server, "postFlowEvent", 1).get(0).getJSONObject("body");
        ViewGroup.LayoutParams full = container.getChildAt(0).getLayoutParams();
        assertEquals(activity.getResources().getDisplayMetrics().widthPixels, full.width);
        assertEquals(activity.getResources().getDisplayMetrics().heightPixels, full.height);
        assertEquals("EXPAND", expand.getString("action"));
        // Child 2 is the close control, which dismisses the window.
        container.getChildAt(2).performClick();
        assertFalse(handle.isShowing());
    }
}
