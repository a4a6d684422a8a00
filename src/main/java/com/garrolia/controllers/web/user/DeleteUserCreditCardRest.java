/*
 * Deletes one credit card by its string id with a DELETE request, then reloads the stored user and
 * its cards.
 */
package com.garrolia.controllers.web.user;

import android.content.Context;

import com.brirara.rest.HttpHelper;
import com.brirara.rest.Rest;
import com.garrolia.R;
import com.garrolia.controllers.web.BaseRest;
import com.garrolia.controllers.web.RestListener;

public class DeleteUserCreditCardRest extends BaseRest {

    GetUserRest mUserTask;

    public DeleteUserCreditCardRest(Context context, RestListener listener, String cardId) {
        super(context, listener);
        // The id is appended as given after a "/". A null cardId turns into the text "null"
        // through string concatenation, and no body is sent.
        setUrl(context.getString(R.string.url_v1_credit_cards) + "/" + cardId);
        setType(HttpHelper.TYPE_DELETE);
    }

    @Override
    public void onSuccess(HttpHelper.HttpObject response, Rest rest) {
        // This skips super.onSuccess and hands the listener to GetUserRest, so the success path
        // finishes only after the card list is fetched again.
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
