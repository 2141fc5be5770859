/*
 * Tests for a step's side media, namely sound, haptics, a downloaded font and a Lottie animation,
 * and for the builder-mode page capture. setUp runs an EngageHarness with no flows and three named
 * media bodies, which the tests reach through media(name) as URLs on the local server. The sound
 * test records each ShadowMediaPlayer as it is created and checks that playback and vibration
 * start when the step shows and stop when its button ends it. The capture test builds a tagged
 * view tree, opens the debug panel and follows the upload and page-registration requests in the
 * server's log.
 */
package views;

import static engage.EngageHarness.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static views.EngagementViewsTest.findByText;

import android.Manifest;
import android.app.Activity;
import android.graphics.Typeface;
import android.os.Vibrator;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import app.engagement.Step;
import app.poll.view.DebugPanel;
import app.trigger2.FlowManager;
import engage.EngageHarness;

/** A step's sound, haptics, fonts and Lottie animations, and the page capture of builder mode. */
@RunWith(RobolectricTestRunner.class)
public class StepMediaAndCaptureTest {
    static final String LOTTIE = "{\"v\": \"5.7.4\", \"fr\": 30, \"ip\": 0, \"op\": 30, \"w\": 40, \"h\": 40, \"layers\": []}";
    EngageHarness harness;
    Activity activity;

    @Before
    public void setUp() throws Exception {
        harness = new EngageHarness(new JSONObject().put("flows", new JSONArray())
                .put("media", new JSONObject().put("chime.mp3", "ID3").put("brand.ttf", "font").put("loader.json", LOTTIE)).toString());
        harness.init();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        harness.stop();
    }

    /**
     * Turns a media name into its URL on the harness server, matching the keys given to the
     * harness in setUp.
     */
    String media(String name) {
        return harness.server.baseUrl() + "media/" + name;
    }

    @Test
    public void aStepsSoundAndVibrationRunWhileItShowsAndStopWhenItEnds() throws Exception {
        // Without the VIBRATE permission the shadow vibrator would not be expected to report
        // vibrating.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.VIBRATE);
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Collects each player's shadow as it is created so its state and data source can be
        // checked later.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        // Reports every data source as playable media lasting 1000 ms, so the player can reach
        // STARTED.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        Step step = EngagementViewsTest.step(Step.MODAL, EngagementViewsTest.LAYOUT);
        step.audioUrl = media("chime.mp3");
        step.hapticConfig = new app.engagement.VibrationPattern(new JSONObject("{pattern: [0, 200, 100, 200], amplitude: [0, 1, 0, 1]}"));
        FlowManager.startFlow(activity, step, new FlowManager.FlowEventListener() {
            public void onStepShown(String stepId) { }
            public void onStepSkipped(String stepId, String reason) { }
            public void onStepEnd(String stepId) { }
        });
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        // The sound is expected to be saved in the files directory under Step.FAKE_ID with an .mp3
        // extension, byte for byte as served.
        File sound = new File(activity.getFilesDir(), Step.FAKE_ID + ".mp3");
        assertEquals("ID3", new String(java.nio.file.Files.readAllBytes(sound.toPath())));
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
        assertEquals(DataSource.toDataSource(sound.getPath()), players.get(0).getDataSource());
        Vibrator vibrator = activity.getSystemService(Vibrator.class);
        assertTrue(shadowOf(vibrator).isVibrating());

        findByText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Start").performClick();
        // Ending the step through its button must release the player, which is then in END, and
        // cancel the vibration.
        assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
        assertTrue(shadowOf(vibrator).isCancelled());
    }

    @Test
    public void aLabelTakesItsFontAndALottieNodeItsAnimation() throws Exception {
        Step step = EngagementViewsTest.step(Step.MODAL, "{type: 'COLUMN', children: [{type: 'TEXT', text: 'Hello',"
                + " style: {font: {name: 'Brand', url: '" + media("brand.ttf") + "'}}}, {type: 'LOTTIE', url: '" + media("loader.json") + "', width: 40, height: 40}]}");
        FlowManager.DialogHandle[] handle = new FlowManager.DialogHandle[1];
        FlowManager.showStepByType(step, activity, null, (dialog, s, v) -> handle[0] = dialog, null, null);
        FlowManager.getInstance().activeDialog = handle[0];
        handle[0].show2();
        View root = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        TextView label = (TextView) findByText(root, "Hello");
        // The label starts with the default typeface and only changes once the font file has
        // downloaded, so the test waits for that.
        await(() -> label.getTypeface() != null && label.getTypeface() != Typeface.DEFAULT);
        // Exactly one file must appear in the fonts cache directory, the downloaded font.
        assertEquals(1, new File(activity.getCacheDir(), "fonts").listFiles().length);
        LottieAnimationView[] lottie = new LottieAnimationView[1];
        // Assigns inside the condition so the found view stays available for the assertion once
        // its composition has loaded.
        await(() -> (lottie[0] = find(root, LottieAnimationView.class)) != null && lottie[0].getComposition() != null);
        // The composition's end frame must match the value in the served LOTTIE JSON, which shows
        // the node loaded that file.
        assertEquals(30f, lottie[0].getComposition().getEndFrame(), 0.1);
    }

    /**
     * Generic pre-order depth-first search that returns the first view of the given class, the
     * root included, or null. It is also used by LoaderAndContainersTest.
     */
    static <T> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void thePageCaptureUploadsTheScreenAndRegistersThePageWithItsElements() throws Exception {
        FrameLayout screen = new FrameLayout(activity);
        // The tags act as element ids, expected to be reported in tree order: the parent first,
        // then its children in the order they were added.
        screen.setTag("order_card");
        for (String tag : new String[]{"buy_button", "sell_button"}) {
            TextView button = new TextView(activity);
            button.setTag(tag);
            screen.addView(button, new FrameLayout.LayoutParams(200, 80));
        }
        activity.setContentView(screen);
        // Tells the window's view root through reflection that the window is visible, before the
        // capture runs.
        ReflectionHelpers.callInstanceMethod(activity.getWindow().getDecorView().getViewRootImpl(), "dispatchAppVisibility",
                ReflectionHelpers.ClassParameter.from(boolean.class, true));
        ShadowLooper.idleMainLooper();
        FlowManager.showDebugPanel(activity);
        // The debug panel's action button starts the capture. The looper then idles a second for
        // the work it posts.
        DebugPanel.current.actionButton.performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        await(() -> harness.server.requests("registerPage").size() == 1);
        JSONObject upload = harness.server.requests("requestUploadUrl").get(0).getJSONObject("body");
        // The upload request names a clientPageId, and the image is expected to be sent exactly
        // once under a path logged by that id.
        assertEquals(1, harness.server.requests(upload.getString("clientPageId")).size());
        JSONObject page = harness.server.requests("registerPage").get(0).getJSONObject("body");
        // pageElements is re-parsed from its string form, which works whether it arrives as a JSON
        // array or as text.
        JSONArray elements = new JSONArray(page.get("pageElements").toString());
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < elements.length(); i++) ids.add(elements.getJSONObject(i).getString("clientElementId"));
        assertEquals(List.of("order_card", "buy_button", "sell_button"), ids);
        assertNotEquals(0, page.getInt("pageWidth"));
    }
}
