/*
 * Fetches one product by id with a GET. Unless the server answers 304 Not Modified, it parses the
 * reply as a ProductModel and passes it to a Product controller built with the same id. The base
 * class's onSuccess runs afterwards in both cases, with the body left as the raw string.
 */
package com.garrolia.controllers.web.menu;

import android.content.Context;

import com.brirara.rest.HttpHelper;
import com.brirara.rest.Rest;
import com.google.gson.Gson;
import com.garrolia.R;
import com.garrolia.controllers.local.Product;
import com.garrolia.controllers.web.BaseRest;
import com.garrolia.controllers.web.RestListener;
import com.garrolia.models.menu.ProductModel;

public class GetProductRest extends BaseRest
{
    /**
     * Kept so the Product controller in onSuccess is created for the same product the URL names.
     */
    private int mProductId;

    public GetProductRest(Context context, RestListener listener, int product_id)
    {
        super(context, listener);
        setUrl(context.getString(R.string.url_v1_products) + "/" + product_id);
        setType(HttpHelper.TYPE_GET);
        mProductId = product_id;
    }

    @Override
    protected boolean useCache()
    {
        return true;
    }

    @Override
    public void onSuccess(HttpHelper.HttpObject httpObject, Rest rest)
    {
        if(httpObject.responseCode != 304) {
            Product product = new Product(mContext, mProductId);
            Gson gson = new Gson();
            product.setProduct(gson.fromJson((String) httpObject.body, ProductModel.class));
        }
        super.onSuccess(httpObject, rest);
    }

    @Override
    public void onFailure(HttpHelper.HttpObject httpObject, Rest rest)
    {
        super.onFailure(httpObject, rest);
    }
}
