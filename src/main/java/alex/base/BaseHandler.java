package alex.base;

import alex.event.EventInfo;
import alex.storage.EventTable;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseHandler {

    /**
     * Stores the event in "alex.db", its parameters as one JSON object.
     */
    public void handle(Bundle bundle, EventInfo info) {
        JSONObject params = new JSONObject();
        for (String key : bundle.keySet()) {
            // JSONObject.wrap turns a null bundle value into JSONObject.NULL, so its key is kept
            // with a JSON null.
            try {
                params.put(key, JSONObject.wrap(bundle.get(key)));
            } catch (JSONException e) {
                // a NaN or infinite number has no JSON form; the key is left out
            }
        }
        EventTable.insert(info, params.toString());
    }
}
