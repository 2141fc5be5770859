package widget;

import callbacks.ChangeCallback;

/**
 * The widget change callback under the name the Flutter platform view uses.
 */
public interface PigeonMessages extends ChangeCallback {
}
