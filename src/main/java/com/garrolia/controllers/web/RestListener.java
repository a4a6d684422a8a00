/*
 * Callback pair through which each request reports a finished response as success or failure.
 */
package com.garrolia.controllers.web;

import com.brirara.rest.HttpHelper;
import com.brirara.rest.Rest;

public interface RestListener
{
	public void onSuccess(HttpHelper.HttpObject response, Rest rest);
	
	public void onFailure(HttpHelper.HttpObject response, Rest rest);
}
