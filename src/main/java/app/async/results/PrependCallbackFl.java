/*
 * Replies to a list listener when a call returns a status, putting it first in the supplied list
 * or sending a list made from the error.
 */
package app.async.results;

import java.util.ArrayList;

public class PrependCallbackFl implements AsyncResults.ResultCallback<AsyncResults.Status> {
    public final ArrayList results;
    public final messaging.MessageChannel.ListListener listener;

    public PrependCallbackFl(ArrayList results, messaging.MessageChannel.ListListener listener) {
        this.results = results;
        this.listener = listener;
    }

    @Override
    public void onFailure(Throwable error) {
        ArrayList<Object> l = AsyncResults.toFailureList(error);
        listener.reply(l);
    }

    @Override
    public void success(AsyncResults.Status result) {
        // [a] becomes [status, a]; the list given to the constructor is mutated before the reply.
        results.add(0, result);
        listener.reply(results);
    }
}
