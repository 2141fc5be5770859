/*
 * Replies to a list listener after a valueless asynchronous call, putting null before the supplied
 * items or sending a list built from the error.
 */
package app.async.results;

import java.util.ArrayList;

public class PrependCallbackDn implements AsyncResults.VoidCallback {
    public final ArrayList results;
    public final messaging.MessageChannel.ListListener listener;

    public PrependCallbackDn(ArrayList results, messaging.MessageChannel.ListListener listener) {
        this.results = results;
        this.listener = listener;
    }

    @Override
    public void onFailure(Throwable error) {
        ArrayList<Object> l = AsyncResults.toFailureList(error);
        listener.reply(l);
    }

    @Override
    public void onEmptySuccess() {
        // null stands in at index 0, so [a] becomes [null, a].
        results.add(0, null);
        listener.reply(results);
    }
}
