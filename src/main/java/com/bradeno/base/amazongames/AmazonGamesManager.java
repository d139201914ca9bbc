/*
 * Reports achievement completions through the games client library. start sets the state to
 * initializing and asks the library to initialize with only the achievements feature. InitCallback
 * then either hands the client to onClientReady, which stores it and marks the state ready, or
 * clears the client fields and marks init failed. reportProgress sends only while the state is
 * ready and an achievements client is held, so calls before start, or after a failed init, are
 * dropped.
 */
package com.bradeno.base.amazongames;

import android.app.Activity;

import com.amazon.ags.api.AmazonGamesCallback;
import com.amazon.ags.api.AmazonGamesClient;
import com.amazon.ags.api.AmazonGamesFeature;
import com.amazon.ags.api.achievements.AchievementsClient;
import com.amazon.ags.api.overlay.PopUpLocation;
import com.amazon.ags.html5.overlay.PopUpPrefs;

import java.util.EnumSet;

public final class AmazonGamesManager
	implements AchievementReporter
{
 	Activity activity;
 	/**
 	 * Written by start, onClientReady and InitCallback; reportProgress sends only while this is
 	 * STATE_READY.
 	 */
 	ClientState state;
 	boolean initRequested;
	boolean enabled;
	
	AmazonGamesClient client;
	EnumSet features;
	AmazonGamesCallback callback;
	AchievementsClient achievements;
    ToasterPosition toasterPosition;

 	public AmazonGamesManager(Activity parentActivity, InitListener initListener)
 	{
 		activity = null;
 		state = ClientState.STATE_NULL;
 		initRequested = false;
 		enabled = false;
 		
		client = null;
		features = null;
		callback = null;
		achievements = null;
	    toasterPosition = ToasterPosition.TOASTER_BOTTOM;
 		
 		activity = parentActivity; 	
 	 	features = EnumSet.of(AmazonGamesFeature.Achievements);
 		// One InitCallback is built here and reused by every start call; it carries initListener,
 		// which receives the init result.
 		callback = new InitCallback(this, initListener);
 	}

 	@Override
 	public final void start()
 	{
 		//start library initialization
 		initRequested = true;
 	 	// The state is set before initialize so that, if the callback ran during that call, its
 	 	// result is not overwritten afterwards.
 	 	state = ClientState.STATE_INITIALIZING;
 	 	AmazonGamesClient.initialize(activity, callback, features);
 	}
 	
 	/**
 	 * May run twice: from InitCallback and from reportProgress polling. On the first call the
 	 * state is still initializing, so the switch is skipped; on a later call the state is ready
 	 * and, by default, BOTTOM_CENTER is applied.
 	 */
 	final void onClientReady(AmazonGamesClient agsClient)
 	{
 		client = agsClient;
 		achievements = agsClient.getAchievementsClient();
 		
 	    // The pop-up location is only applied once the client was already ready
 	    if (ClientState.STATE_READY == state)
 	    {
 	       switch (toasterPosition)
 	       {
 	          case TOASTER_HIDDEN:
 	             PopUpPrefs.INSTANCE.disable();
 	             break;                    
 	          case TOASTER_TOP:
 	             client.setPopUpLocation(PopUpLocation.TOP_CENTER);
 	             break;
 	          // TOASTER_NULL falls through to the bottom-center case.
 	          default:
 	          case TOASTER_BOTTOM:
 	             client.setPopUpLocation(PopUpLocation.BOTTOM_CENTER);
 	             break;
 	       }
 	    }
 	    
 		// Set last so the check above sees the previous state.
 		state = ClientState.STATE_READY;
 	}

 	@Override
     public final void reportProgress(String achievementId) 
 	{
 		switch (state)
 		{
 		// A non-null instance is adopted through onClientReady, so this same call can go on to the
 		// report below.
 		case STATE_INITIALIZING:
 			//check if we can get the client again 
	 		if (null != AmazonGamesClient.getInstance())
	 		{
	 			onClientReady((AmazonGamesClient) AmazonGamesClient.getInstance());
	 		}
	 		break;
		default:
			break;
 		}

 		if ((ClientState.STATE_READY == state) &&
			(null != achievements))
 		{
 			// Progress is fixed at 100, so each call marks the achievement fully complete.
 			achievements.updateProgress(achievementId, 100.0f)
 					    .setCallback(new ProgressCallback(this, achievementId));
 		}
 	}
}
