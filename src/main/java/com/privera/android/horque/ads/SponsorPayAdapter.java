/*
 * Connects native game messages to an ad SDK for three ad kinds: video, interstitial and
 * offerwall. handleMessage dispatches on the "what" string to cache, query and show methods. Each
 * cache method starts a request whose callback either stores the returned Intent or clears it, and
 * a per-kind caching flag blocks a second request while one is pending. Each show method launches
 * the stored Intent with startActivityForResult under its own request code and then drops it, so
 * one cached Intent is shown once. onActivityResult turns the outcome into native messages and
 * re-caches video and offerwall; attach must run before the other calls, since they use the
 * activity and the ids it reads.
 */
package com.privera.android.horque.ads;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.fyber.ads.interstitials.InterstitialAdCloseReason;
import com.privera.android.horque.HorqueActivity;
import com.privera.android.horque.HorqueModule;
import com.privera.android.horque.NativeBindings;

public class SponsorPayAdapter implements HorqueModule
{
    /**
     * Set by attach and cleared by detach; initialize and the cache and show methods all
     * dereference it.
     */
    private HorqueActivity activity = null;
    /**
     * Both are read from the native bindings in attach and handed to the SDK in initialize, so
     * initialize must follow attach.
     */
    private String securityToken, appId;

    /**
     * onActivityResult tells the ad kinds apart only by comparing these codes, so the three values
     * must stay distinct.
     */
    private static int videoRequestCode = 5902;
    private static int interstitialRequestCode = 9012;
    private static int offerwallRequestCode = 8088;

    /**
     * A non-null Intent means that kind of ad is ready; the show methods null it after launching,
     * so it can't be launched twice.
     */
    private Intent videoAd = null;
    private Intent interstitialAd = null;
    private Intent offerwallAd = null;

    /**
     * True from the launch of a request until one of its three callbacks runs; while set, the
     * cache methods return early and the show methods do nothing.
     */
    private boolean videoCaching = false;
    private boolean interstitialCaching = false;
    private boolean offerwallCaching = false;
    /**
     * Null until a setup succeeds, and reset to null when a setup throws, so the next initialize
     * call runs the setup again.
     */
    private String initializedUserId = null;
    /**
     * Placement of the cached or pending video, compared in cacheVideo to decide whether a new
     * request is needed.
     */
    private String videoPlacement = "";

    public SponsorPayAdapter()
    {
    }

    /**
     * Returns at once while any video request is pending, whatever its placement, or when a video
     * is cached for the same placement. For example, with a video cached for "level1", a call with
     * "level2" drops that video, stores "level2" and starts a new request.
     */
    public void cacheVideo(String placement)
    {
        if (videoCaching) { return; }
        if (videoAd != null && videoPlacement.equals(placement)) { return; }

        videoAd = null;
        videoPlacement = placement;

        // Create request info
        d.d.k.g request = d.d.k.h.a(new d.d.k.e()
        {
            // On success the Intent becomes the ready video and the pending flag is cleared, which
            // lets showVideo launch it.
            public void a(Intent intent)
            {
                Log.d("Horque", "SponsorPay Video: onAdAvailable");
                videoAd = intent;
                videoCaching = false;
            }

            // No-fill and error (below) both leave no ad and clear the flag, so a later cacheVideo
            // call can retry.
            public void a(d.d.d.b_2 info)
            {
                Log.d("Horque", "SponsorPay Video: onAdNotAvailable");
                videoAd = null;
                videoCaching = false;
            }

            public void a(d.d.k.f error)
            {
                Log.d("Horque", "SponsorPay Video: onRequestError: " + error.getDescription());
                videoAd = null;
                videoCaching = false;
            }
        });

        // An empty placement adds no "pub0" parameter; onActivityResult re-caches with "" and so
        // always takes this path.
        if (placement.isEmpty() == false)
        {
            // Assign custom parameters defined by your internal mediation network
            request.a("pub0", placement);
        }

        // Launch caching
        request.a(activity);
        // Marked pending only after the request is launched.
        videoCaching = true;
    }

