package flutter;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.StandardMessageCodec;
import io.flutter.plugin.common.StandardMethodCodec;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/** Plays the Dart side of an engine in tests. */
public final class DartSide {
    private final DartExecutor dart;
    private final List<String> channels = new ArrayList<>();
    private final List<ByteBuffer> messages = new ArrayList<>();

    public DartSide(FlutterEngine engine) {
        dart = engine.getDartExecutor();
        DartExecutor.setDartSide((channel, message, reply) -> {
            channels.add(channel);
            messages.add(message);
            reply.reply(null);
        });
    }

    /** A method call; answers the reply envelope's value or throws its FlutterException. */
    public Object call(String channel, String method, Object arguments) {
        ByteBuffer[] reply = new ByteBuffer[1];
        dart.dispatchMessageFromDart(channel,
                StandardMethodCodec.INSTANCE.encodeMethodCall(new MethodCall(method, arguments)), bytes -> reply[0] = bytes);
        shadowOf(Looper.getMainLooper()).idle();
        return StandardMethodCodec.INSTANCE.decodeEnvelope(reply[0]);
    }

    /** A message on a message channel; answers the decoded reply. */
    public Object send(String channel, Object message) {
        Object[] reply = new Object[1];
        dart.dispatchMessageFromDart(channel, StandardMessageCodec.INSTANCE.encodeMessage(message),
                bytes -> reply[0] = StandardMessageCodec.INSTANCE.decodeMessage(bytes));
        shadowOf(Looper.getMainLooper()).idle();
        return reply[0];
    }

    /** The events the native side has streamed on the channel so far. */
    public List<Object> events(String channel) {
        List<Object> events = new ArrayList<>();
        for (int i = 0; i < channels.size(); i++) {
            if (channels.get(i).equals(channel)) events.add(StandardMethodCodec.INSTANCE.decodeEnvelope(messages.get(i)));
        }
        return events;
    }
}
