/*
 * Downloads the current user, stores it locally, and then chains GetUserCreditCardsRest so the
 * stored user also gets its cards. The address, card and profile tasks here each start it after a
 * successful change.
 */
package com.garrolia.controllers.web.user;

import android.content.Context;

import com.brirara.rest.HttpHelper;
import com.brirara.rest.Rest;
import com.garrolia.R;
import com.garrolia.controllers.local.User;
import com.garrolia.controllers.web.BaseRest;
import com.garrolia.controllers.web.RestListener;
import com.garrolia.models.UserModel;

public class GetUserRest extends BaseRest {

    GetUserCreditCardsRest mCardTask;

    public GetUserRest(Context context, RestListener listener) {
        super(context, listener);
        setType(HttpHelper.TYPE_GET);
        setUrl(context.getString(R.string.url_v1_users));
    }

    @Override
    public void onSuccess(HttpHelper.HttpObject response, Rest rest) {
        // 304 Not Modified: the stored user stays as it is
        if (response.responseCode != 304) {
            User user = new User(mContext);
            user.setUser(UserModel.fromString((String) response.body, UserModel.class));
        }
        // The card fetch runs on a 304 as well, since cards come from a separate request. The
        // listener travels on, and BaseRest's success handling runs at the end of that task, not
        // here.
        mCardTask = new GetUserCreditCardsRest(mContext, mListener);
        mCardTask.execute();
    }

    @Override
    public void onFailure(HttpHelper.HttpObject response, Rest rest) {
        super.onFailure(response, rest);
    }

    /**
     * This is the only task here that returns true. The 304 branch above is what leaves the stored
     * user untouched when the server reports no change.
     */
    @Override
    protected boolean useCache() {
        return true;
    }
}
