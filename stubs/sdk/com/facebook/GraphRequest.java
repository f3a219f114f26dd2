/*
 * Stand-in for Facebook's SDK (not available here): answers, on the main thread, from graph data
 * that maps a path ("me", "me/friends", "me/likes/123": no leading "/", no "?query") to its object.
 * The data comes from setGraphData, else from the JSON file named by the system property
 * facebook.graph, read once. A missing path or a missing token answers with an error.
 */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.file.Files;
import java.nio.file.Paths;

public class GraphRequest {
    private static JSONObject graph;
    private final AccessToken token;
    private final String path;
    private final Callback callback;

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
    }

    /** The callback gets the "data" array of "me/friends" (null on error). */
    public static GraphRequest newMyFriendsRequest(AccessToken token, GraphJSONArrayCallback callback) {
        return new GraphRequest(token, "me/friends", null, HttpMethod.GET,
                r -> callback.onCompleted(r.getError() == null ? r.getJSONObject().optJSONArray("data") : null, r));
    }

    public static void setGraphData(JSONObject data) {
        graph = data;
    }

    /** The graph data answers whole objects, so parameters (such as "fields") change nothing. */
    public void setParameters(Bundle parameters) {
    }

    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(() -> {
            JSONObject json = token == null ? null : graph().optJSONObject(path);
            callback.onCompleted(new GraphResponse(json, token == null ? "no access token" : "no graph data at " + path));
        });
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
