/*
 * Stand-in for the Facebook SDK's GraphResponse.
 */
package com.facebook;

import org.json.JSONObject;

public class GraphResponse {

    private final JSONObject body;

    public GraphResponse(JSONObject body) {
        this.body = body;
    }

    public JSONObject getJSONObject() {
        return body;
    }
}
