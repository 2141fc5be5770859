/*
 * Declares a bridge keyed by an integer channel and a method name. It covers checking, setting and
 * removing handlers, sending messages and responses, making synchronous calls, and attaching or
 * destroying a FlutterJNI object.
 */
package app.flutter;

import io.flutter.embedding.engine.FlutterJNI;

import keyboard.PigeonMessages;

public interface FlutterJniBridge {

    boolean hasHandler(int channel, String methodName);
    void sendResponse(int channel, String methodName);
    String callSync(int channel, String methodName);

    void destroy();

    void attachJni(FlutterJNI jni);

    void sendMessage(int channel, String methodName);

    void removeMessageHandler(int channel, String methodName);

    void setMessageHandler(PigeonMessages handler);
}
