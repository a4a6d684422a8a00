/*
 * Single-row checkout section for the account. When logged in it shows the stored user's name,
 * phone and email; otherwise it shows a login prompt. Completeness equals the login state from
 * Credentials, read on each call.
 */
package com.garrolia.views.checkout;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garrolia.R;
import com.garrolia.controllers.local.Credentials;
import com.garrolia.controllers.local.User;

public class UserInfoAdapter extends BaseCheckoutAdapter {
    private User mUser;
    private Credentials mCredentials;

    public UserInfoAdapter(Context context) {
        super(context);
        this.mUser = new User(context);
        this.mCredentials = new Credentials(context);
        // Starts visible before any notifyDataSetChanged pass. When it is the first checkout
        // section, that pass also keeps it visible.
        setVisibility(true);
    }

    @Override
    public View getView(View convertView, ViewGroup parrent) {
        // Login state is checked on each call, so once the list redraws after a login or logout
        // the row shows the matching view.
        return this.mCredentials.isLoggedIn() ? getLoggedInView() : getLoggedOutView();
    }

    private View getLoggedOutView() {
        View v = getInflater().inflate(R.layout.row_menu_item, null);
        ((TextView) v.findViewById(R.id.title)).setText(R.string.prompt_checkout_login);
        return v;
    }

    private View getLoggedInView() {
        View v = getInflater().inflate(R.layout.row_user, null);
        ((TextView) v.findViewById(R.id.name)).setText(this.mUser.getUser().getName());
        ((TextView) v.findViewById(R.id.phone)).setText(this.mUser.getUser().getPhone());
        ((TextView) v.findViewById(R.id.email)).setText(this.mUser.getUser().getEmail());
        return v;
    }

    @Override
    public boolean isComplete() {
        return this.mCredentials.isLoggedIn();
    }
}
