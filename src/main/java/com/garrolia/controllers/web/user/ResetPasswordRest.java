/*
 * Requests a password reset by POSTing a JSON object that holds only the email, with caching off.
 * Responses go to BaseRest's own handling.
 */
package com.garrolia.controllers.web.user;

import android.content.Context;

import com.brirara.rest.HttpHelper;
import com.google.gson.Gson;
import com.garrolia.R;
import com.garrolia.controllers.web.BaseRest;
import com.garrolia.controllers.web.RestListener;

public class ResetPasswordRest extends BaseRest{

    public ResetPasswordRest(Context context, RestListener listener, String email)
    {
        super(context, listener);
        setType(HttpHelper.TYPE_POST);
        setUrl(context.getString(R.string.url_v1_reset_password));
        Gson g = new Gson();
        // Gson serializes the holder into a body of the form {"email": value}. With a null email,
        // Gson's default drops the field and the body is {}.
        setBody(g.toJson(new ResetPassword(email)));

    }

    @Override
    protected boolean useCache() {
        return false;
    }

    /**
     * This holder exists only so Gson has a field named email to serialize.
     */
    private static class ResetPassword
    {
        public ResetPassword(String email)
        {
            this.email = email;
        }
        public String email;
    }
}
