package callback;

/**
 * Handle for a registration; calling unregister ends it.
 */
public interface Subscription {

    /**
     * Unregisters this subscription.
     */
    void unregister();
}
