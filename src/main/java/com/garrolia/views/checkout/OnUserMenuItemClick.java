/*
 * Routes a tap in the account menu to the hosting activity's UserMenuActions. What each position
 * means depends on login state: logout and edit account when logged in, login and register
 * otherwise.
 */
package com.garrolia.views.checkout;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import com.garrolia.controllers.local.Credentials;
import com.garrolia.views.BaseActivity;

public class OnUserMenuItemClick implements AdapterView.OnItemClickListener {

    public interface UserMenuActions {
        void handleActionLogout();

        void handleActionEditAccount();

        void handleActionLogin();

        void handleActionRegister();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
        Context context = view.getContext();
        Credentials credentials = new Credentials(context);

        ((BaseActivity) context).hideDialog(CheckoutMenuHelper.MENU_USER + "_menu");

        UserMenuActions frag_actions = (UserMenuActions) context;

        // Login state is read again at click time. It has to agree with the state
        // CheckoutMenuHelper used to pick the array, or positions map to the wrong actions.
        if (credentials.isLoggedIn()) {
            switch (pos) {
                // Logout
                case 0:
                    if (frag_actions != null)
                        frag_actions.handleActionLogout();
                    break;
                // Edit Account
                case 1:
                    if (frag_actions != null)
                        frag_actions.handleActionEditAccount();
                    break;
            }
        } else {
            switch (pos) {
                // Login
                case 0:
                    if (frag_actions != null)
                        frag_actions.handleActionLogin();
                    break;
                // Register
                case 1:
                    if (frag_actions != null)
                        frag_actions.handleActionRegister();
                    break;
            }
        }
    }

}
