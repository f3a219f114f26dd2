/*
 * Routes messages from the native game to a list of modules on the main thread, and forwards the
 * activity's lifecycle calls and activity results to the bundled ad and social modules.
 * postMessage packs a name and typed args into a Bundle and posts it to one shared main-looper
 * handler. When it runs, the activity that is current at that moment offers it to each listener in
 * order until one returns true. The activity registers itself as a listener before attaching the
 * modules, and shows in-app web pages over its content container; Back or a newer page closes a
 * page and tells the game its tag.
 */
package com.privera.android.horque;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.privera.android.horque.ads.FacebookManager;
import com.privera.android.horque.ads.HeliosBridge;
import com.privera.android.horque.ads.KiipBridge;
import com.privera.android.horque.ads.KochavaBridge;
import com.privera.android.horque.ads.SponsorPayAdapter;
import com.privera.android.horque.ads.SupersonicAdapter;
import com.privera.android.horque.ads.TapjoyAdapter;

import java.util.ArrayList;
import java.util.List;

import me.lorlato.sdk.Poptart;

/**
 * The game's activity. It hosts the modules that take the native game's messages, and shows pages
 * that the game opens in-app (LAUNCH_WEB_IN_APP).
 */
public class HorqueActivity extends Activity implements HorqueModule {

    /**
     * Static so that postMessage, which has no instance to hand, can find where to deliver;
     * onCreate sets it and onDestroy clears it.
     */
    private static HorqueActivity currentActivity = null;
    /**
     * Created on the first postMessage and shared by every later one.
     */
    private static Handler mainHandler = null;

    /**
     * Asked in the order they were added, and the first one to return true ends the dispatch.
     */
    private final List<HorqueModule> listeners = new ArrayList<HorqueModule>();
    private FrameLayout contentContainer;

    /**
     * Created with the activity; the lifecycle methods below forward to each of them.
     */
    private FacebookManager facebook = new FacebookManager();
    private HeliosBridge helios = new HeliosBridge();
    private KiipBridge kiip = new KiipBridge();
    private KochavaBridge kochava = new KochavaBridge();
    private TapjoyAdapter tapjoy = new TapjoyAdapter();
    private SponsorPayAdapter sponsorPay = new SponsorPayAdapter();
    private SupersonicAdapter supersonic = new SupersonicAdapter();

    /** The in-app page and the tag that IN_APP_WEB_CLOSED reports when it closes. */
    private WebView webPage = null;
    private String webPageTag = null;

    public static HorqueActivity getCurrentActivity() {
        return currentActivity;
    }

