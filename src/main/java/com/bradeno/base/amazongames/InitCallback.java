/*
 * Forwards the library's initialization outcome. Success goes through
 * AmazonGamesManager.onClientReady; failure clears the manager's client fields and marks init
 * failed. Either way the InitListener is told afterwards.
 */
package com.bradeno.base.amazongames;

import com.amazon.ags.api.AmazonGamesCallback;
import com.amazon.ags.api.AmazonGamesClient;
import com.amazon.ags.api.AmazonGamesStatus;

final class InitCallback implements AmazonGamesCallback {

	final AmazonGamesManager manager;
	final InitListener listener;
	
	InitCallback(AmazonGamesManager agsManager, InitListener in_listener)
	{
		manager = agsManager;
		listener = in_listener;
	}
	
	@Override
    public final void onServiceNotReady(AmazonGamesStatus status) 
    {
		manager.state = ClientState.STATE_INIT_FAILED;
		manager.client = null;
		manager.achievements = null;
		listener.onInitResult(false);
    }

	@Override
    public final void onServiceReady(AmazonGamesClient agsClient) 
    {
		// The manager is updated first, so the listener already sees STATE_READY.
		manager.onClientReady(agsClient);
		listener.onInitResult(true);
    }

}
