/*
 * Forwards a tap in the order menu to the hosting activity's OrderMenuActions: position 0 adds
 * notes, 1 edits items and 2 adds a tip.
 */
package com.garrolia.views.checkout;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import com.garrolia.views.BaseActivity;

public class OnOrderMenuItemClick implements AdapterView.OnItemClickListener {

    public interface OrderMenuActions {
        void handleActionAddNotes();

        void handleActionAddTip();

        void handleActionEditItems();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
        Context context = view.getContext();
        OrderMenuActions frag_actions = (OrderMenuActions) context;

        // Positions follow menu_checkout_order. The menu is closed after the switch for every
        // position, including ones with no action.
        switch (pos) {
            case 0:
                frag_actions.handleActionAddNotes();
                break;
            case 1:
                frag_actions.handleActionEditItems();
                break;
            case 2:
                frag_actions.handleActionAddTip();
                break;
        }

        ((BaseActivity) context).hideDialog(CheckoutMenuHelper.MENU_ORDER + "_menu");
    }

}
