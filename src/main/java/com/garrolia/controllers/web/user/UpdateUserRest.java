/*
 * Updates the user's profile with a PUT. After the server accepts it, this brings the stored login
 * credentials in line with what was sent and refreshes the stored user through GetUserRest.
 */
package com.garrolia.controllers.web.user;

import android.content.Context;
import android.text.TextUtils;

import com.brirara.rest.HttpHelper;
import com.brirara.rest.Rest;
import com.garrolia.R;
import com.garrolia.controllers.web.BaseRest;
import com.garrolia.controllers.web.RestListener;
import com.garrolia.models.UserModel;

public class UpdateUserRest extends BaseRest {

    GetUserRest mUserTask;
    /**
     * This keeps the sent model so onSuccess can read its email and password. The body was fixed
     * from toString() in the constructor, so later changes to this object reach the credentials
     * but not the request.
     */
    UserModel.ModifyUserModel mNewUser;

    public UpdateUserRest(Context context, RestListener listener, UserModel.ModifyUserModel user) {
        super(context, listener);
        mNewUser = user;
        setUrl(context.getString(R.string.url_v1_users));
        setType(HttpHelper.TYPE_PUT);
        setBody(user.toString());
    }

    @Override
    public void onSuccess(HttpHelper.HttpObject response, Rest rest) {
        // Any exception while saving credentials or starting the refresh is printed, and the same
        // response is passed to onFailure. If setCredentials throws, no refresh is started.
        try {
            // Stored credentials take the sent email. A null or empty password keeps the stored
            // password.
            mCredentials.setCredentials(mNewUser.getEmail(),
                    TextUtils.isEmpty(mNewUser.password) ? mCredentials.getPassword() : mNewUser.password);
            mUserTask = new GetUserRest(mContext, mListener);
            mUserTask.execute();
        } catch (Exception e) {
            e.printStackTrace();
            onFailure(response, rest);
        }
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
