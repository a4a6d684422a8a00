/*
 * Single-row checkout section that shows the chosen order address under a heading for pickup,
 * delivery or no choice yet. The caller sets the address and the type. The section counts as
 * complete once an address is present, whatever the type.
 */
package com.garrolia.views.checkout;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garrolia.R;
import com.garrolia.models.AddressModel;

public class OrderAddressAdapter extends BaseCheckoutAdapter {
    public static final int TYPE_NONE = 0;
    public static final int TYPE_PICKUP = 1;
    public static final int TYPE_DELIVERY = 2;

    private AddressModel mOrderAddress;
    /**
     * Holds one of the TYPE_ constants and is TYPE_NONE (0) until setType is called.
     */
    private int mDeliveryType;

    public OrderAddressAdapter(Context context) {
        super(context);
    }

    public void setAddress(AddressModel address) {
        this.mOrderAddress = address;
    }

    public void setType(int type) {
        this.mDeliveryType = type;
    }

    @Override
    public View getView(View convertView, ViewGroup parrent) {
        View v;
        // With no address an empty View is returned, so the heading text appears only after an
        // address is set.
        if (this.mOrderAddress == null) {
            v = new View(getInflater().getContext());
        } else {
            v = getInflater().inflate(R.layout.row_address, null);
            ((TextView) v.findViewById(R.id.address)).setText(this.mOrderAddress.getFullAddress());
            ((TextView) v.findViewById(R.id.address_name)).setText(getTitle());
            ((TextView) v.findViewById(R.id.address_name)).setVisibility(View.VISIBLE);
        }
        return v;
    }

    private String getTitle() {
        String title = "";
        // Values outside the three constants leave the heading empty.
        switch (this.mDeliveryType) {
            case TYPE_NONE:
                title = "Please select pickup or delivery";
                break;
            case TYPE_PICKUP:
                title = "Pickup";
                break;
            case TYPE_DELIVERY:
                title = "Delivery";
                break;
        }

        return title;
    }

    @Override
    public boolean isComplete() {
        return this.mOrderAddress != null;
    }
}
