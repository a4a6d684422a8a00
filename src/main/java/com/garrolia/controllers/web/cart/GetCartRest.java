/*
 * Loads a store's cart from the server, saves it locally through Cart, and then hands the response
 * to the listener through BaseRest.
 */
package com.garrolia.controllers.web.cart;

import android.content.Context;

import com.brirara.rest.HttpHelper;
import com.brirara.rest.Rest;
import com.google.android.gcm.GCMRegistrar;
import com.garrolia.R;
import com.garrolia.controllers.local.Cart;
import com.garrolia.controllers.web.BaseRest;
import com.garrolia.controllers.web.RestListener;
import com.garrolia.models.cart.CartModel;

public class GetCartRest extends BaseRest
{
	private int mStoreId;

	public GetCartRest(Context context, RestListener listener, int storeId)
	{
		super(context, listener);
		mStoreId = storeId;
		this.setUrl(context.getString(R.string.url_v1_get_cart).replaceFirst("%s", "" + storeId));
		this.setType(HttpHelper.TYPE_GET);
	}
	
	@Override
	public void execute()
	{
		// Without a push registration id or a store id, no request is sent; a synthetic 422 goes
		// to onFailure, which shows no dialog but still informs the listener.
		if(GCMRegistrar.getRegistrationId(mContext).equals(null)
				|| GCMRegistrar.getRegistrationId(mContext).equals("")
				|| mStoreId == 0)
		{
			HttpHelper.HttpObject obj = new HttpHelper.HttpObject();
			obj.responseCode = 422;

			this.onFailure(obj, this);
		}
		else
			super.execute();
	}

	@Override
	public void onSuccess(HttpHelper.HttpObject response, Rest rest)
	{
		// A 304 means the locally saved cart is still current, so the cart is only replaced when a
		// full body arrives.
		if(response.responseCode != 304)
		{
			Cart cart = new Cart(mContext);
			cart.setCart(CartModel.fromString((String) response.body, CartModel.class));
		}
		
		super.onSuccess(response, rest);
	}

	@Override
	public void onFailure(HttpHelper.HttpObject response, Rest rest)
	{
		super.onFailure(response, rest);
	}
	
	@Override
	protected boolean useCache()
	{
		Cart cart = new Cart(mContext);
		// The stored ETag is sent only when the saved cart belongs to this store, so a 304 never
		// leaves another store's cart in place.
		return cart.getCart().getStoreId() == mStoreId;
	}
	
}
