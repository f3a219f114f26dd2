/*
 * Stand-in for Facebook's SDK screens (not available here): answers at once as an accepting user
 * does. Sign-in (LoginManager.ACTION_LOGIN): RESULT_OK. Game request (GameRequestDialog.ACTION_REQUEST):
 * RESULT_OK with the ids of the friends in the graph data ("me/friends") as the recipients, or
 * RESULT_CANCELED when the graph has no friends for the current token.
 */
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.share.widget.GameRequestDialog;

import org.json.JSONArray;

public class FacebookActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent result = new Intent();
        if (GameRequestDialog.ACTION_REQUEST.equals(getIntent().getAction())) {
            GraphResponse friends = new GraphRequest(AccessToken.getCurrentAccessToken(), "me/friends", null, HttpMethod.GET, null)
                    .executeAndWait();
            JSONArray data = friends.getError() == null ? friends.getJSONObject().optJSONArray("data") : null;
            if (data == null) {
                setResult(RESULT_CANCELED);
                finish();
                return;
            }
            String[] recipients = new String[data.length()];
            for (int i = 0; i < recipients.length; i++) {
                recipients[i] = data.optJSONObject(i).optString("id");
            }
            result.putExtra(GameRequestDialog.EXTRA_RECIPIENTS, recipients);
        }
        setResult(RESULT_OK, result);
        finish();
    }
}
