/*
 * Deletes the whole cart of a store. On success it fetches the cart again, so the listener
 * receives the refreshed cart instead of the delete response.
 */
package com.garrolia.controllers.web.cart;

import android.content.Context;

import com.brirara.rest.HttpHelper;
import com.brirara.rest.Rest;
import com.garrolia.R;
import com.garrolia.controllers.web.BaseRest;
import com.garrolia.controllers.web.RestListener;

public class DeleteCartRest extends BaseRest
{
	private int mStoreId;

	public DeleteCartRest(Context context, RestListener listener, 
			int store_id)
	{
		super(context, listener);
		mStoreId = store_id;
		this.setUrl(context.getString(R.string.url_v1_get_cart).replaceFirst("%s", "" + store_id));
		this.setType(HttpHelper.TYPE_DELETE);
	}

	@Override
	public void onSuccess(HttpHelper.HttpObject response, Rest rest)
	{
		// The delete response is not passed on and this request is not cancelled; the new
		// GetCartRest stores the cart locally and reports to the same listener.
		GetCartRest task = new GetCartRest(mContext, mListener, mStoreId);
		task.execute();
	}

	@Override
	public void onFailure(HttpHelper.HttpObject response, Rest rest)
	{
		super.onFailure(response, rest);
	}

	@Override
	protected boolean useCache()
	{
		return false;
	}
}
