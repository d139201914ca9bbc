/*
 * Handles the response to one progress update sent by AmazonGamesManager.reportProgress, and
 * checks it for an error.
 */
package com.bradeno.base.amazongames;

import com.amazon.ags.api.AGResponseCallback;
import com.amazon.ags.api.RequestResponse;
import com.amazon.ags.api.achievements.UpdateProgressResponse;

final class ProgressCallback implements AGResponseCallback {

	final AmazonGamesManager manager;
	final String achievementId;
	final float progress;
	final ProgressListener listener;

	ProgressCallback(AmazonGamesManager agsManager, String in_id)
	{
		manager = agsManager;
		achievementId = in_id;
		listener = null;
		// Matches the fixed 100 that reportProgress sends.
		progress = 100.0f;
	}

	@Override
    public final void onComplete(RequestResponse response) 
    {
		// Any response that is not an UpdateProgressResponse throws ClassCastException here.
		UpdateProgressResponse updateResponse = (UpdateProgressResponse)response;
		if (updateResponse.isError())
		{
			// the failure is not reported any further
		}
    }
}
