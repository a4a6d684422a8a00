/*
 * Single-row checkout section showing the chosen payment method. The caller sets a type and
 * optionally a card, and getTitle turns them into text. getView places that text in one of two
 * TextViews; the card details field is used only when the type is card and a card is present.
 */
package com.garrolia.views.checkout;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garrolia.R;
import com.garrolia.models.CreditCardModel;

public class OrderPaymentAdapter extends BaseCheckoutAdapter {
    public static final int TYPE_NONE = 0;
    public static final int TYPE_CASH = 1;
    public static final int TYPE_CARD = 2;

    private CreditCardModel mCard;
    /**
     * Holds one of the TYPE_ constants and is TYPE_NONE (0) by default; any other value gives an
     * empty title.
     */
    private int mPaymentType;

    public OrderPaymentAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(View convertView, ViewGroup parrent) {
        View v = getInflater().inflate(R.layout.row_payment, null);
        // Unless there is both a card and TYPE_CARD, the text goes in payment_method and the
        // payment field is hidden. For example, TYPE_CARD with no card shows the generic credit
        // card sentence there.
        if (this.mCard == null || this.mPaymentType != TYPE_CARD) {
            ((TextView) v.findViewById(R.id.payment)).setVisibility(View.GONE);
            ((TextView) v.findViewById(R.id.payment_method)).setVisibility(View.VISIBLE);
            ((TextView) v.findViewById(R.id.payment_method)).setText(getTitle());
        } else {
            ((TextView) v.findViewById(R.id.payment)).setVisibility(View.VISIBLE);
            ((TextView) v.findViewById(R.id.payment_method)).setVisibility(View.GONE);
            ((TextView) v.findViewById(R.id.payment)).setText(getTitle());
        }
        return v;
    }

    private String getTitle() {
        String title = "";
        switch (this.mPaymentType) {
            case TYPE_NONE:
                title = "Please select a payment method";
                break;
            case TYPE_CASH:
                title = "You have selected to pay with cash";
                break;
            case TYPE_CARD:
                // Falls back to a generic sentence when the card type is chosen but no card has
                // been set.
                title = this.mCard != null ? this.mCard.getCardDetails() : "You have selected to pay with a credit card";
                break;
        }

        return title;
    }

    public void setCard(CreditCardModel card) {
        this.mCard = card;
    }

    public void setPaymentType(int type) {
        this.mPaymentType = type;
    }

    @Override
    public boolean isComplete() {
        // Complete as soon as any type is chosen, even TYPE_CARD with no card.
        return this.mPaymentType != TYPE_NONE;
    }

    public int getType() {
        return this.mPaymentType;
    }

    public CreditCardModel getCard() {
        return this.mCard;
    }
}
