/*
 * Loads menu categories either as a store's root list or as a single category by id, chosen by the
 * isRoot flag given at construction. The same flag later picks the parse shape and the Menu
 * method. An array goes to setRootCategories and a single model goes to saveCategory, so the URL
 * and the parse always agree. Nothing is parsed on a 304.
 */
package com.garrolia.controllers.web.menu;

import android.content.Context;

import com.brirara.rest.HttpHelper;
import com.brirara.rest.Rest;
import com.google.gson.Gson;
import com.garrolia.R;
import com.garrolia.controllers.local.Menu;
import com.garrolia.controllers.web.BaseRest;
import com.garrolia.controllers.web.RestListener;
import com.garrolia.models.menu.CatalogModel;

public class GetCategoriesRest extends BaseRest
{
    private boolean mIsRoot;

    public GetCategoriesRest(Context context, RestListener listener, int id, boolean isRoot)
    {
        super(context, listener);
        mIsRoot = isRoot;
        // For a root request, id is a store id sent as the store_id query value, and parent_id is
        // added through the one-argument addGetData. Otherwise id is appended to the path as /id.
        if(isRoot) {
            setUrl(context.getString(R.string.url_v1_categories));
            addGetData("store_id", id);
            addGetData("parent_id");
        }
        else {
            setUrl(context.getString(R.string.url_v1_categories) + "/" + id);
        }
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
            Menu menu = new Menu(mContext);
            Gson gson = new Gson();
            if(mIsRoot)
                menu.setRootCategories(gson.fromJson((String) httpObject.body, CatalogModel.CategoryModel[].class));
            else
                menu.saveCategory(gson.fromJson((String) httpObject.body, CatalogModel.CategoryModel.class));
        }
        super.onSuccess(httpObject, rest);
    }

    @Override
    public void onFailure(HttpHelper.HttpObject httpObject, Rest rest)
    {
        super.onFailure(httpObject, rest);
    }
}
