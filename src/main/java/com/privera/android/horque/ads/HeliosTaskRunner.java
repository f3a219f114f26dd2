/*
 * Runs on a worker thread, taking Bundles off a queue shared with HeliosBridge and dispatching
 * each by its "what" string to a HeliosTracker. The tracker only exists once HELIOS_ON_CREATE has
 * been handled, so that task must come before any message that uses it. Events built by the track
 * calls wait in pendingEvents under a caller-chosen index in arg0: later ADD_EVENT messages attach
 * items or parameters to them, and HELIOS_RECORD_EVENT sends and drops them. User identifiers
 * build up in fields and are registered again whenever one changes or the app resumes. The loop
 * ends on HELIOS_ON_DESTROY or when taking from the queue fails.
 */
package com.privera.android.horque.ads;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

import me.lorlato.internal.omid.AdvertisingIdClient;
import com.privera.android.horque.HorqueActivity;
import com.privera.libhhganalytics.HeliosEvent;
import com.privera.libhhganalytics.HeliosTracker;
import com.privera.libhhganalytics.HeliosUser;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;

//  ***********************************************************************************
//  ***********************************************************************************
public class HeliosTaskRunner implements Runnable
{
	/**
	 * Both are handed to the HeliosTracker constructor in startTracker; only appId is logged.
	 */
	private String 					appId			= null;
	private String 					apiKey			= null;
	
	/**
	 * Set once in the constructor, except adId, which fetchAdvertisingId fills in on the worker
	 * thread.
	 */
	private String 					deviceId 		= null;
	private String 					deviceModel 	= null;
	private String 					deviceVersion 	= null;
	private String 					adId			= null;

	/**
	 * Null means not yet received; only userId decides whether pushUserIdentifiers registers
	 * anything, and the others are attached only when non-null.
	 */
	private String					userId			= null;
	private String					kochavaId		= null;
	private String					googleId		= null;
	private String					facebookId		= null;
	private String					email			= null;
	
	/**
	 * Stays false when no advertising info could be fetched.
	 */
	private boolean             	limitAdTracking = false;
	
	/**
	 * The same queue instance HeliosBridge puts into; take blocks until an item arrives.
	 */
	private BlockingQueue<Bundle>	taskQueue		= null;
	private Context 				appContext		= null;
	private HeliosTracker 			tracker			= null;
	/**
	 * Keyed by the index the caller sends in arg0; a second event under an index that is still
	 * pending replaces the first without sending it. Only the worker thread touches this map.
	 */
	private Map<Integer, HeliosEvent> pendingEvents	= null;
	
	public HeliosTaskRunner(HorqueActivity ha, String appId, String apiKey, BlockingQueue<Bundle> queue)
	{
		//  Collect up device identification information...
        this.appId		= appId;
        this.apiKey		= apiKey;

        // ANDROID_ID may be null, so it is replaced by an empty string before reaching
        // configureDevice.
        deviceId		= Settings.Secure.getString(ha.getContentResolver(), Settings.Secure.ANDROID_ID); 
        if (deviceId == null)
        {
            deviceId = "";
        }

        deviceModel		= Build.MODEL;
        deviceVersion	= Build.VERSION.RELEASE;
        // The application context, not the activity, is what the tracker and the advertising-id
        // lookup receive; the activity itself is not kept.
        appContext		= ha.getApplicationContext();
        taskQueue		= queue;
        pendingEvents	= new HashMap<Integer, HeliosEvent>();
	}

