/*
 * Posts a new address and, once the server accepts it, refreshes the locally stored user so the
 * stored copy reflects the change.
 */
package com.garrolia.controllers.web.user;

import android.content.Context;

import com.brirara.rest.HttpHelper;
import com.brirara.rest.Rest;
import com.garrolia.R;
import com.garrolia.controllers.web.BaseRest;
import com.garrolia.controllers.web.RestListener;
import com.garrolia.models.AddressModel;

public class AddUserAddressRest extends BaseRest {

    GetUserRest mUserTask;

    public AddUserAddressRest(Context context, RestListener listener, AddressModel address) {
        super(context, listener);
        setUrl(context.getString(R.string.url_v1_addresses));
        setType(HttpHelper.TYPE_POST);
        setBody(address.toString());
    }

    @Override
    public void onSuccess(HttpHelper.HttpObject response, Rest rest) {
        // super.onSuccess is not called here: the same listener goes to GetUserRest, so BaseRest's
        // success handling runs only at the end of the refresh chain, inside
        // GetUserCreditCardsRest.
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
