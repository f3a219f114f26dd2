/* Stand-in for Facebook's SDK (not available here): a graph request's answer, an object or an error. */
package com.facebook;

import org.json.JSONObject;

public class GraphResponse {
    private final JSONObject json;
    private final FacebookException error;

    GraphResponse(JSONObject json, String error) {
        this.json = json;
        this.error = json == null ? new FacebookException(error) : null;
    }

    public FacebookException getError() {
        return error;
    }

    public JSONObject getJSONObject() {
        return json;
    }
}
