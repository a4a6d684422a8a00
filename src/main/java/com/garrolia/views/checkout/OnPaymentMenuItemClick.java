/*
 * Handles a tap in the payment menu, where position 0 chooses cash and position 1 chooses a card.
 * Each choice is checked against the current store from Menu. An accepted method is passed to the
 * hosting activity's PaymentMenuActions and the "3_menu" dialog is closed. A refused one raises a
 * warning dialog and leaves the menu open.
 */
package com.garrolia.views.checkout;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import com.garrolia.controllers.local.Menu;
import com.garrolia.views.BaseActivity;
import com.garrolia.views.dialog.SimpleMessageDialogFragment;

public class OnPaymentMenuItemClick implements AdapterView.OnItemClickListener {

    public interface PaymentMenuActions {
        void handleActionUseCash();

        void handleActionSelectCard();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
        Context context = view.getContext();
        Menu menu = new Menu(context);
        SimpleMessageDialogFragment frag;
        // The hosting context must implement PaymentMenuActions, or this cast throws.
        PaymentMenuActions frag_actions = (PaymentMenuActions) context;

        switch (pos) {
            // Cash
            case 0:
                if (menu.getCurrentStore().acceptsCash()) {
                    if (frag_actions != null)
                        frag_actions.handleActionUseCash();
                    ((BaseActivity) context).hideDialog(CheckoutMenuHelper.MENU_PAYMENT + "_menu");
                } else {
                    frag = SimpleMessageDialogFragment.newInstance("Not Accepting Cash", "This store doesn't currently accept cash payments.", "Ok");
                    ((BaseActivity) context).showDialog(frag, "warning_dialog");
                }
                break;
            // Card
            case 1:
                // Picking the actual card is left to handleActionSelectCard; this listener only
                // checks that the store takes credit cards.
                if (menu.getCurrentStore().acceptsCreditCard()) {
                    if (frag_actions != null)
                        frag_actions.handleActionSelectCard();
                    ((BaseActivity) context).hideDialog(CheckoutMenuHelper.MENU_PAYMENT + "_menu");
                } else {
                    // Uses the same "warning_dialog" tag as the delivery menu warnings.
                    frag = SimpleMessageDialogFragment.newInstance("Not Accepting Cards", "This store doesn't currently accept credit card payments.", "Ok");
                    ((BaseActivity) context).showDialog(frag, "warning_dialog");
                }
                break;
        }
    }

}
