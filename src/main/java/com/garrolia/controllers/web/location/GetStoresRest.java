/*
 * Fetches the full store list with a GET. When the reply carries new data, it parses a StoreModel
 * array and passes it to Stores.setStores before the base class's onSuccess runs. The body handed
 * on stays the raw JSON string, unlike the single-store request.
 */
package com.garrolia.controllers.web.location;

import android.content.Context;

import com.brirara.rest.HttpHelper;
import com.brirara.rest.Rest;
import com.google.gson.Gson;
import com.garrolia.R;
import com.garrolia.controllers.local.Stores;
import com.garrolia.controllers.web.BaseRest;
import com.garrolia.controllers.web.RestListener;
import com.garrolia.models.StoreModel;

public class GetStoresRest extends BaseRest
{
    public GetStoresRest(Context context, RestListener listener)
    {
        super(context, listener);
        setType(HttpHelper.TYPE_GET);
        setUrl(context.getString(R.string.url_v1_stores));
    }

    @Override
    public void onSuccess(HttpHelper.HttpObject httpObject, Rest rest)
    {
        // A 304 Not Modified reply has no new list, so parsing is skipped and Stores is not
        // touched.
        if (httpObject.responseCode != 304) {
            Stores stores = new Stores(mContext);
            Gson gson = new Gson();
            stores.setStores(gson.fromJson((String) httpObject.body, StoreModel[].class));
        }
        super.onSuccess(httpObject, rest);
    }

    @Override
    public void onFailure(HttpHelper.HttpObject httpObject, Rest rest)
    {
        super.onFailure(httpObject, rest);
    }

    @Override
    protected boolean useCache()
    {
        return true;
    }
}
