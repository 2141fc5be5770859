package referrer;

/**
 * Setup reports a response code, while a disconnect is reported separately and carries no code.
 */
public interface InstallReferrerListener {

    /**
     * Called when the referrer setup has finished, with its response code.
     */
    void onGetAppsReferrerSetupFinished(int respCode);

    /**
     * Called when the referrer service has been disconnected.
     */
    void onGetAppsServiceDisconnected();
}
