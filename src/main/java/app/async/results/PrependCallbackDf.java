/*
 * Replies to a list listener when an asynchronous call yields a list of strings, prepending it to
 * the supplied list or sending a list built from the error.
 */
package app.async.results;

import java.util.ArrayList;
import java.util.List;

public class PrependCallbackDf implements AsyncResults.ResultCallback<List<String>> {
    public final ArrayList results;
    public final messaging.MessageChannel.ListListener listener;

    public PrependCallbackDf(ArrayList results, messaging.MessageChannel.ListListener listener) {
        this.results = results;
        this.listener = listener;
    }

    @Override
    public void onFailure(Throwable error) {
        ArrayList<Object> l = AsyncResults.toFailureList(error);
        listener.reply(l);
    }

    @Override
    public void success(List<String> result) {
        // The string list goes in as one element, not spread out: [a] becomes [[s1, s2], a].
        results.add(0, result);
        listener.reply(results);
    }
}