	//  ***********************************************************
	//  ***********************************************************
	private boolean handleTask(Bundle bundle)
	{
		// Names with no matching branch fall through to return false, so the loop simply keeps
		// going.
		String event = bundle.getString("what");
		
		// HeliosBridge.create puts this task before attaching itself as a listener, so it is
		// queued ahead of any forwarded event.
		if (event.equals("HELIOS_ON_CREATE"))
		{
			startTracker();
		}
		else if (event.equals("HELIOS_ON_DESTROY"))
		{
			//  Signal to tell main loop to exit.
			return true;
		}
		else if (event.equals("HELIOS_ON_RESUME"))
		{
			//  Always make sure userdata is current.
			pushUserIdentifiers();
		}
		else if (event.equals("HELIOS_ON_PAUSE"))
		{
		}
		else if (event.equals("HELIOS_GAME_LAUNCH"))
		{
			// Relies on tracker having been built by the HELIOS_ON_CREATE branch.
			tracker.startSession();
		}
		else if (event.equals("HELIOS_GAME_CLOSE"))
		{
			tracker.endSession();
		}
		else if (event.equals("HELIOS_MISSION_START"))
		{
			// Bundle.getInt returns 0 for a missing key, so a message without arg0 uses slot 0.
			int index 		= bundle.getInt("arg0");
			String data 	= bundle.getString("arg1");
			HeliosEvent he	= tracker.trackMissionStart(data);
			
			pendingEvents.put(index, he);
		}
		else if (event.equals("HELIOS_MISSION_END"))
		{
			int index 		= bundle.getInt("arg0");
			String data 	= bundle.getString("arg1");
			HeliosEvent he	= tracker.trackMissionEnd(data);
			
			pendingEvents.put(index, he);
		}
		else if (event.equals("HELIOS_FTUE_STEP"))
		{
			int index 		= bundle.getInt("arg0");
			String data 	= bundle.getString("arg1");
			HeliosEvent he	= tracker.trackFtueStep(data);
			
			pendingEvents.put(index, he);
		}
		else if (event.equals("HELIOS_TUTORIAL_COMPLETE"))
		{
			int index 		= bundle.getInt("arg0");
			String data 	= bundle.getString("arg1");
			HeliosEvent he	= tracker.trackTutorialComplete(data);
			
			pendingEvents.put(index, he);
		}
		else if (event.equals("HELIOS_PURCHASE_IAP"))
		{
			int index 		= bundle.getInt("arg0");
			String data 	= bundle.getString("arg1");
			int cost		= bundle.getInt("arg2");
			// The cost travels as an int here, unlike HELIOS_ADD_EVENT_PURCHASE, which reads a
			// double.
			HeliosEvent he	= tracker.trackPurchaseIap(data, cost); 
			
			pendingEvents.put(index, he);
		}
		else if (event.equals("HELIOS_TAPJOY_REWARD"))
		{
			int index 		= bundle.getInt("arg0");
			String data 	= bundle.getString("arg1");
			int value 		= bundle.getInt("arg2");
			HeliosEvent he	= tracker.trackTapjoyReward(data, value); 
			
			pendingEvents.put(index, he);
		}
		else if (event.equals("HELIOS_SUPERSONIC_REWARD"))
		{
			int index 		= bundle.getInt("arg0");
			String data 	= bundle.getString("arg1");
			int value 		= bundle.getInt("arg2");
			HeliosEvent he	= tracker.trackSupersonicReward(data, value);
			
			pendingEvents.put(index, he);
		}
		else if (event.equals("HELIOS_USER_LEVEL_UP"))
		{
			int index 	= bundle.getInt("arg0");
			int level	= bundle.getInt("arg1");
			int xp		= bundle.getInt("arg2");
			HeliosEvent he	= tracker.trackUserLevel(level, xp);
			
			pendingEvents.put(index, he);
		}
		else if (event.equals("HELIOS_CAMPAIGN_PROGRESSION"))
		{
			int index 		= bundle.getInt("arg0");
			String data 	= bundle.getString("arg1");
			int level		= bundle.getInt("arg2");
			HeliosEvent he	= tracker.trackCampaignLevel(data, level);
			
			pendingEvents.put(index, he);
		}
		else if (event.equals("HELIOS_UI_VIEW"))
		{
			int index 		= bundle.getInt("arg0");
			String data 	= bundle.getString("arg1");
			HeliosEvent he	= tracker.trackUiView(data);
			
			pendingEvents.put(index, he);
		}
		else if (event.equals("HELIOS_UI_CLICK"))
		{
			int index 		= bundle.getInt("arg0");
			String target 	= bundle.getString("arg1");
			String detail	= bundle.getString("arg2");
			HeliosEvent he	= tracker.trackUiClick(target, detail);
			
			pendingEvents.put(index, he);
		}
		else if (event.equals("HELIOS_ADVERTISEMENT_REWARD"))
		{
			int index 		= bundle.getInt("arg0");
			String data 	= bundle.getString("arg1");
			String adType	= bundle.getString("arg2");
			HeliosEvent he	= tracker.trackAdvertisement(data, adType);
			
			pendingEvents.put(index, he);
		}
		else if (event.equals("HELIOS_PURCHASE"))
		{
			int index 		= bundle.getInt("arg0");
			String data 	= bundle.getString("arg1");
			HeliosEvent he	= tracker.trackPurchase(data);
			
			pendingEvents.put(index, he);
		}
		else if (event.equals("HELIOS_PROGRESSION"))
		{
			int index 		= bundle.getInt("arg0");
			String status 	= bundle.getString("arg1");
			String progName	= bundle.getString("arg2");
			int current		= bundle.getInt("arg3");
			int total		= bundle.getInt("arg4");
			int change		= bundle.getInt("arg5");
			// arg1 to arg5 map in order onto status, name, current, total and change.
			HeliosEvent he	= tracker.trackProgression(status, progName, current, total, change);
			
			pendingEvents.put(index, he);
		}
		else if (event.equals("HELIOS_COLLECT_EARNINGS"))
		{
			int index 		= bundle.getInt("arg0");
			String data 	= bundle.getString("arg1");
			HeliosEvent he	= tracker.trackCollectEarnings(data);
			
			pendingEvents.put(index, he);
		}
		else if (event.equals("HELIOS_NEW_EVENT"))
		{
			int index 		= bundle.getInt("arg0");
			String subject 	= bundle.getString("arg1");
			String action 	= bundle.getString("arg2");
			
			// A generic event built from a subject and an action, kept pending like the specific
			// ones.
			HeliosEvent he	= tracker.trackEvent(subject, action);
			pendingEvents.put(index, he);
		}
		else if (event.equals("HELIOS_ADD_EVENT_TRANSACTION"))
		{
			int index 		= bundle.getInt("arg0");
			// An index that was never created or has already been recorded gives null and the
			// message is ignored; because the queue is FIFO, the posting order of create, add and
			// record is kept.
			HeliosEvent he	= pendingEvents.get(index);

			if (he != null)
			{
				String id 		= bundle.getString("arg1");
				String name		= bundle.getString("arg2");
				int cost		= bundle.getInt("arg3");
				int quantity	= bundle.getInt("arg4");
				
				he.addItem(id, name, cost, quantity);
			}
		}
		else if (event.equals("HELIOS_ADD_EVENT_PURCHASE"))
		{
			int index 		= bundle.getInt("arg0");
			HeliosEvent he	= pendingEvents.get(index);

			if (he != null)
			{
				String id 		= bundle.getString("arg1");
				// getDouble returns 0.0 if arg2 is missing or was stored as another type.
				double cost		= bundle.getDouble("arg2");
				String currency	= bundle.getString("arg3");
				
				he.addRevenueItem(id, cost, currency);
			}
		}
		else if (event.equals("HELIOS_ADD_EVENT_INT_PARAMETER"))
		{
			int index 		= bundle.getInt("arg0");
			HeliosEvent he	= pendingEvents.get(index);

			if (he != null)
			{
				String name 	= bundle.getString("arg1");
				int value		= bundle.getInt("arg2");
				
				he.addIntParameter(name, value);
			}
		}
		else if (event.equals("HELIOS_ADD_EVENT_STRING_PARAMETER"))
		{
			int index 		= bundle.getInt("arg0");
			HeliosEvent he	= pendingEvents.get(index);

			if (he != null)
			{
				String name 	= bundle.getString("arg1");
				String value		= bundle.getString("arg2");
				
				he.addStringParameter(name, value);
			}
		}
		else if (event.equals("HELIOS_SET_USER_ID"))
		{
			// Each identifier setter re-registers with every identifier known so far:
			// SET_GOOGLE_ID before SET_USER_ID only stores googleId, and the later SET_USER_ID
			// registers both.
			userId = bundle.getString("arg0");
			
			pushUserIdentifiers();
		}
		else if (event.equals("HELIOS_SET_KOCHAVA_ID"))
		{
			kochavaId = bundle.getString("arg0");
			
			pushUserIdentifiers();
		}
		else if (event.equals("HELIOS_SET_GOOGLE_ID"))
		{
			googleId = bundle.getString("arg0");
			
			pushUserIdentifiers();
		}
		else if (event.equals("HELIOS_SET_FACEBOOK_ID"))
		{
			facebookId = bundle.getString("arg0");
			
			pushUserIdentifiers();
		}
		else if (event.equals("HELIOS_SET_EMAIL"))
		{
			email = bundle.getString("arg0");
			
			pushUserIdentifiers();
		}
		else if (event.equals("HELIOS_RECORD_EVENT"))
		{
			int index 		= bundle.getInt("arg0");
			HeliosEvent he 	= pendingEvents.get(index);

			if (he != null)
			{
				// The event leaves the map once sent, so its index can be used for a new event.
				he.send();
				
				pendingEvents.remove(index);
			}
		}
		
		// Every branch except HELIOS_ON_DESTROY ends here, keeping the run loop alive.
		return false;
	}