    /**
     * Sends a message to the modules after delayMillis, on the main thread. The args become
     * "arg0", "arg1"… of the bundle, typed as given.
     */
    public static void postMessage(String what, long delayMillis, Object... args) {
        // The bundle is built on the caller's thread; only delivery moves to the main thread.
        final Bundle bundle = new Bundle();
        bundle.putString("what", what);
        // Example: postMessage("X", 0, "s", 1) gives what="X", arg0 as the String "s" and arg1 as
        // the int 1; a null arg falls to the last branch and is stored as a null String.
        for (int i = 0; i < args.length; i++) {
            String key = "arg" + i;
            Object arg = args[i];
            if (arg instanceof Integer) {
                bundle.putInt(key, (Integer) arg);
            } else if (arg instanceof Boolean) {
                bundle.putBoolean(key, (Boolean) arg);
            } else if (arg instanceof Float) {
                bundle.putFloat(key, (Float) arg);
            } else if (arg instanceof Double) {
                bundle.putDouble(key, (Double) arg);
            } else {
                bundle.putString(key, (String) arg);
            }
        }

        // The class lock makes callers racing on the first message share a single handler, bound
        // to the main looper whatever thread they run on.
        synchronized (HorqueActivity.class) {
            if (mainHandler == null) {
                mainHandler = new Handler(Looper.getMainLooper());
            }
        }
        // The activity is looked up when the task runs, not when it is posted. A message that runs
        // while no activity is current is dropped, and a delay of 0 still waits for the next turn
        // of the main loop.
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                HorqueActivity activity = currentActivity;
                if (activity != null) {
                    activity.dispatch(bundle);
                }
            }
        }, delayMillis);
    }

    /** Offers the message to each listener in turn until one takes it. */
    private boolean dispatch(Bundle bundle) {
        // Iterates over a copy, so a module may add or remove listeners from inside handleMessage
        // without disturbing this loop.
        for (HorqueModule module : new ArrayList<HorqueModule>(listeners)) {
            if (module.handleMessage(bundle)) {
                return true;
            }
        }
        // No listener took the message; the posting runnable ignores this result.
        return false;
    }

    public void addListener(HorqueModule module) {
        listeners.add(module);
    }

    public void removeListener(HorqueModule module) {
        listeners.remove(module);
    }

    public ViewGroup getContentContainer() {
        return contentContainer;
    }

    public void showPoptart(Poptart poptart) {
        if (poptart != null) {
            poptart.show(this);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before anything else, so that messages the modules post during setup find this
        // activity.
        currentActivity = this;

        contentContainer = new FrameLayout(this);
        setContentView(contentContainer);

        // Registered before the modules attach, so it is asked before any listener they add
        // afterwards.
        addListener(this);
        facebook.initialize(this, savedInstanceState);
        helios.create(this);
        kiip.attach(this);
        kochava.attach(this);
        tapjoy.attach(this);
        sponsorPay.attach(this);
        supersonic.attach(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        kiip.startKiipSession();
        tapjoy.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        facebook.onResume();
        helios.resume();
        kochava.resume();
        tapjoy.onResume();
        sponsorPay.onResume();
        supersonic.onResume();
    }

    @Override
    protected void onPause() {
        // Modules pause before super.onPause, and they likewise stop and are destroyed before the
        // matching super calls below.
        facebook.onPause();
        helios.pause();
        kochava.pause();
        tapjoy.onPause();
        sponsorPay.onPause();
        supersonic.onPause();
        super.onPause();
    }

    @Override
    protected void onStop() {
        facebook.onStop();
        kiip.endKiipSession();
        tapjoy.onStop();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        facebook.onDestroy();
        facebook.shutdown();
        helios.destroy();
        kiip.detach();
        kochava.detach();
        tapjoy.detach();
        sponsorPay.detach();
        supersonic.destroy();
        removeListener(this);
        // Cleared only if still this one, so that a newer instance that has already made itself
        // current keeps that place.
        if (currentActivity == this) {
            currentActivity = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        facebook.onActivityResult(requestCode, resultCode, data);
        sponsorPay.onActivityResult(requestCode, resultCode, data);
    }

    /** LAUNCH_WEB_IN_APP url tag: shows the page over the content until Back closes it. */
    @Override
    public boolean handleMessage(Bundle message) {
        // Every other message is left for the next listener.
        if (!"LAUNCH_WEB_IN_APP".equals(message.getString("what"))) {
            return false;
        }
        // Closes any open page first; this sends the old tag before webPageTag is overwritten
        // below.
        closeWebPage();
        webPage = new WebView(this);
        // A plain WebViewClient makes links load inside this view instead of leaving the app.
        webPage.setWebViewClient(new WebViewClient());
        webPage.loadUrl(message.getString("arg0"));
        webPageTag = message.getString("arg1");
        // Added last, so it is drawn over the game's content and fills the container.
        contentContainer.addView(webPage, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return true;
    }

    /**
     * Returns whether a page was open, which lets onBackPressed choose between closing it and the
     * default Back.
     */
    private boolean closeWebPage() {
        if (webPage == null) {
            return false;
        }
        contentContainer.removeView(webPage);
        webPage.destroy();
        webPage = null;
        // webPageTag is reported as given and may be null if the launch had no arg1.
        NativeBindings.SendNativeMessage("IN_APP_WEB_CLOSED", webPageTag, true);
        return true;
    }

    @Override
    public void onBackPressed() {
        if (!closeWebPage()) {
            super.onBackPressed();
        }
    }
}
