package com.privera.android.horque.ads;

import android.os.Bundle;
import android.util.Log;

import com.privera.android.horque.HorqueActivity;
import com.privera.android.horque.HorqueModule;
import com.privera.android.horque.NativeBindings;

import me.lorlato.sdk.Kiip;
import me.lorlato.sdk.Poptart;

public class KiipBridge implements HorqueModule
{
	private HorqueActivity activity = null;
	
	//  ***************************************************************
	//  Kiip session management:
	//  ***************************************************************
	public void startKiipSession()
	{
		// Both the activity and the Kiip singleton must exist; otherwise the session is not
		// started.
		if (activity != null && Kiip.getInstance() != null)
        {
			Kiip.getInstance().startSession(new Kiip.Callback() 
			{ 
				@Override
                public void onFinished(Kiip k, Poptart p) 
				{
					// Rechecked because the callback may run after the activity reference has
					// gone.
					if (activity != null)
					{
						Log.d("Horque", "session callback: onFinished called");
						activity.showPoptart(p);
					}
				}
				    
				@Override
				public void onFailed(Kiip k, Exception e) 
				{
				}
			});
					   
			Kiip.OnContentListener onContentListener = new Kiip.OnContentListener()
			{
				@Override
                public void onContent(String momentId, int transactionId, String contentId, String contentData)
				{
					// Forwards reward content to native code.
					NativeBindings.SendNativeMessage("KIIP_CURRENCY_REWARD_RECEIVED", momentId, transactionId, contentId, contentData);
                }
            };
            
            Kiip.getInstance().setOnContentListener(onContentListener);
        }
	}
	
	public void endKiipSession()
	{
		// Unlike startKiipSession, this does not check that the Kiip instance exists.
		Kiip.getInstance().endSession(null);
	}
	
	//  ***************************************************************
	//  HorqueActivity module interface implementation:
	//  ***************************************************************
	public void attach(HorqueActivity ha)
	{
		activity = ha;
		activity.addListener(this);
	}

	/**
	 * Leaves activity set, so callbacks can still show a Poptart after detach.
	 */
	public void detach()
	{
		activity.removeListener(this);
	}

	@Override
	public boolean handleMessage(final Bundle bundle)
	{
		//	Intercept some messages received from native code and respond
		//	appropriately via Kiip API...  If we did something return true...
		//
		if (activity == null || Kiip.getInstance() == null)
		{
			return false;
		}
		
		String msg = bundle.getString("what");
		// A bundle with no "what" throws here, since only activity and the Kiip instance are
		// checked above.
		if (msg.equals("INVOKE_KIIP_REWARD"))
		{
			String achievementId = bundle.getString("arg0");
			
			Kiip.getInstance().saveMoment(achievementId, new Kiip.Callback() 
			{ 
				@Override
                public void onFinished(Kiip k, Poptart p) 
				{
					// Read when the callback fires, from the bundle captured at call time.
					String momentId 	= bundle.getString("arg1");
					boolean isReward 	= p != null ? true : false;
					
					Log.d("Horque", "saveMoment callback: onFinished called, reward=" + isReward);

					//  Only show the Poptart if the moment has a reward attached to it
					if (isReward)
					{
						activity.showPoptart(p);
					}
					
					//  Callback into the C++ code to report status of this moment.
					NativeBindings.SendNativeMessage("KIIP_MOMENT_ONFINISHED", isReward, momentId);
				}
				    
				@Override
				public void onFailed(Kiip k, Exception e) 
				{
					// A moment that could not be saved carries no reward.
					NativeBindings.SendNativeMessage("KIIP_MOMENT_ONFINISHED", false, bundle.getString("arg1"));
				}
			});
			// Returned before the callback runs; the result reaches native code only through the
			// message above.
			return true;
		}

		return false;
	}
}
