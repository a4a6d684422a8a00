/*
 * POSTs one line item, as its toString text, to the cart URL of the given store without ETags; the
 * result reaches the listener through BaseRest's callbacks.
 */
package com.garrolia.controllers.web.cart;

import android.content.Context;

import com.brirara.rest.HttpHelper;
import com.garrolia.R;
import com.garrolia.controllers.web.BaseRest;
import com.garrolia.controllers.web.RestListener;
import com.garrolia.models.cart.LineItemModel;

public class AddToCartRest extends BaseRest
{
	public AddToCartRest(Context context, RestListener listener,
			LineItemModel item, int store_id)
	{
		super(context, listener);
		// The first "%s" in the URL template is replaced by the store id, so store 5 fills in "5".
		this.setUrl(context.getString(R.string.url_v1_post_cart).replaceFirst("%s", "" + store_id));
		this.setType(HttpHelper.TYPE_POST);
		setBody(item.toString());
	}

	@Override
	protected boolean useCache()
	{
		return false;
	}
}
