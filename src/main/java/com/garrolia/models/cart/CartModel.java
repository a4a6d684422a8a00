/*
 * Gson targets for the cart. CartModel holds CartItem lines, and each line holds a product plus
 * its chosen CartOptionModel entries. All three classes extend BasePriceModel.
 */
package com.garrolia.models.cart;

import com.garrolia.models.menu.BasePriceModel;
import com.garrolia.models.menu.ProductModel;

import java.util.ArrayList;

/**
 * The server's cart for one store. price is the cart total; items and options read as empty
 * lists when the JSON leaves them out.
 */
public class CartModel extends BasePriceModel {
    protected int store_id;
    /**
     * The list is set here so that a cart parsed without items has an empty list. This works
     * because Gson builds the object through its no-args constructor. An explicit JSON null still
     * replaces the list with null.
     */
    protected ArrayList<CartItem> items = new ArrayList<>();

    public int getStoreId() {
        return store_id;
    }

    public ArrayList<CartItem> getItems() {
        return items;
    }

    /**
     * One line of the cart; price is the line total.
     */
    public static class CartItem extends BasePriceModel {
        protected int id;
        /**
         * Quantity is 0 when the JSON omits it, because the field is a primitive int.
         */
        protected int quantity;
        protected ProductModel product;
        /**
         * Same empty-list default as items.
         */
        protected ArrayList<CartOptionModel> options = new ArrayList<>();

        public int getId() {
            return id;
        }

        public int getQuantity() {
            return quantity;
        }

        public ProductModel getProduct() {
            return product;
        }

        public ArrayList<CartOptionModel> getOptions() {
            return options;
        }
    }

    /**
     * A chosen option value of a cart line, with the group it belongs to and its modifier.
     */
    public static class CartOptionModel extends BasePriceModel {
        protected int id;
        protected ProductModel.OptionGroupModel product_option;
        protected ProductModel.OptionModel product_option_value;
        /**
         * The group, the chosen value and the modifier each arrive as a nested object and are
         * parsed into their ProductModel classes.
         */
        protected ProductModel.ModifierModel product_option_modifier;

        public int getId() {
            return id;
        }

        public ProductModel.OptionGroupModel getProductOption() {
            return product_option;
        }

        public ProductModel.OptionModel getProductOptionValue() {
            return product_option_value;
        }

        /**
         * A default ModifierModel (no id, empty name, 100 percent) stands in when none is set.
         */
        public ProductModel.ModifierModel getProductOptionModifier() {
            // The default modifier is created on first call and stored in the field. Later calls
            // return the same object, and toString includes it after that.
            if (product_option_modifier == null) {
                product_option_modifier = new ProductModel.ModifierModel();
            }
            return product_option_modifier;
        }
    }
}
