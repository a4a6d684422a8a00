/*
 * Deletes one address by id with a DELETE request, then refreshes the stored user so the removed
 * address disappears locally.
 */
package com.garrolia.controllers.web.user;

import android.content.Context;

import com.brirara.rest.HttpHelper;
import com.brirara.rest.Rest;
import com.garrolia.R;
import com.garrolia.controllers.web.BaseRest;
import com.garrolia.controllers.web.RestListener;

public class DeleteUserAddressRest extends BaseRest {

    GetUserRest mUserTask;

    public DeleteUserAddressRest(Context context, RestListener listener, int addressId) {
        super(context, listener);
        // The id becomes a path segment: id 42 gives the addresses URL followed by "/42". No body
        // is set for the DELETE.
        setUrl(context.getString(R.string.url_v1_addresses) + "/" + addressId);
        setType(HttpHelper.TYPE_DELETE);
    }

    @Override
    public void onSuccess(HttpHelper.HttpObject response, Rest rest) {
        // The listener is passed to GetUserRest rather than notified here, so success reaches
        // BaseRest only after the stored user and cards are reloaded.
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
