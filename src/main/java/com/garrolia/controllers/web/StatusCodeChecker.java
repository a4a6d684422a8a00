/*
 * Turns a finished Rest call into a success or failure callback on the given listener, based on
 * the response code.
 */
package com.garrolia.controllers.web;

import com.brirara.rest.Rest;
import com.garrolia.helpers.Logger;

public class StatusCodeChecker implements Rest.OnFinishListener
{
	private RestListener mListener;
	
	public StatusCodeChecker(RestListener listener)
	{
		mListener = listener;
	}
	
	@Override
	public void onFinish(Rest rest)
	{
		Logger.debug("StatusCodeChecker", "Code: " + rest.getResponse().responseCode + " Message: " + rest.getResponse().responseMessage + " Data: " + rest.getResponse().body);
			
		// Codes below 400 succeed, including 304; -1, and anything at 400 or above, go to
		// onFailure.
		if(rest.getResponse().responseCode < 400
				&& rest.getResponse().responseCode != -1)
		{
			if(mListener != null)
				mListener.onSuccess(rest.getResponse(), rest);
			
		}
		else
		{
			if(mListener != null)
				mListener.onFailure(rest.getResponse(), rest);
		}
		
	}

}
