/*
 * Connects native game messages to a second ad SDK, reached through y, for rewarded video,
 * interstitials and a banner. attach stores the activity and app key, and initialize must follow
 * it: initialize passes this adapter to y.a cast to both d0 and o, then builds a full-screen
 * ConstraintLayout holding the banner. handleMessage answers availability queries by combining two
 * y calls and shows ads or moves the banner on request. The d0 and o callback methods at the end
 * mostly call log, which drops its text; a few forward opened or closed events as native messages.
 */
package com.privera.android.horque.ads;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.privera.android.horque.HorqueActivity;
import com.privera.android.horque.HorqueModule;
import com.privera.android.horque.NativeBindings;

import d.h.b.s;
import d.h.b.v0.l;
import d.h.b.w0.d0;
import d.h.b.w0.o;
import d.h.b.y;
import d.h.b.z;

public class SupersonicAdapter implements HorqueModule, d0, o
{
    /**
     * Set by attach; initialize leaves all state unchanged while it is null.
     */
    private HorqueActivity activity = null;
    /**
     * Created in initialize and null before it, so the banner messages do nothing until then.
     */
    private z banner;

    /**
     * Starts as "", so initialize("") returns at once and never runs the setup.
     */
    private String initializedUserId = "";
    /**
     * Read in attach and passed to y.a in initialize.
     */
    private String appKey = "";

    // Debug logging is disabled
    private void log(String text)
    {
    }

    /**
     * Unlike log, this always writes to the Android error log, so only failures show up there.
     */
    private void logError(String text)
    {
        Log.e("Horque-Supersonic", text);
    }

    public SupersonicAdapter()
    {

    }

    /**
     * Runs the setup once per user id and rebuilds the banner on each new id. For example,
     * initialize("a") followed by initialize("b") removes the layout that held the banner for "a"
     * and adds a new layout and banner for "b".
     */
    public void initialize(String userId)
    {
        log("Init()");

        // The same user id is initialized only once. This check comes before the activity check,
        // and the user id is only stored once an activity exists.
        if (initializedUserId.equals(userId))
        {
            log("Already initialized");
            return;
        }

        if (activity == null)
        {
            log("Init() - FAILED mActivity == null");
            return;
        }

        initializedUserId = userId;

        y.a((d0)this);
        y.a((o)this);

        // Set the user id parameter value
        y.c(initializedUserId);

        y.a(true);

        // Init Supersonic
        y.a(activity, appKey);

        ViewGroup contentContainer = activity.getContentContainer();
        // A new user id replaces the layout and banner of the previous one.
        if (banner != null)
        {
            // Removes the old banner's parent layout from the container, so layouts don't pile up
            // across user ids.
            contentContainer.removeView((View) banner.getParent());
            y.a(banner);
        }
        ConstraintLayout layout = new ConstraintLayout(activity);
        // The layout fills the whole container, so the banner's PARENT_ID constraints refer to the
        // full content area.
        contentContainer.addView(layout, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        // Constrain the banner to all four sides of the container
        ConstraintLayout.LayoutParams adViewLayoutParams = new ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
        adViewLayoutParams.d = ConstraintLayout.LayoutParams.PARENT_ID;
        adViewLayoutParams.g = ConstraintLayout.LayoutParams.PARENT_ID;
        adViewLayoutParams.h = ConstraintLayout.LayoutParams.PARENT_ID;
        adViewLayoutParams.k = ConstraintLayout.LayoutParams.PARENT_ID;

        // Create banner view
        banner = y.a(activity, s.d);
        // SHOW_BANNER later edits these same layout params to place the banner.
        layout.addView(banner, adViewLayoutParams);
    }

    public void attach(HorqueActivity parent)
    {
        log("OnCreate()");
        activity = parent;
        activity.addListener(this);
        appKey = NativeBindings.GetThirdpartyId("SUPERSONIC_APP_KEY");
    }

    /**
     * Removes the listener but keeps the activity reference.
     */
    public void destroy()
    {
        if (banner != null)
        {
            y.a(banner);
        }

        activity.removeListener(this);
    }

    public void onResume()
    {
        y.a(activity);
    }

    public void onPause()
    {
        y.b(activity);
    }

    @Override
    public boolean handleMessage(Bundle args)
    {
        // Process special messages here
        String what = args.getString("what");

        // A message with no "what" value is reported as not handled.
        if (what == null) { return false; }

        switch (what)
        {
            case "SUPERSONIC_INIT":
            {
                log("Init");
                initialize(args.getString("arg0"));
                break;
            }
            case "SUPERSONIC_IS_VIDEO_AVAILABLE":
            {
                String placement = args.getString("arg0");
                boolean available = y.b();
                boolean capped = y.b(placement);

                log("Is Video Available: available=" + available + ", capped=" + capped);

                // Posts true only when y.b() is true and y.b(placement) is false; for example,
                // true and true gives false.
                NativeBindings.PostNativeResult(available && !capped ? true : false);

                break;
            }
            case "SUPERSONIC_SHOW_VIDEO":
            {
                String placement = args.getString("arg0");

                log("Show Video: " + placement);

                // When the check fails only an error is logged and no native message is sent, so
                // the native side gets no event for this request.
                if (y.b())
                {
                    y.e(placement);
                }
                else
                {
                    logError("Tried to show Video when not available!");
                }

                break;
            }
            case "SUPERSONIC_LOAD_INTERSTITIAL":
            {
                log("Load Interstitial");
                y.c();
                break;
            }
            case "SUPERSONIC_IS_INTERSTITIAL_AVAILABLE":
            {
                String placement = args.getString("arg0");

                boolean ready = y.a();
                boolean capped = y.a(placement);

                log("Is Interstitial Available: ready=" + ready + ", capped=" + capped);

                NativeBindings.PostNativeResult(ready && !capped ? true : false);

                break;
            }
            case "SUPERSONIC_SHOW_INTERSTITIAL":
            {
                String placement = args.getString("arg0");

                log("Show Interstitial: " + placement);

                // Same steps as SUPERSONIC_SHOW_VIDEO, using y.a() and y.d.
                if (y.a())
                {
                    y.d(placement);
                }
                else
                {
                    logError("Tried to show Interstitial when not available!");
                }

                break;
            }
            case "SUPERSONIC_SHOW_BANNER":
            {
                String placement = args.getString("arg0");
                // Bundle.getFloat returns 0.0 for a missing key, so absent coordinates give 0 for
                // both values.
                float posX = args.getFloat("arg1");
                float posY = args.getFloat("arg2");

                log("Show banner: " + placement + ", position: " + posX + ", " + posY);

                // Set banner position
                if (banner != null)
                {
                    ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams)banner.getLayoutParams();
                    layoutParams.z = posX;
                    layoutParams.A = posY;
                    banner.setLayoutParams(layoutParams);
                    banner.setVisibility(View.VISIBLE);

                    y.a(banner, placement);
                }
                break;
            }
            case "SUPERSONIC_HIDE_BANNER":
            {
                if (banner != null)
                {
                    // GONE hides the banner but keeps it, so SHOW_BANNER can make it visible
                    // again.
                    banner.setVisibility(View.GONE);
                }
                break;
            }
            default:
            {
                return false;
            }
        }
        return true;
    }

