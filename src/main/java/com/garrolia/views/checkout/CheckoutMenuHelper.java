/*
 * Builds and shows one of four checkout option menus as a list inside a dialog. launchMenu uses
 * the menu constant to pick a title, a string-array adapter and one of the On*MenuItemClick
 * listeners. It then hands the list to a SimpleCustomDialogFragment, which the hosting
 * BaseActivity shows. The dialog tag is the constant followed by "_menu", the same tag each
 * listener passes to hideDialog to close it.
 */
package com.garrolia.views.checkout;

import android.content.Context;
import android.widget.ListView;

import com.garrolia.R;
import com.garrolia.controllers.local.Credentials;
import com.garrolia.views.BaseActivity;
import com.garrolia.views.dialog.SimpleCustomDialogFragment;

public class CheckoutMenuHelper {
    /**
     * These constants select the branch in launchMenu and also form the dialog tag, e.g.
     * MENU_DELIVERY gives "2_menu".
     */
    public static final int MENU_USER = 1;
    public static final int MENU_DELIVERY = 2;
    public static final int MENU_PAYMENT = 3;
    public static final int MENU_ORDER = 4;

    private Context mContext;
    /**
     * Read at launch time to choose between the logged-in and logged-out user menu.
     */
    private Credentials mCredentials;

    public CheckoutMenuHelper(Context context) {
        this.mContext = context;
        this.mCredentials = new Credentials(context);
    }

    /**
     * Any value other than the four constants returns before a dialog is created. The
     * constructor's context is cast to BaseActivity to show the dialog, so it must be one. It must
     * also implement the *MenuActions interface that the chosen click listener casts it to.
     */
    public void launchMenu(int menu_type) {
        ListView list = new ListView(mContext);
        int title = 0;
        SimpleMenuAdapter adapter;
        switch (menu_type) {
            case MENU_USER:
                title = R.string.title_section_user_info;
                // Item order in these arrays must match the positions OnUserMenuItemClick switches
                // on for the same login state.
                if (mCredentials.isLoggedIn()) {
                    adapter = new SimpleMenuAdapter(mContext, mContext.getResources().getStringArray(R.array.menu_checkout_user_loggedin));
                } else {
                    adapter = new SimpleMenuAdapter(mContext, mContext.getResources().getStringArray(R.array.menu_checkout_user_loggedout));
                }
                list.setOnItemClickListener(new OnUserMenuItemClick());
                break;
            case MENU_DELIVERY:
                title = R.string.title_section_delivery_info;
                list.setOnItemClickListener(new OnDeliveryMenuItemClick());
                adapter = new SimpleMenuAdapter(mContext, mContext.getResources().getStringArray(R.array.menu_checkout_delivery));
                break;
            case MENU_PAYMENT:
                title = R.string.title_section_payment_info;
                list.setOnItemClickListener(new OnPaymentMenuItemClick());
                adapter = new SimpleMenuAdapter(mContext, mContext.getResources().getStringArray(R.array.menu_checkout_payment));
                break;
            case MENU_ORDER:
                title = R.string.title_section_item_info;
                list.setOnItemClickListener(new OnOrderMenuItemClick());
                adapter = new SimpleMenuAdapter(mContext, mContext.getResources().getStringArray(R.array.menu_checkout_order));
                break;
            default:
                return;
        }
        list.setAdapter(adapter);
        SimpleCustomDialogFragment frag = SimpleCustomDialogFragment.newInstance(mContext.getString(title), null, null, list, true);
        ((BaseActivity)mContext).showDialog(frag, menu_type + "_menu");
    }
}
