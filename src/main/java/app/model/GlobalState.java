package app.model;

/**
 * The module's delay state: the least time between two in-apps, when the last one showed and the
 * time now, all in seconds.
 */
public final class GlobalState {

    private final long globalDelay;
    private final long lastShowTime;
    private final long currentDeviceTime;

    public GlobalState(long globalDelay, long lastShowTime, long currentDeviceTime) {
        this.globalDelay = globalDelay;
        this.lastShowTime = lastShowTime;
        this.currentDeviceTime = currentDeviceTime;
    }

    public long getGlobalDelay() {
        return globalDelay;
    }

    public long getLastShowTime() {
        return lastShowTime;
    }

    public long getCurrentDeviceTime() {
        return currentDeviceTime;
    }
}
