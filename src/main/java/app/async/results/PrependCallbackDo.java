/*
 * Answers a list listener when a call with no return value ends, with null prepended to the
 * supplied list or a list made from the error.
 */
package app.async.results;

import java.util.ArrayList;

public class PrependCallbackDo implements AsyncResults.VoidCallback {
    public final ArrayList results;
    public final messaging.MessageChannel.ListListener listener;

    public PrependCallbackDo(ArrayList results, messaging.MessageChannel.ListListener listener) {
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
        // [x, y] becomes [null, x, y]; the caller's list is changed in place.
        results.add(0, null);
        listener.reply(results);
    }
}