    /**
     * Same guard as cacheVideo without a placement: a pending request or a cached interstitial
     * makes the call a no-op.
     */
    public void cacheInterstitial()
    {
        if (interstitialCaching) { return; }
        if (interstitialAd != null) { return; }

        // Create request info
        d.d.k.g request = d.d.k.c_2.a(new d.d.k.e()
        {
            public void a(Intent intent)
            {
                Log.d("Horque", "SponsorPay Interstitial: onAdAvailable");
                interstitialAd = intent;
                interstitialCaching = false;
            }

            public void a(d.d.d.b_2 info)
            {
                Log.d("Horque", "SponsorPay Interstitial: onAdNotAvailable");
                interstitialAd = null;
                interstitialCaching = false;
            }

            public void a(d.d.k.f error)
            {
                Log.d("Horque", "SponsorPay Interstitial: onRequestError: " + error.getDescription());
                interstitialAd = null;
                interstitialCaching = false;
            }
        });

        // Launch caching
        request.a(activity);
        interstitialCaching = true;
    }
    
    /**
     * Same guard as cacheInterstitial; every offerwall request carries "pub1" set to "offerwall".
     */
    public void cacheOfferwall()
    {
        if (offerwallCaching) { return; }
        if (offerwallAd != null) { return; }

        // Create request info
        d.d.k.g request = d.d.k.d_2.a(new d.d.k.e()
        {
            public void a(Intent intent)
            {
                Log.d("Horque", "SponsorPay Offerwall: onAdAvailable");
                offerwallAd = intent;
                offerwallCaching = false;
            }

            public void a(d.d.d.b_2 info)
            {
                Log.d("Horque", "SponsorPay Offerwall: onAdNotAvailable");
                offerwallAd = null;
                offerwallCaching = false;
            }

            public void a(d.d.k.f error)
            {
                Log.d("Horque", "SponsorPay Offerwall: onRequestError: " + error.getDescription());
                offerwallAd = null;
                offerwallCaching = false;
            }
        });

        // Assign custom parameters defined by your internal mediation network
        request.a("pub1", "offerwall");

        // Launch caching
        request.a(activity);
        offerwallCaching = true;
    }

    /**
     * Registers this adapter with the activity and reads the app id and security token that
     * initialize needs.
     */
    public void attach(HorqueActivity parent)
    {
        activity = parent;
        activity.addListener(this);
        appId = NativeBindings.GetThirdpartyId("SPONSORPAY_APP_ID");
        securityToken = NativeBindings.GetThirdpartyId("SPONSORPAY_SECURITY_TOKEN");
    }

    /**
     * After this the activity is null, so any later call that uses it needs a new attach first.
     */
    public void detach()
    {
        activity.removeListener(this);
        activity = null;
    }

    public void onResume()
    {

    }

    public void onPause()
    {

    }

    /**
     * Returns true without touching the SDK when the given id matches the one already set up.
     * Otherwise the id is stored first, the SDK setup runs, and every cached ad and pending flag
     * is reset. For example, initialize("u1") then initialize("u1") returns true twice but sets up
     * once; a following initialize("u2") sets up again and drops any cached ads.
     */
    public boolean initialize(String userId)
    {
        // The same user id, as any string object, keeps the setup and the cached ads.
        if (initializedUserId != null && initializedUserId.equals(userId)) { return true; }
        initializedUserId = userId;

        // A failed setup is logged and reported, and forgets the user id, so a repeat call
        // retries.
        try
        {
            // Enable SponsorPay logging
            Log.d("Horque", "Sponsorpay Init");
            d.d.l.a_2.a(true, activity.getApplicationContext());

            d.d.a_2 sdk = d.d.a_2.a(appId, activity);
            sdk.b(userId);
            sdk.a(securityToken);
            sdk.a();

            // Reset all ads
            videoAd = null;
            interstitialAd = null;
            offerwallAd = null;

            videoCaching = false;
            interstitialCaching = false;
            offerwallCaching = false;
            return true;
        }
        catch (RuntimeException e)
        {
            Log.d("Horque", "Sponsorpay Init failed: " + e);
            initializedUserId = null;
            return false;
        }
    }

