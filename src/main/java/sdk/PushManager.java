package sdk;

import app.trigger2.PlotlinePush;

/**
 * The push entry points under the name the notification router uses.
 */
public class PushManager extends PlotlinePush {
}
