/*
 * Fetches an image from a full external URL, with a file cache in app-private storage in front of
 * the network. execute first loads the file named after the URL's hash on a background task. A hit
 * goes straight to the listener as a synthetic 304 response, and a miss falls through to the
 * normal BaseRest request. A network success is written to that file on a background task, and
 * only afterwards does BaseRest.onSuccess notify the listener and cancel. ListImageListener puts
 * the bitmap into a list row only if the row still shows the position it was requested for.
 */
package com.garrolia.controllers.web;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.brirara.rest.HttpHelper;
import com.brirara.rest.Rest;
import com.garrolia.R;
import com.garrolia.helpers.ImageCacher;
import com.garrolia.helpers.Logger;
import com.garrolia.views.menu.CategoryAdapter;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;

public class GetImageRest extends BaseRest
{	
	public GetImageRest(Context context, String url, RestListener listener)
	{
		super(context, listener);
		this.setType(HttpHelper.TYPE_GET);
		// setExternalUrl skips the v1 base prefix and the Authorization header that setUrl would
		// add.
		setExternalUrl(url);
	}
	
	@Override
	protected boolean useCache()
	{
		// No If-None-Match is sent, so every network fetch returns the full image for the file
		// cache.
		return false;
	}
	
	@Override
	public void execute()
	{
		LoadPictureTask task = new LoadPictureTask();
		task.execute();
	}
	
	@Override
	public void onSuccess(HttpHelper.HttpObject response, Rest rest)
	{
		// Replaces BaseRest.onSuccess, so the listener is called only after the file is written.
		SavePictureTask task = new SavePictureTask(response, rest);
		task.execute();
			
	}
	
	private void savePicture(String filename, Bitmap b)
	{
		
		try
		{
			FileOutputStream out = mContext.getApplicationContext().
					openFileOutput(filename, Context.MODE_PRIVATE);
			
			try
			{
				// The PNG bytes go through an ObjectOutputStream, so loadPicture must read them
				// through an ObjectInputStream to skip the same stream header.
				ObjectOutputStream oos = new ObjectOutputStream(out);
				b.compress(Bitmap.CompressFormat.PNG, 100, oos);
				oos.close();
			}
			finally
			{
				out.close();
			}
		}
		catch(Exception ex)
		{			
			Logger.debug("GetImageRest", ex.getMessage());
			// A partly written file is removed so that a later load does not decode it.
			mContext.getApplicationContext().deleteFile(filename);
		}
	}
	
	private Bitmap loadPicture(String filename)
	{
		Bitmap b = null;
		
		try 
		{
			FileInputStream fis = mContext.getApplicationContext()
					.openFileInput(filename);
			
			ObjectInputStream ois = null;
			try {
				ois = new ObjectInputStream(fis);
			} catch (StreamCorruptedException e1) {
				e1.printStackTrace();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			
			// If the stream header could not be read, ois stays null and the method returns null.
			if (ois != null)
			    b = BitmapFactory.decodeStream(ois);
			
			try
			{
				if (ois != null)
					ois.close();
				fis.close();
			}
			catch (IOException e)
			{
				Logger.debug("GetImageRest", e.getMessage());
			}
		} 
		catch (FileNotFoundException e) 
		{
			Logger.debug("GetImageRest", e.getMessage());
		}
		
		// Null for a missing or unreadable file, which LoadPictureTask treats as a cache miss.
		return b;
	}
	
	public static class ListImageListener implements RestListener
	{
		private int mPosition;
		private Context mContext;
		private CategoryAdapter.ViewHolder mHolder;
		private ImageCacher mCache;
		
		public ListImageListener(Context context, int position, CategoryAdapter.ViewHolder holder)
		{
			mPosition = position;
			mHolder = holder;
			mContext = context;
		}
		
		public ListImageListener(Context context, int position, CategoryAdapter.ViewHolder holder,
				ImageCacher cache)
		{
			mPosition = position;
			mHolder = holder;
			mContext = context;
			mCache = cache;
		}
		
		@Override
		public void onSuccess(final HttpHelper.HttpObject response, final Rest rest)
		{
			if(mCache != null)
				mCache.addBitmapToMemoryCache(rest.getUrl(), (Bitmap) response.body);
			
			// The row holder may have been reused for another position while the request ran; the
			// bitmap is only set when the positions still match.
			if(mPosition == mHolder.position)
			{
				// A 304 here is the synthetic file-cache hit from LoadPictureTask, shown at once
				// without the fade-in.
				if(response.responseCode == 304)
				{
					mHolder.img.setImageBitmap((Bitmap) response.body);
					return;
				}
				else
				{
					Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.fadein);
					animation.setAnimationListener(new Animation.AnimationListener() 
					{
						
						@Override
						public void onAnimationStart(Animation animation) 
						{
							// The bitmap appears as the fade-in starts; the holder reference is
							// then dropped.
							mHolder.img.setImageBitmap((Bitmap) response.body);
							mHolder = null;
						}
						
						@Override
						public void onAnimationRepeat(Animation animation) {	}						
						
						@Override
						public void onAnimationEnd(Animation animation) {	}
					});
					
					mHolder.img.startAnimation(animation);
				}
			
			}
			
			// The context is released after every success, but mHolder stays set on the 304 and
			// mismatched-position paths.
			mContext = null;
		}

		@Override
		public void onFailure(HttpHelper.HttpObject response, Rest rest)
		{
			mContext = null;
			mHolder = null;
		}
	}
	
	/**
	 * Replaces BaseRest.onFailure, so a failed image load shows no dialog, never reaches the
	 * listener and does not call cancel.
	 */
	@Override
	public void onFailure(HttpHelper.HttpObject response, Rest rest)
	{
		//do Nothing
	}
	
	private class SavePictureTask extends AsyncTask<Void, Void, Void>
	{
		private Rest mRest;
		private HttpHelper.HttpObject mResponse;
		
		public SavePictureTask(HttpHelper.HttpObject response, Rest rest)
		{
			mRest = rest;
			mResponse = response;
		}
		
		@Override
		protected Void doInBackground(Void... params)
		{
			// Same file name as LoadPictureTask: a URL whose hashCode is -42 maps to "-42.png".
			savePicture("" + mRest.getUrl().hashCode() + ".png", (Bitmap)mResponse.body);
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result)
		{
			// Runs on the UI thread after the write; it gives the listener the response, then
			// saves the ETag and calls cancel.
			GetImageRest.super.onSuccess(mResponse, mRest);
			super.onPostExecute(result);
		}	
		
	}
	
	private class LoadPictureTask extends AsyncTask<Void, Void, HttpHelper.HttpObject>
	{
		@Override
		protected HttpHelper.HttpObject doInBackground(Void... params)
		{
			Bitmap b = loadPicture("" + getUrl().hashCode() + ".png");
			HttpHelper.HttpObject object = null;
			
			if(b != null)
			{
				object = new HttpHelper.HttpObject();
				object.body = b;
				object.responseCode = 304;
			}
			
			return object;
		}
		
		@Override
		protected void onPostExecute(HttpHelper.HttpObject result)
		{
			// A miss runs the normal network request, whose success returns through onSuccess
			// above; a hit calls the listener directly and never calls cancel.
			if(result == null)
				GetImageRest.super.execute();
			else
				mListener.onSuccess(result, GetImageRest.this);
						
			super.onPostExecute(result);
		}
	}

}
