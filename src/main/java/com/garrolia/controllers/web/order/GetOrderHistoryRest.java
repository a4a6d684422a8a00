/*
 * Lists orders with a GET, either from the user orders endpoint or from one store's checkout
 * endpoint filtered by status and optionally by date. Every successful reply is parsed into a
 * SimpleOrderModel array that replaces the string body before the base class's onSuccess runs.
 * Nothing is passed to a local controller, and there is no 304 branch.
 */
package com.garrolia.controllers.web.order;

import android.content.Context;

import com.brirara.rest.HttpHelper;
import com.brirara.rest.Rest;
import com.google.gson.Gson;
import com.garrolia.R;
import com.garrolia.controllers.web.BaseRest;
import com.garrolia.controllers.web.RestListener;
import com.garrolia.helpers.ISO8601;
import com.garrolia.models.order.SimpleOrderModel;

public class GetOrderHistoryRest extends BaseRest
{
    public GetOrderHistoryRest(Context context, RestListener listener)
    {
        super(context, listener);
        setUrl(context.getString(R.string.url_v1_user_orders));
        setType(HttpHelper.TYPE_GET);
    }

    /**
     * dateOffset is turned into the date query value by ISO8601.getDateForOrders, and status is
     * sent exactly as given.
     */
    public GetOrderHistoryRest(Context context, RestListener listener, int store_id, String status, int dateOffset)
    {
        super(context, listener);
        setUrl(context.getString(R.string.url_v1_checkout).replace("%s", "" + store_id));
        setType(HttpHelper.TYPE_GET);
        addGetData("date", ISO8601.getDateForOrders(dateOffset));
        addGetData("status", status);
    }

    /**
     * Same store query as the previous constructor, but without the date parameter.
     */
    public GetOrderHistoryRest(Context context, RestListener listener, int store_id, String status)
    {
        super(context, listener);
        setUrl(context.getString(R.string.url_v1_checkout).replace("%s", "" + store_id));
        setType(HttpHelper.TYPE_GET);
        addGetData("status", status);
    }

    @Override
    protected boolean useCache()
    {
        return false;
    }

    @Override
    public void onSuccess(HttpHelper.HttpObject httpObject, Rest rest)
    {
        Gson gson = new Gson();
        httpObject.body = gson.fromJson((String) httpObject.body, SimpleOrderModel[].class);
        super.onSuccess(httpObject, rest);
    }

    @Override
    public void onFailure(HttpHelper.HttpObject httpObject, Rest rest)
    {
        super.onFailure(httpObject, rest);
    }
}
