/*
 * List adapter that lays out an order as one row per item, then an optional notes row, then a
 * final totals row. Each row is a row_cart_item container into which title and detail lines are
 * added. mIsStorePage swaps those lines for the store-page layouts. OrderModel formats every price
 * using the currency string read once from resources.
 */
package com.garrolia.views.checkout;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garrolia.R;
import com.garrolia.models.order.OrderModel;

public class OrderItemsAdapter extends BaseAdapter {
    protected OrderModel mOrder;

    protected LayoutInflater mInflater;
    protected String mCurrency;

    // Show a store cart item instead
    protected boolean mIsStorePage;

    public OrderItemsAdapter(LayoutInflater inflater, OrderModel order, boolean isStorePage) {
        this.mInflater = inflater;
        this.mOrder = order;

        // Fetched once here and passed to every OrderModel price getter.
        this.mCurrency = inflater.getContext().getString(R.string.currency);

        this.mIsStorePage = isStorePage;
    }

    protected View getTitleLine(String text, String price) {
        View v = mInflater.inflate(mIsStorePage ? R.layout.row_store_order_item_title_line : R.layout.row_order_item_title_line, null);
        ((TextView) v.findViewById(R.id.name)).setText(text);
        ((TextView) v.findViewById(R.id.price)).setText(price);
        return v;
    }

    protected View getLine(String text, String price) {
        View v = mInflater.inflate(mIsStorePage ? R.layout.row_store_order_item_line : R.layout.row_order_item_line, null);
        ((TextView) v.findViewById(R.id.name)).setText(text);
        ((TextView) v.findViewById(R.id.price)).setText(price);
        return v;
    }

    /**
     * Rows are the items, then notes if present, then totals; 3 items with notes gives 3 + 1 + 1 =
     * 5 rows. Any exception while reading the order, for example a null order, yields 0 rows.
     */
    public int getCount() {
        try {
            return mOrder.getItems().length + 1 + (mOrder.getNotes() == null ? 0 : 1);
        } catch (Exception ex) {
            return 0;
        }

    }

    public OrderModel.OrderItem getItem(int position) {
        // The last row is totals and, when notes exist, the row before it is notes. Both return
        // null so getView can tell them from items; with 3 items and notes, positions 3 and 4
        // return null.
        if (position == getCount() - 1 || (mOrder.getNotes() != null && position == getCount() - 2)) {
            return null;
        } else {
            return mOrder.getItems()[position];
        }
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View view, ViewGroup parent) {
        View item = mInflater.inflate(R.layout.row_cart_item, null);
        OrderModel.OrderItem orderItem = getItem(position);

        // Not an item
        if (orderItem == null) {
            // Null rows are split again by position: the last one is totals and any other is the
            // notes row.
            if (position == getCount() - 1) {
                // Subtotal
                ((ViewGroup) item).addView(getTitleLine("SubTotal", mOrder.getSubTotal(mCurrency)));

                // The delivery charge line is only added for orders that are not pickup.
                if (!mOrder.isPickup())
                    // Delivery
                    ((ViewGroup) item).addView(getTitleLine("Delivery", mOrder.getDeliveryCharge(mCurrency)));

                // Tax
                ((ViewGroup) item).addView(getTitleLine("Tax", mOrder.getTax(mCurrency)));

                // Tip
                ((ViewGroup) item).addView(getTitleLine("Tip", mOrder.getTip(mCurrency)));

                // Total
                ((ViewGroup) item).addView(getTitleLine("Total", mOrder.getTotal(mCurrency)));
            } else {
                // Notes
                ((ViewGroup) item).addView(getTitleLine("Special Instructions", mOrder.getNotes()));
            }
        } else {
            ((ViewGroup) item).addView(getTitleLine(orderItem.getName(), orderItem.getBasePrice(mCurrency)));

            // Each option becomes a line "- value", followed by "-- name" on a second line when
            // the modifier name is non-empty, for example "- Large\n-- Size".
            for (OrderModel.OrderItem.OrderOptionModel option : orderItem.getOptions()) {
                String line = "- " + option.getValue();
                if (option.getModifierName().length() > 0)
                    line = line + "\n-- " + option.getModifierName();
                ((ViewGroup) item).addView(getLine(line, option.getPrice(mCurrency)));
            }
            ((ViewGroup) item).addView(getLine("qty: " + orderItem.getQuantity(), orderItem.getPrice(mCurrency)));
        }
        return item;
    }

    /**
     * Replaces the order without calling notifyDataSetChanged, so the caller must refresh the
     * list.
     */
    public void setOrder(OrderModel order) {
        this.mOrder = order;
    }

}
