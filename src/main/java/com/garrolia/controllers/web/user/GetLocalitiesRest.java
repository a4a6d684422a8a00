/*
 * Looks up localities for a postal code with a GET request and hands the caller a parsed array
 * instead of raw JSON text.
 */
package com.garrolia.controllers.web.user;

import android.content.Context;

import com.brirara.rest.HttpHelper;
import com.brirara.rest.Rest;
import com.google.gson.Gson;
import com.garrolia.R;
import com.garrolia.controllers.web.BaseRest;
import com.garrolia.controllers.web.RestListener;
import com.garrolia.models.AddressModel;

public class GetLocalitiesRest extends BaseRest {

    public GetLocalitiesRest(Context context, RestListener listener, String postal_code) {
        super(context, listener);
        setType(HttpHelper.TYPE_GET);
        setUrl(context.getString(R.string.url_v1_localities));
        // The postal code is attached as GET data under the key postal_code.
        addGetData("postal_code",postal_code);
    }

    @Override
    public void onSuccess(HttpHelper.HttpObject response, Rest rest) {
        Gson g = new Gson();
        // The body is swapped in place from the JSON string to a LocalitiesModel array before
        // super.onSuccess, so whatever BaseRest passes on carries the parsed array. A body that is
        // not valid JSON makes Gson throw at this line.
        response.body = g.fromJson((String)response.body, AddressModel.LocalitiesModel[].class);
        super.onSuccess(response, rest);
    }

    @Override
    public void onFailure(HttpHelper.HttpObject response, Rest rest) {
        super.onFailure(response, rest);
    }

    @Override
    protected boolean useCache() {
        return false;
    }
}
