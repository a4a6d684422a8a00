/*
 * Fetches the user's credit cards and writes them into the locally stored user. It is the last
 * step of the refresh chain that GetUserRest starts, and the one where BaseRest's success handling
 * finally runs.
 */
package com.garrolia.controllers.web.user;

import android.content.Context;

import com.brirara.rest.HttpHelper;
import com.brirara.rest.Rest;
import com.google.gson.Gson;
import com.garrolia.R;
import com.garrolia.controllers.local.User;
import com.garrolia.controllers.web.BaseRest;
import com.garrolia.controllers.web.RestListener;
import com.garrolia.models.CreditCardModel;
import com.garrolia.models.UserModel;

public class GetUserCreditCardsRest extends BaseRest {

    public GetUserCreditCardsRest(Context context, RestListener listener) {
        super(context, listener);
        setUrl(context.getString(R.string.url_v1_credit_cards));
        setType(HttpHelper.TYPE_GET);
        // The user id is read from local storage when the task is built, so User must already hold
        // a user at that point.
        addGetData("user_id", new User(mContext).getUser().getId());
    }

    @Override
    public void onSuccess(HttpHelper.HttpObject response, Rest rest) {
        // The stored user is read, given the parsed cards in place of its old ones, and saved
        // back. Fields that GetUserRest just stored are kept, and the cards are set before
        // super.onSuccess runs.
        User user = new User(mContext);
        UserModel u = user.getUser();
        Gson g = new Gson();
        u.setCreditCards(g.fromJson((String)response.body, CreditCardModel[].class));
        user.setUser(u);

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
