/*
 * Sends a POST that creates a user account from a ModifyUserModel, with the model's toString()
 * output as the body and caching off. There is no success or failure override, so responses go
 * straight to BaseRest's own handling.
 */
package com.garrolia.controllers.web.user;

import android.content.Context;

import com.brirara.rest.HttpHelper;
import com.garrolia.R;
import com.garrolia.controllers.web.BaseRest;
import com.garrolia.controllers.web.RestListener;
import com.garrolia.models.UserModel;

public class CreateUserRest extends BaseRest {

    public CreateUserRest(Context context, UserModel.ModifyUserModel user, RestListener listener) {
        super(context, listener);
        setType(HttpHelper.TYPE_POST);
        setUrl(context.getString(R.string.url_v1_users));
        setBody(user.toString());
    }

    @Override
    protected boolean useCache() {
        return false;
    }
}
