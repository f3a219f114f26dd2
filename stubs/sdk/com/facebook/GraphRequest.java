/*
 * Stand-in for Facebook's SDK (not available here): answers, on the main thread, from graph data
 * that maps a path ("me", "me/friends", "me/likes/123": no leading "/", no "?query") to its object.
 * The data comes from setGraphData, else from the JSON file named by the system property
 * facebook.graph, read once. A missing path or a missing token answers with an error. Asked
 * "fields" (in the path's query or the parameters) keep only those fields, plus id, of the object
 * or of each object in its "data" list.
 */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GraphRequest {
    private static JSONObject graph;
    private final AccessToken token;
    private final String path;
    private final Callback callback;
    private String fields;

    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    public interface GraphJSONArrayCallback {
        void onCompleted(JSONArray objects, GraphResponse response);
    }

    public GraphRequest(AccessToken token, String path, Bundle parameters, HttpMethod method, Callback callback) {
        this.token = token;
        this.path = path.replaceFirst("^/", "").replaceFirst("\\?.*", "");
        this.callback = callback;
        Matcher asked = Pattern.compile("[?&]fields=([^&]*)").matcher(path);
        fields = asked.find() ? asked.group(1) : null;
    }

    /** The callback gets the "data" array of "me/friends" (null on error). */
    public static GraphRequest newMyFriendsRequest(AccessToken token, GraphJSONArrayCallback callback) {
        return new GraphRequest(token, "me/friends", null, HttpMethod.GET,
                r -> callback.onCompleted(r.getError() == null ? r.getJSONObject().optJSONArray("data") : null, r));
    }

    public static void setGraphData(JSONObject data) {
        graph = data;
    }

    public void setParameters(Bundle parameters) {
        // Only the fields parameter is read, and the fields from the path stay when it is absent;
        // the SDK sends every parameter.
        fields = parameters.getString("fields", fields);
    }

    public GraphResponse executeAndWait() {
        try {
            JSONObject json = token == null ? null : only(graph().optJSONObject(path));
            return new GraphResponse(json, token == null ? "no access token" : "no graph data at " + path);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    public void executeAsync() {
        // The lookup runs on the main thread here; the SDK makes the request on a background
        // thread and answers on the main thread.
        new Handler(Looper.getMainLooper()).post(() -> callback.onCompleted(executeAndWait()));
    }

    private JSONObject only(JSONObject json) throws JSONException {
        if (json == null || fields == null) {
            return json;
        }
        JSONArray data = json.optJSONArray("data");
        if (data != null) {
            JSONArray kept = new JSONArray();
            for (int i = 0; i < data.length(); i++) {
                kept.put(only(data.getJSONObject(i)));
            }
            return new JSONObject().put("data", kept);
        }
        JSONObject kept = new JSONObject();
        for (String name : ("id," + fields).split(",")) {
            if (json.has(name)) {
                kept.put(name, json.get(name));
            }
        }
        return kept;
    }

    private static JSONObject graph() {
        if (graph == null) {
            String file = System.getProperty("facebook.graph");
            try {
                graph = new JSONObject(file == null ? "{}" : new String(Files.readAllBytes(Paths.get(file))));
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
        return graph;
    }
}
