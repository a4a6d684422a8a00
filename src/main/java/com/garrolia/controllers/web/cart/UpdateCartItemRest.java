/*
 * PUTs a changed line item to its own path under the store's cart URL, then fetches the cart again
 * so the listener gets the updated cart.
 */
package com.garrolia.controllers.web.cart;

import android.content.Context;

import com.brirara.rest.HttpHelper;
import com.brirara.rest.Rest;
import com.garrolia.R;
import com.garrolia.controllers.web.BaseRest;
import com.garrolia.controllers.web.RestListener;
import com.garrolia.models.cart.LineItemModel;

public class UpdateCartItemRest extends BaseRest
{
	GetCartRest mCartTask;
	int mStoreId;

	public UpdateCartItemRest(Context context, RestListener listener, 
			LineItemModel item, int store_id)
	{
		super(context, listener);
		// The item path comes from item.getId(), so for item 12 at store 4 it is the template with
		// "%s" set to 4, followed by "/12".
		this.setUrl(context.getString(R.string.url_v1_post_cart).replaceFirst("%s", "" + store_id) 
				+ "/" + item.getId());
		this.setType(HttpHelper.TYPE_PUT);
		this.setBody(item.toString());
		mStoreId = store_id;
	}

	@Override
	public void onSuccess(HttpHelper.HttpObject response, Rest rest)
	{
		// The update response itself is not passed on; the listener hears only from the
		// GetCartRest, while failures go through BaseRest as usual.
		mCartTask = new GetCartRest(mContext, mListener, mStoreId);
		mCartTask.execute();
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
