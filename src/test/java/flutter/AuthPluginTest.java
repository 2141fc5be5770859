/*
 * Drives the auth plugin through its pigeon message channels from a simulated Dart side on a real
 * MainActivity engine. Each test sends an argument list to a "dev.flutter.pigeon.auth." channel
 * and reads back the reply list. On success the reply's first entry is the result; on failure the
 * reply is an error code followed by a message and details. Auth-state and token streams are first
 * registered, which yields a channel name, and are then started with a "listen" method call. Their
 * events are read back from what the native side sent on that channel.
 */
package flutter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import com.example.sbi_capital_securities.MainActivity;
import com.google.firebase.FirebaseApp;
import io.flutter.plugin.common.FlutterException;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AuthPluginTest {
    /**
     * Prefix of every channel name; send appends "Api.method" to it.
     */
    private static final String API = "dev.flutter.pigeon.auth.";
    /**
     * Names the Firebase app that every call acts on; "[DEFAULT]" is the default app's name.
     */
    private static final Map<String, Object> APP = Collections.singletonMap("appName", "[DEFAULT]");

    private DartSide dart;

    @Before
    public void setUp() {
        // Clears the Firebase apps left by an earlier test, so each test initializes its apps
        // afresh.
        FirebaseApp.clearInstancesForTest();
        // setup() takes the activity through create, start and resume, which attaches its engine;
        // DartSide then sits on that engine's executor.
        dart = new DartSide(Robolectric.buildActivity(MainActivity.class).setup().get().getFlutterEngine());
    }

    /**
     * Wraps the varargs into the argument list the pigeon codec expects, and casts the decoded
     * reply, which these channels answer as a list.
     */
    private List<?> send(String method, Object... args) {
        return (List<?>) dart.send(API + method, Arrays.asList(args));
    }

    @Test
    public void signsInAUserAndStreamsTheAuthState() {
        // Registering only returns a channel name; nothing is streamed until Dart calls "listen"
        // on it.
        String stream = (String) send("AuthApi.registerAuthStateListener", APP).get(0);
        dart.call(stream, "listen", null);

        List<?> created = send("AuthApi.createUserWithEmailAndPassword", APP, "ana@example.com", "secret1");
        Map<?, ?> user = (Map<?, ?>) ((Map<?, ?>) created.get(0)).get("user");
        assertEquals("ana@example.com", user.get("email"));
        send("AuthApi.signOut", APP);
        List<?> signedIn = send("AuthApi.signInWithEmailAndPassword", APP, "ana@example.com", "secret1");

        assertEquals(user, ((Map<?, ?>) signedIn.get(0)).get("user"));
        List<Object> events = dart.events(stream);
        // One event arrives for each auth change after listen: the sign-up, the sign-out and the
        // sign-in, in that order.
        assertEquals(3, events.size());
        assertEquals(user, ((Map<?, ?>) events.get(0)).get("user"));
        // After the sign-out, the event carries no user.
        assertNull(((Map<?, ?>) events.get(1)).get("user"));
        assertEquals("[DEFAULT]", ((Map<?, ?>) events.get(2)).get("appName"));
    }

    @Test
    public void aSecondRegistrationReplacesTheStreamSoEventsArriveOnce() {
        String first = (String) send("AuthApi.registerIdTokenListener", APP).get(0);
        dart.call(first, "listen", null);
        String stream = (String) send("AuthApi.registerIdTokenListener", APP).get(0);
        // Registering again for the same app hands back the same channel name, so the second
        // listen replaces the first stream instead of adding a listener.
        assertEquals(first, stream);
        dart.call(stream, "listen", null);

        send("AuthApi.createUserWithEmailAndPassword", APP, "di@example.com", "secret4");
        dart.call(stream, "cancel", null);
        send("AuthApi.signOut", APP);
        List<Object> events = dart.events(stream);
        assertEquals("one event for the sign-up, none after the cancel", 1, events.size());
        assertEquals("di@example.com", ((Map<?, ?>) ((Map<?, ?>) events.get(0)).get("user")).get("email"));
    }

    @Test
    public void listeningAgainOnARunningStreamRestartsItSoEventsArriveOnce() {
        String stream = (String) send("AuthApi.registerIdTokenListener", APP).get(0);
        dart.call(stream, "listen", null);
        // A second listen on a running stream restarts it instead of doubling it, as the
        // single-event count below confirms.
        dart.call(stream, "listen", null);
        send("AuthApi.createUserWithEmailAndPassword", APP, "ed@example.com", "secret5");
        dart.call(stream, "cancel", null);
        send("AuthApi.signOut", APP);
        assertEquals("one event for the sign-up, none after the cancel", 1, dart.events(stream).size());
        try {
            // After the cancel no stream is left, so a second cancel is answered with an error
            // envelope, which DartSide.call rethrows.
            dart.call(stream, "cancel", null);
            fail();
        } catch (FlutterException e) {
            assertEquals("No active stream to cancel", e.getMessage());
        }
    }

    @Test
    public void enrollsASecondFactorAndResolvesTheSignInThatNeedsIt() {
        send("AuthApi.createUserWithEmailAndPassword", APP, "bo@example.com", "secret2");
        // The user map's "id" is a handle that the resolver API accepts in place of the user.
        String userHandle = (String) ((Map<?, ?>) send("UserApi.getUser", APP).get(0)).get("id");
        Map<?, ?> info = (Map<?, ?>) send("SecondFactorResolverApi.resolveSecondFactor", userHandle).get(0);
        String sessionId = (String) info.get("sessionId");
        assertEquals(30L, info.get("timeoutSeconds"));
        String url = (String) send("SecondFactorHandlerApi.getIdToken", sessionId, null, null).get(0);
        // The URL is an otpauth TOTP link. Its label is the app name and email, percent-encoded,
        // and its secret is the session id.
        assertTrue(url, url.startsWith("otpauth://totp/%5BDEFAULT%5D:bo%40example.com?secret=" + sessionId));

        // The session and a code yield an enrollment handle, which reauthenticate then takes along
        // with the display name "authenticator".
        String enrollment = (String) send("SecondFactorResolverApi.beginSecondFactorSignIn", sessionId, "123456").get(0);
        // A success with no value is a one-element list holding null.
        assertEquals(Collections.singletonList(null), send("UserApi.reauthenticate", APP, enrollment, "authenticator"));
        Map<String, Object> phone = new java.util.HashMap<>();
        // These keys reuse the email-and-password credential map; the "phone" argument picks the
        // factor kind.
        phone.put("email", "verification-1");
        phone.put("password", "654321");
        send("UserApi.linkWithEmail", APP, phone, "phone");
        List<?> factors = (List<?>) send("UserApi.getUserProviders", APP).get(0);
        // Two factors now exist: the authenticator first and the phone factor second, which is
        // unlinked next by its uid.
        assertEquals(2, factors.size());
        send("UserApi.unlinkProvider", APP, ((Map<?, ?>) factors.get(1)).get("uid"));
        Map<?, ?> totp = (Map<?, ?>) ((List<?>) send("UserApi.getUserProviders", APP).get(0)).get(0);
        assertEquals("authenticator", totp.get("displayName"));
        send("SecondFactorHandlerApi.unenrollSecondFactor", sessionId, url);
        // Robolectric's shadow application records started activities, so the one opened by
        // unenrollSecondFactor can be read back, with the URL as its data.
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(url, opened.getDataString());

        send("AuthApi.signOut", APP);
        List<?> held = send("AuthApi.signInWithEmailAndPassword", APP, "bo@example.com", "secret2");
        // Signing in with an enrolled factor answers an error list whose third entry holds the
        // hints and a resolverHandle.
        assertEquals("ERROR_MULTI_FACTOR_AUTH_REQUIRED", held.get(0));
        Map<?, ?> details = (Map<?, ?>) held.get(2);
        assertEquals(Collections.singletonList(totp), details.get("hints"));
        // The hint's uid plus a code gives an assertion string. resolveMultiFactor takes it
        // together with the resolver handle to finish the sign-in.
        String assertion = (String) send("SecondFactorResolverApi.beginSecondFactorEnroll", totp.get("uid"), "123456").get(0);
        List<?> resolved = send("MultiFactorApi.resolveMultiFactor", details.get("resolverHandle"), null, assertion);
        assertEquals("bo@example.com", ((Map<?, ?>) ((Map<?, ?>) resolved.get(0)).get("user")).get("email"));
    }

    @Test
    public void answersFailuresAsErrorLists() {
        // With no user signed in the call fails; only the code and the message are compared.
        List<?> noUser = send("UserApi.getUser", APP);
        assertEquals(Arrays.asList("TaggedView", "app.ui.tags.TaggedView: No user is signed in"), noUser.subList(0, 2));
        assertEquals(Arrays.asList("unknown", "No user is signed in", null), send("UserApi.unlinkProvider", APP, "x"));
        assertEquals(Arrays.asList("unknown", "Resolver not found", null),
                send("MultiFactorApi.resolveMultiFactor", "no-such-handle", null, null));

        send("AuthApi.createUserWithEmailAndPassword", APP, "cy@example.com", "secret3");
        assertEquals("ERROR_EMAIL_ALREADY_IN_USE",
                send("AuthApi.createUserWithEmailAndPassword", APP, "cy@example.com", "other").get(0));
        assertEquals("ERROR_WRONG_PASSWORD",
                send("AuthApi.signInWithEmailAndPassword", APP, "cy@example.com", "wrong").get(0));
        // An unknown app name surfaces with the exception's simple class name in the code slot.
        assertEquals("IllegalStateException",
                send("AuthApi.signOut", Collections.singletonMap("appName", "no-such-app")).get(0));
    }
}
