/*
 * Lets a logged-in user edit their email, first and last name, phone and, optionally, password.
 * onCreate fills the form from the stored User when Credentials reports a login, and onStart
 * closes the screen when no login is present. On submit, attemptUpdateUser builds a
 * ModifyUserModel from the stored user plus the edited fields and sends it with UpdateUserRest.
 * The result comes back to mUpdateUserRest, which closes the screen on success or shows field
 * errors on a 422 response.
 */
package com.garrolia.views.user;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.brirara.rest.HttpHelper;
import com.brirara.rest.Rest;
import com.garrolia.R;
import com.garrolia.controllers.local.Credentials;
import com.garrolia.controllers.local.ErrorCatcher;
import com.garrolia.controllers.local.User;
import com.garrolia.controllers.web.RestListener;
import com.garrolia.controllers.web.user.UpdateUserRest;
import com.garrolia.models.UserModel;
import com.garrolia.views.BaseActivity;

public class ModifyUserInfoActivity extends BaseActivity {

    protected Credentials mCredentials;
    /**
     * Non-null while the update request runs. attemptUpdateUser sends nothing while it is set, and
     * both callbacks clear it.
     */
    protected UpdateUserRest mAuthTask;
    protected User mUser;
    protected EditText mEmailView;
    protected EditText mPasswordView;

    protected EditText mFirstNameView;
    protected EditText mLastNameView;
    protected EditText mPhoneView;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_user_info);

        mUser = new User(this);
        mCredentials = new Credentials(this);
        // Filled once, so edits not yet saved survive a restart.
        if (mCredentials.isLoggedIn())
            setupFields();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Checked on every start, so a logout that happens while this screen is in the background
        // closes it.
        if (!mCredentials.isLoggedIn()) {
            finish();
        } else {
            if (mAuthTask != null) {
                showProgress(R.string.progress_loading);
            }
        }
    }

    /**
     * Requires the stored user and the views from initializeViews. The password field is never
     * filled.
     */
    protected void setupFields() {
        mEmailView.setText(mUser.getUser().getEmail());
        mFirstNameView.setText(mUser.getUser().getFirstName());
        mLastNameView.setText(mUser.getUser().getLastName());
        mPhoneView.setText(mUser.getUser().getPhone());
    }

    public void onUpdateUserClick(View v) {
        attemptUpdateUser();
    }

    protected void attemptUpdateUser() {
        if (mAuthTask == null) {

            mFirstNameView.setError(null);
            mLastNameView.setError(null);
            mPhoneView.setError(null);
            mEmailView.setError(null);
            mPasswordView.setError(null);

            UserModel.ModifyUserModel user = new UserModel.ModifyUserModel();
            // The stored user is attached first, and the form values then set the email, name and
            // phone.
            user.setUser(mUser.getUser());
            user.setEmail(mEmailView.getText().toString());
            user.setFirstName(mFirstNameView.getText().toString());
            user.setLastName(mLastNameView.getText().toString());
            user.setPhone(mPhoneView.getText().toString());
            // The password is set only when typed, so an empty field leaves the model's password
            // unset instead of sending an empty string.
            if(!TextUtils.isEmpty(mPasswordView.getText().toString())){
                user.password = mPasswordView.getText().toString();
            }

            showProgress(R.string.progress_loading);
            mAuthTask = new UpdateUserRest(this, mUpdateUserRest, user);
            mAuthTask.execute();
        }
    }

    @Override
    protected void initializeViews() {
        mFirstNameView = (EditText) findViewById(R.id.first);
        mLastNameView = (EditText) findViewById(R.id.last);
        mPhoneView = (EditText) findViewById(R.id.phone);

        mEmailView = (EditText) findViewById(R.id.email);
        mPasswordView = (EditText) findViewById(R.id.password);
    }

    public RestListener mUpdateUserRest = new RestListener() {

        @Override
        public void onSuccess(HttpHelper.HttpObject response, Rest rest) {
            hideProgress();
            // Closes without setting a result, unlike the address and card screens, which return
            // RESULT_OK.
            finish();
            mAuthTask = null;
        }

        @Override
        public void onFailure(HttpHelper.HttpObject response, Rest rest) {
            hideProgress();
            mAuthTask = null;
            // Only a 422 response is turned into field errors by ErrorCatcher. Other failures just
            // hide progress, and the cleared task allows another submit.
            if (response.responseCode == 422) {
                ErrorCatcher ec = new ErrorCatcher(mRoot, R.id.password, (String) response.body);
                ec.handleErrors();
            }
        }
    };
}