	//  ***********************************************************
	//  ***********************************************************
	private void fetchAdvertisingId()
	{
		AdvertisingIdClient.AdvertisingInfo adInfo = null;

		try
		{
			// Any exception is swallowed and adInfo stays null, which selects the fallback below.
			adInfo = AdvertisingIdClient.fetchAdvertisingInfo(appContext);
		}
		catch (Exception ex)
		{
			//  Sometimes something goes wrong.  Don't let it break us...
		}

		//  If adInfo == null, not a big deal.  an adId of empty string is slightly questionable,
		//  but don't think it's going to bring us down.

		if (adInfo != null)
		{
			adId           		= adInfo.getAdvertisingId();
			limitAdTracking		= adInfo.isLimitAdTrackingEnabled();
		}
		else
		{
			// Fallback when no info is available: empty id and tracking not limited.
			adId                = "";
			limitAdTracking		= false;
		}
	}
	
	//  ***********************************************************************************
	private void startTracker()
	{
		// Must run before configureDevice, which reads adId and limitAdTracking.
		fetchAdvertisingId();
		
		tracker = new HeliosTracker(appId, apiKey, appContext);
		tracker.configureObjects(new int[]{ -1, -1, -1, 1, -1 });
		tracker.configureDevice(deviceId, deviceModel, deviceVersion, "Android", adId, limitAdTracking);

		// Registers identifiers that arrived earlier; nothing happens unless userId is already
		// set.
		pushUserIdentifiers();
		
		logConfiguration();
	}
	