    /**
     * Every message carries its name under "what" and its argument under "arg0". Queries answer
     * through PostNativeResult, while actions answer nothing. The method returns true for each
     * name listed here and false for any other.
     */
    @Override
    public boolean handleMessage(Bundle args)
    {
        String what = args.getString("what");

        if (what.equals("SPONSORPAY_INIT"))
        {
            // The native side receives false when the SDK setup threw.
            NativeBindings.PostNativeResult(initialize(args.getString("arg0")));
        }
        else if (what.equals("SPONSORPAY_CACHE_VIDEO_AD"))
        {
            cacheVideo(args.getString("arg0"));
        }
        else if (what.equals("SPONSORPAY_IS_VIDEO_AD_AVAILABLE"))
        {
            // Availability only means an Intent is stored; whether a request is pending is asked
            // separately.
            NativeBindings.PostNativeResult(videoAd != null);
        }
        else if (what.equals("SPONSORPAY_IS_CACHING_VIDEO_AD"))
        {
            NativeBindings.PostNativeResult(videoCaching);
        }
        else if (what.equals("SPONSORPAY_SHOW_VIDEO_AD"))
        {
            showVideo();
        }
        else if (what.equals("SPONSORPAY_CACHE_INTERSTITIAL"))
        {
            cacheInterstitial();
        }
        else if (what.equals("SPONSORPAY_IS_INTERSTITIAL_AVAILABLE"))
        {
            NativeBindings.PostNativeResult(interstitialAd != null);
        }
        else if (what.equals("SPONSORPAY_IS_CACHING_INTERSTITIAL"))
        {
            NativeBindings.PostNativeResult(interstitialCaching);
        }
        else if (what.equals("SPONSORPAY_SHOW_INTERSTITIAL"))
        {
            showInterstitial();
        }
        else if (what.equals("SPONSORPAY_CACHE_OFFERWALL"))
        {
            cacheOfferwall();
        }
        else if (what.equals("SPONSORPAY_IS_OFFERWALL_AVAILABLE"))
        {
            NativeBindings.PostNativeResult(offerwallAd != null);
        }
        else if (what.equals("SPONSORPAY_IS_OFFERWALL_INTERSTITIAL"))
        {
            // This message name answers with the offerwall caching flag.
            NativeBindings.PostNativeResult(offerwallCaching);
        }
        else if (what.equals("SPONSORPAY_SHOW_OFFERWALL"))
        {
            showOfferwall();
        }
        else
        {
            return false;
        }

        return true;
    }

