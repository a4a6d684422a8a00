/*
 * Places a prepared order with a PUT to a URL whose two placeholders take the order's store id and
 * then its order id. A successful placement does not call the base class's onSuccess. Instead it
 * starts a DeleteCartRest for the same store and passes it the same listener.
 */
package com.garrolia.controllers.web.order;

import android.content.Context;

import com.brirara.rest.HttpHelper;
import com.brirara.rest.Rest;
import com.garrolia.R;
import com.garrolia.controllers.web.BaseRest;
import com.garrolia.controllers.web.RestListener;
import com.garrolia.controllers.web.cart.DeleteCartRest;
import com.garrolia.models.order.OrderModel;

public class PlaceOrderRest extends BaseRest
{
    /**
     * Kept for its store id, which the cart deletion in onSuccess needs.
     */
    OrderModel mOrder;

    public PlaceOrderRest(Context context, RestListener listener, OrderModel order)
    {
        super(context, listener);
        mOrder = order;
        setUrl(context.getString(R.string.url_v1_order_place).replaceFirst("%s", "" + order.getStoreId()).replaceFirst("%s", "" + order.getId()));
        setType(HttpHelper.TYPE_PUT);
    }

    @Override
    protected boolean useCache()
    {
        return false;
    }

    @Override
    public void onSuccess(HttpHelper.HttpObject httpObject, Rest rest)
    {
        DeleteCartRest deleteCartRest = new DeleteCartRest(mContext, mListener, mOrder.getStoreId());
        deleteCartRest.execute();
    }

    @Override
    public void onFailure(HttpHelper.HttpObject httpObject, Rest rest)
    {
        super.onFailure(httpObject, rest);
    }
}
