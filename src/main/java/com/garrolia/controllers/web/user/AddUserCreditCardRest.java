/*
 * Posts a new credit card built from a CreditCardModel and, on success, starts a refresh of the
 * stored user that also reloads the card list.
 */
package com.garrolia.controllers.web.user;

import android.content.Context;

import com.brirara.rest.HttpHelper;
import com.brirara.rest.Rest;
import com.garrolia.R;
import com.garrolia.controllers.web.BaseRest;
import com.garrolia.controllers.web.RestListener;
import com.garrolia.models.CreditCardModel;

public class AddUserCreditCardRest extends BaseRest {

    GetUserRest mUserTask;

    public AddUserCreditCardRest(Context context, RestListener listener, CreditCardModel card) {
        super(context, listener);
        setUrl(context.getString(R.string.url_v1_credit_cards));
        setType(HttpHelper.TYPE_POST);
        setBody(card.toString());
    }

    @Override
    public void onSuccess(HttpHelper.HttpObject response, Rest rest) {
        // This skips super.onSuccess and hands the listener to GetUserRest, which chains
        // GetUserCreditCardsRest. BaseRest's success handling therefore runs only once the new
        // card is in the stored user.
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