	//  ***********************************************************************************
	private void pushUserIdentifiers()
	{
		// With no userId this is a no-op; otherwise a fresh user is created and registered on
		// every call, even when nothing has changed, as on each resume.
		if (userId != null)
		{
			HeliosUser hu = tracker.createUser(userId);
			
			if (kochavaId != null)
			{
				hu.addNetworkId("Kochava", kochavaId);
			}
			
			if (googleId != null)
			{
				hu.addNetworkId("Google", googleId);
			}
			
			if (facebookId != null)
			{
				hu.addNetworkId("Facebook", facebookId);
			}
			
			if (email != null)
			{
				hu.addNetworkId("e-mail", email);
			}
			
			hu.register();
		}
	}
	
	//  ***********************************************************************************
	public void run()
	{
		//  Wait until the queue is populated...
		boolean shouldExit = false;
		
		while (!shouldExit)
		{
			Bundle bundle = null;
			
			try
			{
				// Blocks until a task is available; an interruption lands in the catch below.
				bundle = taskQueue.take();
			}
			catch (Exception ex)
			{
				//  Something went wrong reading the queue, abort this mission.
				Log.d("Horque", "<<< HELIOS >>> Failed to take task off of queue, aborting thread.");
				// Tasks still queued are never handled once the loop exits here.
				shouldExit = true;
				break;
			}
			
			//  It's safe to do this since we will never receive a null bundle
			//  from the queue (it will block until something is there).
			//  Doing this, unfortunately, means we exit before processing all
			//  all of the items in the queue.
			shouldExit = bundle != null ? handleTask(bundle) : true;
		}
	}
    
    //  ***********************************************************************************
    private void logConfiguration()
    {
        // apiKey is not among the logged values.
        Log.d("Helios", "   appId: " + this.appId);
        Log.d("Helios", "   deviceId: " + this.deviceId);
        Log.d("Helios", "   deviceModel: " + this.deviceModel);
        Log.d("Helios", "   deviceVersion: " + this.deviceVersion);
        Log.d("Helios", "   adId: " + this.adId);
        Log.d("Helios", "   isLAT: " + this.limitAdTracking);
    }
}