    /**
     * Of the callbacks below, only c, d, f and onRewardedVideoAdClosed send native messages; the
     * rest only log, and log writes nothing.
     */
    public void a(boolean hasAvailableVideos) { log("onVideoAvailabilityChanged: " + hasAvailableVideos); }

    public void a(l reward)
    {
        log("onRewardedVideoAdRewarded: " + reward);
    }

    public void b()
    {
        log("onRewardedVideoAdEnded");
    }

    public void b(d.h.b.u0.b_2 error) { logError("onRewardedVideoAdShowFailed: " + error); }

    public void b(l reward) { log("onRewardedVideoAdClicked: " + reward); }

    /**
     * Sends SUPERSONIC_INTERSTITIAL_CLOSED to the native side.
     */
    public void c() {
        log("onInterstitialAdClosed");
        NativeBindings.SendNativeMessage("SUPERSONIC_INTERSTITIAL_CLOSED");
    }

    public void c(d.h.b.u0.b_2 error) { logError("onInterstitialAdShowFailed: " + error); }

    /**
     * Sends SUPERSONIC_INTERSTITIAL_STARTED to the native side.
     */
    public void d()
    {
        log("onInterstitialAdOpened");
        NativeBindings.SendNativeMessage("SUPERSONIC_INTERSTITIAL_STARTED");
    }

    public void e() { log("onInterstitialAdShowSucceeded"); }

    /**
     * Sends SUPERSONIC_VIDEO_STARTED to the native side.
     */
    public void f()
    {
        log("onRewardedVideoAdStarted");
        NativeBindings.SendNativeMessage("SUPERSONIC_VIDEO_STARTED");

    }

    public void onInterstitialAdClicked() { log("onInterstitialAdClicked"); }

    /**
     * Sends SUPERSONIC_VIDEO_CLOSED to the native side.
     */
    public void onRewardedVideoAdClosed()
    {
        log("onRewardedVideoAdClosed");
        NativeBindings.SendNativeMessage("SUPERSONIC_VIDEO_CLOSED");
    }
    public void onRewardedVideoAdOpened() { log("onRewardedVideoAdOpened"); }

    // Interstitial callbacks
    public void a() { log("onInterstitialAdReady"); }

    public void a(d.h.b.u0.b_2 error) { logError("onInterstitialAdLoadFailed: " + error); }

}
