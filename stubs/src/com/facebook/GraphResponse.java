// Stand-in for com.facebook.GraphResponse (Facebook SDK, not served): the answer of a stand-in
// Graph request, either a JSON object or an error.
package com.facebook;

import org.json.JSONArray;
import org.json.JSONObject;

public class GraphResponse {

    private final JSONObject object;
    private final FacebookRequestError error;

    GraphResponse(JSONObject object, FacebookRequestError error) {
        this.object = object;
        this.error = error;
    }

    public JSONObject getJSONObject() {
        return object;
    }

    /** The "data" list of a list answer such as /me/friends, else null. */
    public JSONArray getJSONArray() {
        return object == null ? null : object.optJSONArray("data");
    }

    public FacebookRequestError getError() {
        return error;
    }
}
