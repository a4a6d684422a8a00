/*
 * Sends the whole order back with a PUT, using its toString output as the body and the store's
 * checkout URL followed by the order id. On success it reloads that order through GetOrderRest
 * with save set to true and the same listener, rather than running the base class's onSuccess.
 */
package com.garrolia.controllers.web.order;

import android.content.Context;

import com.brirara.rest.HttpHelper;
import com.brirara.rest.Rest;
import com.garrolia.R;
import com.garrolia.controllers.web.BaseRest;
import com.garrolia.controllers.web.RestListener;
import com.garrolia.models.order.OrderModel;

public class UpdateOrderRest extends BaseRest
{
    protected int mOrderId;
    protected int mStoreId;

    public UpdateOrderRest(Context context, RestListener listener, OrderModel order)
    {
        super(context, listener);

        mStoreId = order.getStoreId();
        mOrderId = order.getId();

        // With store 3 and order 51, every %s in the checkout template becomes 3 and /51 is
        // appended.
        setUrl(context.getString(R.string.url_v1_checkout).replace("%s", "" + mStoreId) + "/" + mOrderId);
        setType(HttpHelper.TYPE_PUT);
        setBody(order.toString());
    }

    @Override
    protected boolean useCache()
    {
        return false;
    }

    @Override
    public void onSuccess(HttpHelper.HttpObject httpObject, Rest rest)
    {
        GetOrderRest getOrder = new GetOrderRest(mContext, mListener, mStoreId, mOrderId, true);
        getOrder.execute();
    }

    @Override
    public void onFailure(HttpHelper.HttpObject httpObject, Rest rest)
    {
        super.onFailure(httpObject, rest);
    }
}
