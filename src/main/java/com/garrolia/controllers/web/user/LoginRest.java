/*
 * Reuses the user fetch and card chain of GetUserRest as a login check, with caching off, and
 * turns a 401 response into an error dialog.
 */
package com.garrolia.controllers.web.user;

import android.content.Context;

import com.garrolia.controllers.web.RestListener;
import com.garrolia.views.BaseActivity;
import com.garrolia.views.dialog.SimpleMessageDialogFragment;

public class LoginRest extends GetUserRest {

    private static final String DIALOG_ERROR = "error_dialog";

    public LoginRest(Context context, RestListener listener) {
        super(context, listener);
    }

    @Override
    protected void handle401Error() {
        // mContext must be a BaseActivity, or the cast on the next line throws ClassCastException.
        // The dialog is shown keyed by DIALOG_ERROR.
        SimpleMessageDialogFragment dialog = SimpleMessageDialogFragment.newInstance("Error","Invalid Email or Password","Ok");
        ((BaseActivity)mContext).showDialog(dialog, DIALOG_ERROR);
    }

    @Override
    protected boolean useCache() {
        return false;
    }
}
