/*
 * Replaces an existing address with a PUT, then refreshes the stored user and its cards so the
 * edit shows up locally.
 */
package com.garrolia.controllers.web.user;

import android.content.Context;

import com.brirara.rest.HttpHelper;
import com.brirara.rest.Rest;
import com.garrolia.R;
import com.garrolia.controllers.web.BaseRest;
import com.garrolia.controllers.web.RestListener;
import com.garrolia.models.AddressModel;

public class UpdateUserAddressRest extends BaseRest {

    GetUserRest mUserTask;

    public UpdateUserAddressRest(Context context, RestListener listener, AddressModel address) {
        super(context, listener);
        // The target address is chosen by the model's own id, so the AddressModel must carry the
        // id of an existing address. The whole model is also sent as the body.
        setUrl(context.getString(R.string.url_v1_addresses) + "/" + address.getId());
        setType(HttpHelper.TYPE_PUT);
        setBody(address.toString());
    }

    @Override
    public void onSuccess(HttpHelper.HttpObject response, Rest rest) {
        // No super.onSuccess here: the listener moves on to GetUserRest, and success handling
        // completes at the end of the card fetch.
        mUserTask = new GetUserRest(mContext, mListener);
        mUserTask.execute();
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
