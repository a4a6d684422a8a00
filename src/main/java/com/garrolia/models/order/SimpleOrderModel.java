/*
 * Holds the summary fields of an order and turns them into display values. Timestamps become time
 * then date, the state string becomes a number, title-cased text and a color, and the payment type
 * becomes a short label. getState is the single mapping from the state text, and getStateColor
 * builds on it. Nested types describe the payment and the user who placed the order.
 */
package com.garrolia.models.order;

import com.garrolia.helpers.ISO8601;
import com.garrolia.helpers.MoneyHelper;
import com.garrolia.models.BaseModel;
import com.garrolia.models.CreditCardModel;
import com.garrolia.models.StoreModel;

public class SimpleOrderModel extends BaseModel {
    /**
     * These are the numeric codes that getState returns, numbered from pending to closed.
     */
    public static final int STATE_PENDING = 0;
    public static final int STATE_PLACED = 1;
    public static final int STATE_CONFIRMED = 2;
    public static final int STATE_AVAILABLE = 3;
    public static final int STATE_DELIVERED = 4;
    public static final int STATE_CLOSED = 5;
    protected Integer id;
    protected SimpleUserModel user;
    protected String notes;
    protected boolean is_pickup;
    protected String updated_at;
    protected String created_at;
    protected StoreModel store;
    protected String state;
    protected PaymentModel payment;
    protected int[] item_ids;
    protected double total;

    /**
     * ISO8601 supplies the time and the date separately; they are joined with a single space, time
     * first.
     */
    public String getCreatedAt() {return ISO8601.getTime(created_at) + " " + ISO8601.getDate(created_at); }

    public String getUpdatedAt() {
        return ISO8601.getTime(updated_at) + " " + ISO8601.getDate(updated_at);
    }

    public boolean isPickup() { return is_pickup; }

    public void setPickup(boolean v) { is_pickup = v; }

    public Integer getId() {
        return id;
    }

    public StoreModel getStore() {
        return store;
    }

    public SimpleUserModel getUser() {
        return user;
    }

    public String getStateText() {
        // Upper-cases only the first character and keeps the rest, so placed becomes Placed.
        return Character.toUpperCase(state.charAt(0)) + state.substring(1);
    }

    /**
     * Compares exact lower-case strings; any state text not listed here, including closed, maps to
     * STATE_CLOSED.
     */
    public int getState() {
        if(state.equals("pending")) {
            return STATE_PENDING;
        } else if(state.equals("placed")) {
            return STATE_PLACED;
        } else if(state.equals("confirmed")) {
            return STATE_CONFIRMED;
        } else if(state.equals("available")) {
            return STATE_AVAILABLE;
        } else if(state.equals("delivered")) {
            return STATE_DELIVERED;
        } else {
            return STATE_CLOSED;
        }
    }

    public int getStateColor() {
        // Each of four states has its own color; pending, closed and any other value fall through
        // to the default.
        switch(getState()) {
            case STATE_PLACED:
                return 0xffdf0000;
            case STATE_CONFIRMED:
                return 0xfff1c900;
            case STATE_AVAILABLE:
                return 0xff349f34;
            case STATE_DELIVERED:
                return 0xff1700df;
            default:
                return 0xff000000;
        }
    }

    public PaymentModel getPayment() {
        return payment;
    }

    public int[] getItemIds() {
        return item_ids;
    }

    public String getTotal(String currency) {
        if(total==0) {
            return "";
        }
        return currency + MoneyHelper.getFormattedMoney(total, "");
    }

    public int getStoreId() {
        // Reads the id from the nested store object.
        return store.getId();
    }

    public String getNotes() { return notes; }
    public void setNotes(String s) { notes = s; }

    public static class PaymentModel extends BaseModel {
        protected Integer id;
        protected String type;
        protected CreditCardModel card;

        /**
         * Sets only the type; card and id stay null.
         */
        public PaymentModel(String type) {
            this.type = type;
        }

        /**
         * A card payment always gets the type CreditCardPayment.
         */
        public PaymentModel(CreditCardModel card) {
            this.type = "CreditCardPayment";
            this.card = card;
        }

        public Integer getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public CreditCardModel getCard() {
            return card;
        }

        /**
         * Maps CashPayment to Cash, CreditCardPayment to Card, and any other type to null. If
         * getType throws, for example because type is null, the exception is swallowed and Error
         * is returned.
         */
        public String getFormattedType() {
            String out = "Error";
            try {
                if (getType().equals("CashPayment")) {
                    out = "Cash";
                } else if (getType().equals("CreditCardPayment")) {
                    out = "Card";
                } else {
                    out = null;
                }
            }catch (Exception e){}
            return out;
        }
    }

    public static class SimpleUserModel extends BaseModel {
        protected int id;
        protected String name;
        protected String phone;

        public String getPhone() {
            return phone;
        }

        public String getName() {
            return name;
        }
    }
}
