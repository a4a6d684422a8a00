/*
 * Handles a tap in the delivery menu, where position 0 requests pickup and position 1 requests
 * delivery to an address. Each option is first checked against the current store's flags from
 * Menu. If the store allows it, the hosting activity is told through DeliveryMenuActions and the
 * "2_menu" dialog is closed. Otherwise a warning dialog is shown and the menu stays open.
 */
package com.garrolia.views.checkout;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import com.garrolia.controllers.local.Menu;
import com.garrolia.views.BaseActivity;
import com.garrolia.views.dialog.SimpleMessageDialogFragment;

public class OnDeliveryMenuItemClick implements AdapterView.OnItemClickListener {

    /**
     * Implemented by the activity that hosts the menu; it is reached by casting the clicked view's
     * context.
     */
    public interface DeliveryMenuActions {
        void handleActionSetPickup();

        void handleActionSelectAddress();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
        Context context = view.getContext();
        Menu menu = new Menu(context);
        SimpleMessageDialogFragment frag;
        DeliveryMenuActions frag_actions = (DeliveryMenuActions) context;

        // Positions follow the order of the menu_checkout_delivery array; other positions do
        // nothing.
        switch (pos) {
            // Pickup
            case 0:
                if (menu.getCurrentStore().allowsPickup()) {
                    if (frag_actions != null)
                        frag_actions.handleActionSetPickup();
                    ((BaseActivity) context).hideDialog(CheckoutMenuHelper.MENU_DELIVERY + "_menu");
                } else {
                    // Shown under the shared "warning_dialog" tag without closing the delivery
                    // menu, so the other option can still be picked.
                    frag = SimpleMessageDialogFragment.newInstance("Pickup Unavailable", "This store doesn't currently allow for pickup.", "Ok");
                    ((BaseActivity) context).showDialog(frag, "warning_dialog");
                }
                break;
            // Deliver
            case 1:
                if (menu.getCurrentStore().allowsDelivery()) {
                    if (frag_actions != null)
                        frag_actions.handleActionSelectAddress();
                    ((BaseActivity) context).hideDialog(CheckoutMenuHelper.MENU_DELIVERY + "_menu");
                } else {
                    frag = SimpleMessageDialogFragment.newInstance("Delivery Unavailable", "This store doesn't currently allow for delivery.", "Ok");
                    ((BaseActivity) context).showDialog(frag, "warning_dialog");
                }
                break;
        }
    }

}
