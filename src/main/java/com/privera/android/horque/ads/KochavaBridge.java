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
	/**
	 * False until applyConsent first runs; until then SDK consent-change callbacks are ignored.
	 */
	private boolean configured = false;
	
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
        // Only apply consent once it has been handled at least once.
        if (configured)
        {
        	applyConsent();
        }
    }
    
    //  ***************************************************************
    //  Grants consent if Kochava still wants the user prompted, and
    //  marks consent handling as done.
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
        // Set even when nothing changed, so later SDK consent changes are applied automatically.
        configured = true;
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
	    	// This native message is what first enables automatic consent handling.
	    	applyConsent();
	    	return true;
	    }
	    
	    return false;
	}

	public void resume() {}
	public void pause() {}
}
