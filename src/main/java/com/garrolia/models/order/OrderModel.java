/*
 * Extends the basic order with money fields, a shipping address and line items, and formats them
 * for display. Each money getter puts the given currency in front of the MoneyHelper output, and
 * some return an empty string instead of an amount. toFormattedString builds a plain-text ticket
 * from the user, the fulfilment method, the notes and the items, ending each line with a carriage
 * return and line feed.
 */
package com.garrolia.models.order;

import com.garrolia.helpers.MoneyHelper;
import com.garrolia.models.AddressModel;
import com.garrolia.models.menu.BasePriceModel;

public class OrderModel extends SimpleOrderModel {
    protected String number;
    protected int device_id;
    protected Double sub_total;
    /**
     * Starts at zero, unlike the other money fields, so the tip getters have a value before any
     * tip is set.
     */
    protected Double tip = 0d;
    protected Double tax;
    protected Double tax_rate;
    protected Double delivery_charge;
    protected AddressModel shipping_address;
    protected OrderItem[] items;

    public String getSubTotal(String currency) {
        // A zero subtotal gives an empty string rather than a formatted zero.
        if(sub_total==0) {
            return "";
        }
        return currency + MoneyHelper.getFormattedMoney(sub_total, "0.00");
    }

    public String getTax(String currency) {
        return currency + MoneyHelper.getFormattedMoney(tax, "0.00");
    }

    public String getDeliveryCharge(String currency) {
        // Pickup orders show no delivery charge, even when one is stored.
        if(delivery_charge == null || is_pickup) {
            return "";
        }
        return currency + MoneyHelper.getFormattedMoney(delivery_charge, "0.00");
    }

    public String getTip(String currency) {
        return currency + MoneyHelper.getFormattedMoney(tip, "0.00");
    }

    public double getTip() { return tip; }
    public void setTip(double v) { tip = v; }

    public Double getTaxRate() { return tax_rate; }

    public String getNumber() {
        return number;
    }

    public int getDeviceId() {
        return device_id;
    }

    public String getOrderState() {
        return state;
    }

    public AddressModel getShippingAddress() {
        return shipping_address;
    }
    public void setShippingAddress(AddressModel v) { shipping_address = v; }

    public OrderItem[] getItems() {
        return items;
    }

    public void setItems(OrderItem[] items) {
        this.items = items;
    }

    public double getSubTotal() {
        return sub_total;
    }

    /**
     * Sections go in this order: creation time, user name and phone, Pickup or Delivery, the
     * address for delivery orders only, the notes only when present, then each item. Each item
     * lists its options after a dash, a modifier name after two dashes when it is non-empty, and a
     * quantity line only when the quantity is above 1, followed by a blank line.
     */
    public String toFormattedString() {

        StringBuilder res = new StringBuilder();


        res.append(getCreatedAt()); res.append("\r\n");
        res.append(getUser().getName()); res.append("\r\n");
        res.append(getUser().getPhone()); res.append("\r\n");
        res.append("\r\n");

        res.append(isPickup() ? "Pickup" : "Delivery"); res.append("\r\n");
        // Pickup orders get no shipping address line.
        if(!isPickup()) {
            res.append(getShippingAddress().getFullAddress()); res.append("\r\n");
        }
        res.append("\r\n");

        res.append("-----------------------------");

        if(getNotes()!=null && getNotes().length()>0) {
            res.append("Special Instructions: " + getNotes());
            res.append("-----------------------------");
        }

        res.append("\r\n");
        res.append("\r\n");

        for(OrderItem item : getItems()) {
            res.append(item.getName()); res.append("\r\n");
            // getOptions returns an empty array when the options field is null, so an item without
            // options simply skips this loop.
            for(OrderItem.OrderOptionModel option : item.getOptions()) {
                res.append("- " + option.getValue()); res.append("\r\n");
                if(option.getModifierName()!=null && !option.getModifierName().equals("")) {
                    res.append("-- " + option.getModifierName()); res.append("\r\n");
                }
            }
            if(item.getQuantity()>1) {
                res.append("Quantity: " + item.getQuantity()); res.append("\r\n");
            }
            res.append("\r\n");
        }
        return res.toString();

    }

    /**
     * One ordered product with its name, quantity, prices and chosen options; its price getters
     * blank out zero values.
     */
    public static class OrderItem extends BasePriceModel {

        protected int id;
        protected int quantity;
        protected String name;
        protected Double base_price;
        protected Double unit_price;
        protected OrderOptionModel[] options;

        public String getBasePrice(String currency) {
            if(base_price==0) {
                return "";
            }
            return currency + MoneyHelper.getFormattedMoney(base_price, "");
        }

        public String getUnitPrice(String currency) {
            if(unit_price==0) {
                return "";
            }
            return currency + MoneyHelper.getFormattedMoney(unit_price, "");
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public int getQuantity() {
            return quantity;
        }

        public void setQuantity(int quantity) {
            this.quantity = quantity;
        }

        public OrderOptionModel[] getOptions() {
            // Substitutes a new empty array when options is null.
            return (options == null) ? new OrderOptionModel[0] : options;
        }

        public static class OrderOptionModel extends BasePriceModel {
            protected String value;
            protected String modifier;

            public String getValue() {
                return value;
            }

            public void setValue(String value) {
                this.value = value;
            }

            public String getModifierName() {
                // A null modifier is reported as an empty string.
                return (modifier==null) ? "" : modifier;
            }
        }
    }
}
