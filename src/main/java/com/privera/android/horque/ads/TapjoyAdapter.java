/*
 * Connects native game messages to the Tapjoy SDK. requestPlacement creates a TJPlacement with
 * this adapter as its listener, and onContentReady shows the content only if it belongs to the
 * latest request. The offerwall and video show messages also queue a matching "_FINISHED" message
 * through HorqueActivity.postMessage, and handleMessage forwards that name to the native side.
 * onStart and onStop pass the activity's lifecycle on to Tapjoy, so attach must run before them.
 */
package com.privera.android.horque.ads;

import android.os.Bundle;
import android.util.Log;

import com.privera.android.horque.HorqueActivity;
import com.privera.android.horque.HorqueModule;
import com.privera.android.horque.NativeBindings;
import com.tapjoy.TJActionRequest;
import com.tapjoy.TJConnectListener;
import com.tapjoy.TJError;
import com.tapjoy.TJPlacement;
import com.tapjoy.TJPlacementListener;
import com.tapjoy.Tapjoy;

public class TapjoyAdapter implements HorqueModule, TJConnectListener, TJPlacementListener
{
    private HorqueActivity activity = null;
    /**
     * Passed to Tapjoy.setUserID when the connection succeeds.
     */
    private String userId = "";

    public TapjoyAdapter()
    {
    }

    /**
     * The most recently requested placement; each requestPlacement call replaces it.
     */
    private TJPlacement placement = null;

    public void attach(HorqueActivity parent)
    {
        activity = parent;
        activity.addListener(this);
    }

    public void detach()
    {
        activity.removeListener(this);
    }

    public void onResume()
    {
        cacheVideo();
    }

    /**
     * Uses the activity stored by attach.
     */
    public void onStart()
    {
        Tapjoy.onActivityStart(activity);
    }

    public void onStop()
    {
        Tapjoy.onActivityStop(activity);
    }

    public void initialize(String userId)
    {
    }

    public void onConnectSuccess()
    {
        Log.e("XXX", "success");
        // The user id and a consent value of "1" are set only after a successful connect.
        Tapjoy.setUserID(userId);
        Tapjoy.setUserConsent("1");
    }

    public void onConnectFailure()
    {
        Log.e("XXX", "failure");
    }

    public void onRequestSuccess(TJPlacement placement)
    {
    }

    public void onRequestFailure(TJPlacement placement, TJError error)
    {
    }

    public void onContentReady(TJPlacement placement)
    {
        // Compares by reference, so content from an earlier placement that becomes ready after a
        // newer request is not shown.
        if (placement == this.placement)
        {
            placement.showContent();
        }
    }

    public void onContentShow(TJPlacement placement)
    {
    }

    public void onContentDismiss(TJPlacement placement)
    {
    }

    public void onPurchaseRequest(TJPlacement placement, TJActionRequest request, String productID)
    {
    }

    public void onRewardRequest(TJPlacement placement, TJActionRequest request, String itemID, int quantity)
    {
    }

    public void onClick(TJPlacement placement)
    {
    }

    public void requestPlacement(String placementName)
    {
        // The adapter is the listener, which is how onContentReady later receives this placement.
        placement = new TJPlacement(activity, placementName, this);
        placement.requestContent();
    }

    @Override
    public boolean handleMessage(Bundle args)
    {
        // Returns true for each name listed here and false for any other.
        String what = args.getString("what");

        if (what.equals("TAPJOY_INIT"))
        {
            initialize(args.getString("arg0"));
        }
        else if (what.equals("SHOW_TAPJOY_OFFERWALL"))
        {
            showOfferwall();
            // The matching FINISHED message is queued right after showOfferwall returns, and the
            // branch for it below forwards it to the native side.
            HorqueActivity.postMessage("SHOW_TAPJOY_OFFERWALL_FINISHED", 500L);
        }
        else if (what.equals("SHOW_TAPJOY_ANNOUNCEMENT"))
        {
            requestPlacement(args.getString("arg0"));
        }
        else if (what.equals("SHOW_TAPJOY_OFFERWALL_FINISHED"))
        {
            NativeBindings.SendNativeMessage("SHOW_TAPJOY_OFFERWALL_FINISHED");
        }
        else if (what.equals("TAPJOY_DO_CACHE_VIDEO"))
        {
            cacheVideo();
        }
        else if (what.equals("IS_TAPJOY_VIDEO_AD_AVAILABLE"))
        {
            // Always answers false, whatever the SDK state.
            NativeBindings.PostNativeResult(false);
        }
        else if (what.equals("SHOW_TAPJOY_VIDEO_AD"))
        {
            showVideo();
            HorqueActivity.postMessage("SHOW_TAPJOY_VIDEO_AD_FINISHED", 500L);
        }
        else if (what.equals("SHOW_TAPJOY_VIDEO_AD_FINISHED"))
        {
            NativeBindings.SendNativeMessage("SHOW_TAPJOY_VIDEO_AD_FINISHED");
        }
        else
        {
            return false;
        }

        return true;
    }

    public void cacheVideo()
    {
    }

    public void onPause()
    {
    }

    public void showVideo()
    {
    }

    public void showOfferwall()
    {
    }
}
