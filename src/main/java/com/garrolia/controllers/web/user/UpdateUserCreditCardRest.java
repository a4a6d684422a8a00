/*
 * Replaces an existing credit card with a PUT, then reloads the stored user and its cards through
 * the GetUserRest chain.
 */
package com.garrolia.controllers.web.user;

import android.content.Context;

import com.brirara.rest.HttpHelper;
import com.brirara.rest.Rest;
import com.garrolia.R;
import com.garrolia.controllers.web.BaseRest;
import com.garrolia.controllers.web.RestListener;
import com.garrolia.models.CreditCardModel;

public class UpdateUserCreditCardRest extends BaseRest {

    GetUserRest mUserTask;

    public UpdateUserCreditCardRest(Context context, RestListener listener, CreditCardModel card) {
        super(context, listener);
        // The URL ends in "/" followed by the card model's id, so the model must carry the id of
        // the card being replaced. Its toString() output is the body.
        setUrl(context.getString(R.string.url_v1_credit_cards) + "/" + card.getId());
        setType(HttpHelper.TYPE_PUT);
        setBody(card.toString());
    }

    @Override
    public void onSuccess(HttpHelper.HttpObject response, Rest rest) {
        // The listener is forwarded to GetUserRest instead of being notified here, so BaseRest's
        // success path runs only after the updated card list is stored.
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