    /**
     * Only the three request codes are handled; any other result is ignored.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (requestCode == videoRequestCode)
        {
            // A result other than RESULT_OK sends a video error and does not re-cache, so the
            // native side must ask for caching again.
            if (resultCode == Activity.RESULT_OK)
            {
                // Retrieve closed ad engagement status
                final String status = data.getStringExtra("ENGAGEMENT_STATUS");
                // A status that matches none of the three values sends no message, but the video
                // is still re-cached below.
                if (status.equals("CLOSE_FINISHED"))
                {
                    Log.d("Horque", "onActivityResult = RewardedVideoActivity.REQUEST_STATUS_PARAMETER_FINISHED_VALUE");
                    NativeBindings.SendNativeMessage("SPONSORPAY_VIDEO_FINISHED");
                }
                else if (status.equals("CLOSE_ABORTED"))
                {
                    Log.d("Horque", "onActivityResult = RewardedVideoActivity.REQUEST_STATUS_PARAMETER_ABORTED_VALUE");
                    NativeBindings.SendNativeMessage("SPONSORPAY_VIDEO_ABORTED");
                }
                else if (status.equals("ERROR"))
                {
                    Log.d("Horque", "onActivityResult = RewardedVideoActivity.REQUEST_STATUS_PARAMETER_ERROR");
                    NativeBindings.SendNativeMessage("SPONSORPAY_VIDEO_ERROR");
                }

                // Re-caching with "" replaces the placement of the video just shown, so the next
                // video carries no "pub0" parameter.
                cacheVideo("");
            }
            else
            {
                Log.d("Horque", "onActivityResult = SPONSORPAY_MAJOR_ERROR");
                NativeBindings.SendNativeMessage("SPONSORPAY_VIDEO_ERROR");
            }
        }
        else if (requestCode == interstitialRequestCode)
        {
            // Interstitials are never re-cached here; the native side must send
            // SPONSORPAY_CACHE_INTERSTITIAL again.
            if (resultCode == Activity.RESULT_OK)
            {
                // Retrieve closed ad engagement status
                final InterstitialAdCloseReason status = (InterstitialAdCloseReason) data.getSerializableExtra("AD_STATUS");

                if (status.equals(InterstitialAdCloseReason.ReasonUserClickedOnAd))
                {
                    Log.d("Horque", "onActivityResult = InterstitialAdCloseReason.ReasonUserClickedOnAd");
                    NativeBindings.SendNativeMessage("SPONSORPAY_INTERSTITIAL_CLICKED");
                }
                else if (status.equals(InterstitialAdCloseReason.ReasonUserClosedAd))
                {
                    Log.d("Horque", "onActivityResult = InterstitialAdCloseReason.ReasonUserClosedAd");
                    NativeBindings.SendNativeMessage("SPONSORPAY_INTERSTITIAL_ABORTED");
                }
                else if (status.equals(InterstitialAdCloseReason.ReasonError))
                {
                    Log.d("Horque", "onActivityResult = InterstitialAdCloseReason.ReasonError");
                    NativeBindings.SendNativeMessage("SPONSORPAY_INTERSTITIAL_ERROR");
                }
                else if (status.equals(InterstitialAdCloseReason.ReasonUnknown))
                {
                    Log.d("Horque", "onActivityResult = InterstitialAdCloseReason.ReasonUnknown");
                    NativeBindings.SendNativeMessage("SPONSORPAY_INTERSTITIAL_ERROR");
                }

            }
            else
            {
                Log.d("Horque", "onActivityResult = SPONSORPAY_MAJOR_ERROR");
                NativeBindings.SendNativeMessage("SPONSORPAY_INTERSTITIAL_ERROR");
            }
        }
        else if (requestCode == offerwallRequestCode)
        {
            // Offerwall requests are only sent out after it is closed.
            Log.d("Horque", "onActivityResult = OFFERWALL_REQUEST_CODE");
            // Sent for any result code, and the offerwall is re-cached right away.
            NativeBindings.SendNativeMessage("SPONSORPAY_OFFERWALL_CLOSED");

            cacheOfferwall();
        }
    }

    /**
     * Shows only when a video is stored and no request is pending, then drops it; no native
     * message is sent here, unlike the interstitial and offerwall.
     */
    public void showVideo()
    {
        if (videoAd != null && videoCaching == false)
        {
            activity.startActivityForResult(videoAd, videoRequestCode);
            videoAd = null;
        }
    }

    public void showInterstitial()
    {
        // The SHOWN message follows the launch call, and a call with no ready ad sends nothing.
        if (interstitialAd != null && interstitialCaching == false)
        {
            activity.startActivityForResult(interstitialAd, interstitialRequestCode);
            interstitialAd = null;
            NativeBindings.SendNativeMessage("SPONSORPAY_INTERSTITIAL_SHOWN");
        }
    }
    
    public void showOfferwall()
    {
        // Same steps as showInterstitial, with the offerwall Intent and request code.
        if (offerwallAd != null && offerwallCaching == false)
        {
            activity.startActivityForResult(offerwallAd, offerwallRequestCode);
            offerwallAd = null;
            NativeBindings.SendNativeMessage("SPONSORPAY_OFFERWALL_SHOWN");
        }
    }
}
