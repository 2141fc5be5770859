/*
 * Pushes a batch of user attributes in the background. They are first merged into the SDK's user
 * properties. Each key is then upserted as text into the attributes table and added to a key/value
 * array, which is sent to the server at the end.
 */
package app.engagement2;

import android.os.AsyncTask;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

import app.plotline.view.DebugLog;
import app.trigger2.PlotlineSdk;
import plotline.api.PlotlineApi;

/**
 * Identifies the user with attributes: merges them into the SDK's user attributes, stores each in
 * the attributes table for the audience filters, and sends them to the server.
 */
public class JsonEvent extends AsyncTask<Void, Void, Void> {
    public final JSONObject attributes;

    public JsonEvent(JSONObject attributes) {
        this.attributes = attributes;
    }

    @Override
    public Void doInBackground(Void... voids) {
        PlotlineSdk.getInstance().mergeUserProperties(attributes);
        JSONArray sent = new JSONArray();
        try {
            Iterator<String> keys = attributes.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // The stored copy is text, so 42 becomes "42", while the sent array keeps the
                // original JSON value.
                String value = String.valueOf(attributes.get(key));
                sent.put(new JSONObject().put("key", key).put("value", attributes.get(key)));
                // Without a database the attribute is still sent, only not stored.
                if (PlotlineSdk.getInstance().getDatabase() == null) continue;
                AttributeDao dao = PlotlineSdk.getInstance().getDatabase().attributeDao();
                if (dao.getAttribute(key) == null) {
                    Attribute attribute = new Attribute();
                    attribute.attributeName = key;
                    attribute.attributeValue = value;
                    dao.insertAttributes(attribute);
                } else {
                    dao.updateAttributeValue(key, value);
                }
            }
        } catch (Exception e) {
            // An exception stops the loop, but the attributes gathered up to that point are still
            // sent below.
            DebugLog.logException(e);
        }
        PlotlineApi.sendUserAttributes(sent);
        return null;
    }
}
