/*
 * Wraps the Rest base class with the behaviour every server call shares. The constructor adds
 * fixed JSON, device and token headers, and routes the finish callback through a StatusCodeChecker
 * back into this object's onSuccess or onFailure. setUrl prefixes the v1 base URL and adds Basic
 * authorization once, when the stored credentials are logged in. execute either sends the saved
 * ETag as If-None-Match or forgets it, and onSuccess stores the new ETag in the private "cache"
 * preferences keyed by full URL. Both callbacks pass the result to the outer listener and then
 * call cancel, which drops the context and listener, so an instance serves one request.
 */
package com.garrolia.controllers.web;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Base64;

import com.brirara.rest.HttpHelper;
import com.brirara.rest.Rest;
import com.google.android.gcm.GCMRegistrar;
import com.garrolia.R;
import com.garrolia.controllers.local.Credentials;
import com.garrolia.controllers.local.User;
import com.garrolia.helpers.Logger;
import com.garrolia.helpers.UserAgentHelper;
import com.garrolia.views.BaseActivity;
import com.garrolia.views.dialog.SimpleMessageDialogFragment;
import com.garrolia.views.user.LoginActivity;

import java.sql.Timestamp;
import java.util.Date;
import java.util.List;
import java.util.Map;

public abstract class BaseRest extends Rest implements RestListener
{
	public static final String DIALOG_ERROR = "error_dialog";
	
	protected Context mContext;
	protected RestListener mListener;
	protected SharedPreferences mPref;
	protected Credentials mCredentials;
	protected long mStartTime;
	/**
	 * Keeps the Authorization header from being added twice when setUrl is called more than once
	 * on the same instance.
	 */
	private boolean mAuthorizationAdded;

	/**
	 * Subclasses decide per request whether the stored ETag is sent; returning false also removes
	 * any stored ETag for the URL before the call.
	 */
	abstract protected boolean useCache();
	
	public BaseRest(Context context, RestListener listener)
	{		
		mContext = context;
		mListener = listener;
		mPref = context.getApplicationContext().getSharedPreferences("cache",
	            Context.MODE_PRIVATE);
		
		// The checker calls back into this object, so subclass overrides of onSuccess and
		// onFailure see every finished request before the outer listener does.
		super.setFinishListener(new StatusCodeChecker(this));

		mCredentials = new Credentials(context);
		
		this.addHeader("Accept-Encoding", "identity");
		this.addHeader("Content-Type", "application/json");
		this.addHeader("Accept", "application/json");
		this.addHeader("X-Request-Id", GCMRegistrar.getRegistrationId(context));
		this.addHeader("X-API-Token", context.getString(R.string.api_token));
		this.addHeader("User-Agent", UserAgentHelper.getDeviceName());
		Logger.debug("BaseRest", "GCM: " + GCMRegistrar.getRegistrationId(context));
		
	}
	
	@Override
	public void cancel()
	{
		// Clearing these before super.cancel means later callbacks find a null listener and skip
		// it; handle401Error also checks mContext for null.
		mContext = null;
		mListener = null;
		super.cancel();
	}
	
	private void addAuthorization()
	{
		// Skipped when the header is already added or no user is logged in; an exception while
		// reading credentials leaves the header out and the flag false, so a later setUrl tries
		// again.
		if(mAuthorizationAdded || mCredentials == null || !mCredentials.isLoggedIn())
			return;
		try
		{
			String authStringEnc = getB64Auth(mCredentials.getUsername(), mCredentials.getPassword());
			this.addHeader("Authorization", authStringEnc);
			mAuthorizationAdded = true;
		}
		catch(Exception ex) { }
	}
	
	private String getB64Auth (String login, String pass) 
	{
	    // Only the login is trimmed: for login "a " and password "b" the source is "a:b", sent as
	    // "Basic " plus its Base64 text without line breaks.
	    String source = login.trim() + ":" + pass;
	    return "Basic " + Base64.encodeToString(source.getBytes(), 
	               Base64.NO_WRAP);
	}
	
	
	@Override
	public void execute()
	{
		Date date = new Date();
		// Start time in milliseconds, read back by onSuccess to log how long the call took.
		mStartTime = new Timestamp(date.getTime()).getTime();
		Logger.debug("BaseRest", "Call to Url: " + getUrl());
		
		if(useCache())
		{
			addETag();
		}
		else
		{
			// This request carries no If-None-Match header, but onSuccess still saves any ETag the
			// response returns.
			clearETag(this.getUrl());
		}
		super.execute();
	}	
	
	@Override
	public void setUrl(String url)
	{
		// url is a path relative to the v1 base; a full address goes through setExternalUrl, which
		// adds no authorization.
		super.setUrl(mContext.getString(R.string.url_v1_base) + url);
		addAuthorization();
	}
	
	public void setExternalUrl(String url)
	{
		super.setUrl(url);
	}

	protected void clearETag(String url)
	{
		SharedPreferences.Editor editor = mPref.edit();
		editor.remove(url);
		editor.apply();
	}
	
	protected void saveETag(String url, Map<String, List<String>> responseHeaders)
	{
		String etag;

		// Responses without an ETag leave any earlier stored value in place; only the first value
		// of the header list is kept.
		if(responseHeaders.containsKey("ETag"))
		{
			etag = responseHeaders.get("ETag").get(0);

			SharedPreferences.Editor editor = mPref.edit();
			editor.putString(url, etag);
			editor.apply();
		}

	}
	
	protected void addETag()
	{
			// With no stored entry the header is sent with an empty value.
			this.addHeader("If-None-Match", mPref.getString(this.getUrl(), ""));
	}
	
	@Override
	public void onSuccess(HttpHelper.HttpObject response, Rest rest)
	{
		Date date = new Date();
	    Logger.debug("BaseRest", "Call time: " + (new Timestamp(date.getTime()).getTime() - mStartTime) + " milliseconds");
		
		// The listener is told before the ETag is saved and before cancel clears the listener.
		if(mListener != null)
			mListener.onSuccess(response, rest);

		saveETag(rest.getUrl(), response.responseHeaders);
		cancel();
	}

	@Override
	public void onFailure(HttpHelper.HttpObject response, Rest rest)
	{				
		// 422 and 401 get no error dialog
		if(response.responseCode != 422 && response.responseCode != 401)
		{
			// Every other failure shows an error dialog, which requires mContext to be a
			// BaseActivity.
			SimpleMessageDialogFragment dialog = SimpleMessageDialogFragment.newInstance(
					"Error", response.responseMessage, "Ok");
			((BaseActivity)mContext).showDialog(dialog, DIALOG_ERROR);
		}
		
		if(response.responseCode == 401)
		{
			handle401Error();
		}
			
		if(mListener != null)
			mListener.onFailure(response, rest);
		
		cancel();
		
		
	}
	
	/**
	 * Logs out both the local user record and the stored credentials, then brings LoginActivity to
	 * the top and clears the activities above an existing instance of it.
	 */
	protected void handle401Error()
	{
		if(mContext != null)
		{
			User user = new User(mContext);
			user.logout();
			mCredentials.logout();
			
			Intent intent = 
					new Intent(mContext, LoginActivity.class)
					.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP 
							| Intent.FLAG_ACTIVITY_SINGLE_TOP);
			mContext.startActivity(intent);
		}
	}
	
}
