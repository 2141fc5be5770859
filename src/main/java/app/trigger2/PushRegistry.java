package app.trigger2;

/**
 * The push entry points under the name some callers use.
 */
public class PushRegistry extends PlotlinePush {
}
