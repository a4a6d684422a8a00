/*
 * Deletes one line item, addressed by its item id under the store's cart URL, then fetches the
 * cart again so the listener gets the updated cart.
 */
package com.garrolia.controllers.web.cart;

import android.content.Context;

import com.brirara.rest.HttpHelper;
import com.brirara.rest.Rest;
import com.garrolia.R;
import com.garrolia.controllers.web.BaseRest;
import com.garrolia.controllers.web.RestListener;

public class DeleteFromCartRest extends BaseRest
{
	GetCartRest mCartTask;
	int mStoreId;

	public DeleteFromCartRest(Context context, RestListener listener, 
			int item_id, int store_id)
	{
		super(context, listener);
		// For store 3 and item 7, the path is the cart template with "%s" set to 3, followed by
		// "/7".
		this.setUrl(context.getString(R.string.url_v1_post_cart).replaceFirst("%s", "" + store_id) + "/" + item_id);
		this.setType(HttpHelper.TYPE_DELETE);
		mStoreId = store_id;
	}

	@Override
	public void onSuccess(HttpHelper.HttpObject response, Rest rest)
	{
		// Success only triggers the fetch; failures still go through BaseRest, which may show a
		// dialog or handle a 401.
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
