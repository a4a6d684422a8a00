/*
 * Fetches one order of a store with a GET and, unless the reply is 304, replaces the body with the
 * parsed OrderModel. The save flag drives both useCache and whether the model is also passed to
 * Order.setOrder. The payment, address and update requests chain into this class with save set to
 * true.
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

public class GetOrderRest extends BaseRest
{
    boolean mSave;

    public GetOrderRest(Context context, RestListener listener, int store_id, int order_id, boolean save)
    {
        super(context, listener);
        mSave = save;
        setUrl(context.getString(R.string.url_v1_checkout).replace("%s", "" + store_id) + "/" + order_id);
        setType(HttpHelper.TYPE_GET);
    }

    @Override
    protected boolean useCache()
    {
        return mSave;
    }

    @Override
    public void onSuccess(HttpHelper.HttpObject httpObject, Rest rest)
    {
        // On a 304 the body is left as received and Order is not called.
        if(httpObject.responseCode != 304) {
            Order order = new Order(mContext);
            Gson gson = new Gson();
            httpObject.body = gson.fromJson((String)httpObject.body, OrderModel.class);
            if(mSave)
                order.setOrder((OrderModel) httpObject.body);
        }
        super.onSuccess(httpObject, rest);
    }

    @Override
    public void onFailure(HttpHelper.HttpObject httpObject, Rest rest)
    {
        super.onFailure(httpObject, rest);
    }
}
