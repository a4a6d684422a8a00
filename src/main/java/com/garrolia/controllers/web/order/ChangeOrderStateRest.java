/*
 * Sends a PUT that moves one order into another state. The caller picks the endpoint by passing a
 * string resource id. An optional merchant note becomes the JSON body, and when message is null no
 * body is set. The success and failure callbacks only pass through to the base class.
 */
package com.garrolia.controllers.web.order;

import android.content.Context;

import com.brirara.rest.HttpHelper;
import com.brirara.rest.Rest;
import com.google.gson.Gson;
import com.garrolia.controllers.web.BaseRest;
import com.garrolia.controllers.web.RestListener;
import com.garrolia.models.order.SimpleOrderModel;

public class ChangeOrderStateRest extends BaseRest
{
    protected int mOrderId;
    protected int mStoreId;
    protected int mDateOffset;

    public ChangeOrderStateRest(Context context, RestListener listener, SimpleOrderModel order, int state_url, int dateOffset, String message)
    {
        super(context, listener);
        // replaceFirst fills the resource's first %s with the store id and the second with the
        // order id, so store 4 and order 90 turn a/%s/b/%s into a/4/b/90.
        setUrl(context.getString(state_url).replaceFirst("%s", "" + order.getStoreId()).replaceFirst("%s", "" + order.getId()));
        mDateOffset = dateOffset;
        setType(HttpHelper.TYPE_PUT);
        mOrderId = order.getId();
        mStoreId = order.getStoreId();
        // the note is encoded as a JSON string so quotes and backslashes stay inside the value
        if(message != null)
            setBody("{\"merchant_notes\":" + new Gson().toJson(message) + "}");
    }

    @Override
    protected boolean useCache()
    {
        return false;
    }

    @Override
    public void onSuccess(HttpHelper.HttpObject httpObject, Rest rest)
    {
        super.onSuccess(httpObject, rest);
    }

    @Override
    public void onFailure(HttpHelper.HttpObject httpObject, Rest rest)
    {
        super.onFailure(httpObject, rest);
    }
}
