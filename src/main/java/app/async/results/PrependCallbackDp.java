/*
 * Replies to a list listener when an asynchronous call returns a string, placing it at the front
 * of the supplied list or sending a list from the error.
 */
package app.async.results;

import java.util.ArrayList;

public class PrependCallbackDp implements AsyncResults.ResultCallback<String> {
    public final ArrayList results;
    public final messaging.MessageChannel.ListListener listener;

    public PrependCallbackDp(ArrayList results, messaging.MessageChannel.ListListener listener) {
        this.results = results;
        this.listener = listener;
    }

    @Override
    public void onFailure(Throwable error) {
        ArrayList<Object> l = AsyncResults.toFailureList(error);
        listener.reply(l);
    }

    @Override
    public void success(String result) {
        // ["p"] becomes [result, "p"], mutating the list given to the constructor.
        results.add(0, result);
        listener.reply(results);
    }
}
