/* Stand-in for Fyber's ad screens (not available here): plays the ad of the Intent's "kind" through and closes as
   a watching user does: a video finished (ENGAGEMENT_STATUS), an interstitial closed by the user (AD_STATUS),
   an offerwall left. */
package d.d.k;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.fyber.ads.interstitials.InterstitialAdCloseReason;

public class AdActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String kind = getIntent().getStringExtra("kind");
        Intent result = new Intent();
        if ("video".equals(kind)) {
            result.putExtra("ENGAGEMENT_STATUS", "CLOSE_FINISHED");
        } else if ("interstitial".equals(kind)) {
            result.putExtra("AD_STATUS", InterstitialAdCloseReason.ReasonUserClosedAd);
        }
        setResult(RESULT_OK, result);
        finish();
    }
}
