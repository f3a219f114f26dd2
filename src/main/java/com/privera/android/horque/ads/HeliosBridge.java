package com.privera.android.horque.ads;

import android.os.Bundle;
import android.util.Log;

import com.privera.android.horque.HorqueActivity;
import com.privera.android.horque.HorqueModule;
import com.privera.android.horque.NativeBindings;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

// Forwards Helios analytics messages to a background worker thread.
public class HeliosBridge implements HorqueModule
{
	/**
	 * Written by create and destroy on the calling thread; the worker only ever sees the queue,
	 * never these fields.
	 */
	private HorqueActivity 		activity	= null;
	private Thread				worker		= null;
	private BlockingQueue<Bundle>  taskQueue	= null;

	/**
	 * Must run before pause, resume or handleMessage, since those dereference taskQueue without a
	 * null check.
	 */
	public void create(HorqueActivity ha)
	{
		//  Save the activity
		activity = ha;

        // Both ids are read once here and copied into the runner; later changes are not picked up.
        String appId = NativeBindings.GetThirdpartyId("HELIOS_APP_ID");
        String apiKey = NativeBindings.GetThirdpartyId("HELIOS_API_KEY");
		
		//  The worker thread creates the Helios tracker.
        Log.d("Horque", "<<< HELIOS >>> OnCreate with appid = " + appId);
        
		// The queue is unbounded, so put never blocks for capacity; it can only fail by
		// interruption.
		taskQueue 	= new LinkedBlockingQueue<Bundle>();
		worker		= new Thread(new HeliosTaskRunner(ha, appId, apiKey, taskQueue));
		worker.start();
		
		//  Create a task and add it to worker thread queue.
		Bundle bundle 	= new Bundle();
		// Queued before any listener is attached, so the tracker is created ahead of every
		// forwarded game event.
		bundle.putString("what", "HELIOS_ON_CREATE");

		try
		{
			taskQueue.put(bundle);
		}
		catch (Exception ex)
		{
			// A lost ON_CREATE leaves the runner without a tracker, and later tracker calls on the
			// worker will fail.
			reportFailedTask(bundle);
		}
		
		//  Attach this Module to HorqueActivity
		activity.addListener(this);
	}
	
	/**
	 * Queued in order with game events, so the worker sees pause after anything forwarded earlier.
	 */
	public void pause()
	{
		//  Create a task and add it to worker thread queue.
		Bundle bundle 	= new Bundle();
		bundle.putString("what", "HELIOS_ON_PAUSE");

		try
		{
			taskQueue.put(bundle);
		}
		catch (Exception ex)
		{
			reportFailedTask(bundle);
		}
	}
	
	/**
	 * The worker re-registers user identifiers on resume.
	 */
	public void resume()
	{
		//  Create a task and add it to worker thread queue.
		Bundle bundle 	= new Bundle();
		bundle.putString("what", "HELIOS_ON_RESUME");
		
		try
		{
			taskQueue.put(bundle);
		}
		catch (Exception ex)
		{
			reportFailedTask(bundle);
		}
	}
	
	//  ***********************************************************************************
	private void reportFailedTask(Bundle bundle)
	{
		// Guards against a bundle that has no "what" key so the log line never prints "null".
		String what = bundle.getString("what");
		Log.d("Horque", "<<< HELIOS >>> Failed to put " + (what == null ? "?" : what) + " task on queue.");
	}
	
	/**
	 * Called after destroy, the null fields make every other method throw.
	 */
	public void destroy()
	{
		//  Detach this Module from HorqueActivity
		activity.removeListener(this);
		
		//  Tell worker thread to exit.
		Bundle bundle 	= new Bundle();
		bundle.putString("what", "HELIOS_ON_DESTROY");

		try
		{
			taskQueue.put(bundle);
		}
		catch (Exception ex)
		{
			reportFailedTask(bundle);
		}
		
		try
		{
			// Blocks the caller until the worker has drained everything ahead of ON_DESTROY; if
			// that put failed, this join never returns.
			worker.join();
		}
		catch (Exception ex)
		{
			Log.d("Horque", "<<< HELIOS >>> Failed to join task thread.");
		}
		
		// Cleared only after join, so the worker can no longer touch the queue.
		taskQueue	= null;
		worker		= null;
		activity	= null;
	}
	
	@Override
	public boolean handleMessage(Bundle bundle)
	{
	    // Only the names listed below are forwarded; a new tracked event needs adding both here
	    // and in the runner's handleTask.
	    String message = bundle.getString("what");
	    
	    //  If it's not a Helios event we're not interested in it...
	    if (message == null ||
	    	(!message.equals("HELIOS_GAME_LAUNCH") 
		    && !message.equals("HELIOS_GAME_CLOSE")
			&& !message.equals("HELIOS_MISSION_START")
			&& !message.equals("HELIOS_MISSION_END")
			&& !message.equals("HELIOS_FTUE_STEP")
			&& !message.equals("HELIOS_TUTORIAL_COMPLETE")
			&& !message.equals("HELIOS_PURCHASE_IAP")
			&& !message.equals("HELIOS_TAPJOY_REWARD")
			&& !message.equals("HELIOS_SUPERSONIC_REWARD")
			&& !message.equals("HELIOS_USER_LEVEL_UP")
			&& !message.equals("HELIOS_CAMPAIGN_PROGRESSION")
			&& !message.equals("HELIOS_UI_VIEW")
			&& !message.equals("HELIOS_UI_CLICK")
			&& !message.equals("HELIOS_ADVERTISEMENT_REWARD")
			&& !message.equals("HELIOS_PURCHASE")
			&& !message.equals("HELIOS_PROGRESSION")
			&& !message.equals("HELIOS_COLLECT_EARNINGS")
			&& !message.equals("HELIOS_NEW_EVENT")
			&& !message.equals("HELIOS_ADD_EVENT_TRANSACTION")
			&& !message.equals("HELIOS_ADD_EVENT_PURCHASE")
			&& !message.equals("HELIOS_ADD_EVENT_INT_PARAMETER")
			&& !message.equals("HELIOS_ADD_EVENT_STRING_PARAMETER")
			&& !message.equals("HELIOS_SET_USER_ID")
			&& !message.equals("HELIOS_SET_KOCHAVA_ID")
			&& !message.equals("HELIOS_SET_GOOGLE_ID")
			&& !message.equals("HELIOS_SET_FACEBOOK_ID")
			&& !message.equals("HELIOS_SET_EMAIL")
			&& !message.equals("HELIOS_RECORD_EVENT")))
	    {
	        // Returning false lets other modules see the message.
	        return false;
	    }
	    	    
	    //  Hand the message over to background worker thread...
		try
		{
			taskQueue.put(bundle);
		}
		catch (Exception ex)
		{
			reportFailedTask(bundle);
		}
		
		// True even when queueing failed, so the message is treated as consumed either way.
		return true;
	}
}
