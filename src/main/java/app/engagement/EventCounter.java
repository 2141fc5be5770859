package app.engagement;

/**
 * Held by the SDK singleton; nothing in this SDK reads or changes it yet.
 */
public class EventCounter {
}
