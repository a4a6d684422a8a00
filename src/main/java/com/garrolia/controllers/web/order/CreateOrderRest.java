/*
 * Starts a checkout for a store with a POST. When the reply is not 304, the returned JSON is
 * parsed as an OrderModel and passed to Order.setOrder. The base class's onSuccess then runs with
 * the body still as the raw string.
 */
package com.garrolia.controllers.web.order;

import android.content.Context;

import com.brirara.rest.HttpHelper;
import com.brirara.rest.Rest;
import com.google.gson.Gson;
import com.garrolia.R;
import com.garrolia.controllers.local.Order;
import com.garrolia.controllers.web.BaseRest;
import com.garrolia.controllers.web.RestListener;
import com.garrolia.models.order.OrderModel;

public class CreateOrderRest extends BaseRest
{
    public CreateOrderRest(Context context, RestListener listener, int store_id)
    {
        super(context, listener);
        // replace swaps every %s, not only the first, so each placeholder in the checkout template
        // receives the same store id.
        setUrl(context.getString(R.string.url_v1_checkout).replace("%s", "" + store_id));
        setType(HttpHelper.TYPE_POST);
    }

    @Override
    protected boolean useCache()
    {
        return false;
    }

    @Override
    public void onSuccess(HttpHelper.HttpObject httpObject, Rest rest)
    {
        if(httpObject.responseCode != 304) {
            Order order = new Order(mContext);
            Gson gson = new Gson();
            order.setOrder(gson.fromJson((String)httpObject.body, OrderModel.class));
        }
        super.onSuccess(httpObject, rest);
    }

    @Override
    public void onFailure(HttpHelper.HttpObject httpObject, Rest rest)
    {
        super.onFailure(httpObject, rest);
    }
}
