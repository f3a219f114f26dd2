package com.privera.android.horque.ads;

import android.os.Bundle;

import com.privera.android.horque.HorqueActivity;
import com.privera.android.horque.HorqueModule;
import com.privera.android.horque.NativeBindings;
import com.kochava.base.ConsentStatusChangeListener;
import com.kochava.base.Tracker;

public class KochavaBridge implements HorqueModule, ConsentStatusChangeListener
{
	private HorqueActivity activity = null;
	
	public void attach(HorqueActivity ha)
	{
		activity = ha;
		activity.addListener(this);

		Tracker.Configuration configuration = new Tracker.Configuration(ha.getApplicationContext());
		// The GUID is fixed in code rather than read with NativeBindings like the other bridges'
		// ids.
		configuration.setAppGuid("YOUR_KOCHAVA_APP_GUID");
		
		// Wait for user consent before sending data.
        configuration.setIntelligentConsentManagement(true);

        // To receive notice of a user acting upon the consent prompt.
        configuration.setConsentStatusChangeListener(this);
        
        // Startup the Kochava SDK
        Tracker.configure(configuration);
	}

	public void detach()
	{
		activity.removeListener(this);
	}

	//  ***************************************************************
	//  Called by the Kochava SDK when the consent status changes.
	//  ***************************************************************
    @Override
    public void onConsentStatusChange()
    {
        // Consent is granted only by the game's KOCHAVA_GDPR_CONSENT, the user's answer: a change
        // that wants the user prompted again stays pending until then.
    }
    
    //  ***************************************************************
    //  Grants consent if Kochava still wants the user prompted.
    //  ***************************************************************
    public void applyConsent()
    {
        // Only while consent is still pending and a prompt is wanted; an existing grant or a
        // not-required state is left as is.
        if (!Tracker.isConsentGrantedOrNotRequired() && Tracker.isConsentShouldPrompt())
        {
            // Clear consent prompt status
            Tracker.clearConsentShouldPrompt();

            // Mark consent as granted
            Tracker.setConsentGranted(true);
        }
    }
    
	//  ***************************************************************
	//  Handles Kochava device id and GDPR consent messages.
	//  ***************************************************************
	@Override
	public boolean handleMessage(Bundle bundle)
	{
	    String message = bundle.getString("what");

	    if (message == null)
	    {
	        return false;
	    }
	    
	    if (message.equals("KOCHAVA_GET_DEVICE_ID"))
	    {
			// The answer goes back by PostNativeResult rather than as a new message.
			NativeBindings.PostNativeResult(Tracker.getDeviceId());
			return true;
	    }
	    else if (message.equals("KOCHAVA_GDPR_CONSENT"))
	    {
	    	// The user answered the game's consent prompt.
	    	applyConsent();
	    	return true;
	    }
	    
	    return false;
	}

	public void resume() {}
	public void pause() {}
}
