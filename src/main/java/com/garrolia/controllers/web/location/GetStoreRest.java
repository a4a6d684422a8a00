/*
 * Fetches one store by id with a GET and, on every success, replaces the raw JSON string in the
 * body with a parsed StoreModel before the base class's onSuccess runs. Nothing is passed to a
 * local controller here, and useCache returns false.
 */
package com.garrolia.controllers.web.location;

import android.content.Context;

import com.brirara.rest.HttpHelper;
import com.brirara.rest.Rest;
import com.google.gson.Gson;
import com.garrolia.R;
import com.garrolia.controllers.web.BaseRest;
import com.garrolia.controllers.web.RestListener;
import com.garrolia.models.StoreModel;

public class GetStoreRest extends BaseRest
{
    public GetStoreRest(Context context, RestListener listener, int store_id)
    {
        super(context, listener);
        setType(HttpHelper.TYPE_GET);
        // The id becomes the last path segment, so store 12 gives the stores URL followed by /12.
        setUrl(context.getString(R.string.url_v1_stores) + "/" + store_id);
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
        httpObject.body = gson.fromJson((String) httpObject.body, StoreModel.class);
        super.onSuccess(httpObject, rest);
    }

    @Override
    public void onFailure(HttpHelper.HttpObject httpObject, Rest rest)
    {
        super.onFailure(httpObject, rest);
    }
}
