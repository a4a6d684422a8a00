/*
 * Holds one cart line: a product id, a quantity that starts at 1, and a list of chosen option
 * values, each described by a nested LineOptionModel. Callers can replace the whole option list or
 * append to it one entry at a time. The list starts empty, so appending works without any setup.
 */
package com.garrolia.models.cart;

import com.garrolia.models.BaseModel;

import java.util.ArrayList;

public class LineItemModel extends BaseModel {

    protected Integer product_id;
    protected Integer id;
    /**
     * Defaults to 1, so a freshly built line counts one unit until setQuantity changes it.
     */
    protected int quantity = 1;
    protected ArrayList<LineOptionModel> options_attributes = new ArrayList<>();

    public Integer getProductId() { return product_id; }
    public void setProductId(Integer v) { product_id = v; }
    public int getQuantity() { return quantity; }
    public void setQuantity(int v) { quantity = v; }
    public Integer getId() { return id; }
    public void setId(Integer v) { id = v; }
    public ArrayList<LineOptionModel> getOptionsAttributes() { return options_attributes; }
    public void setOptionsAttributes(ArrayList<LineOptionModel> v) { options_attributes = v; }
    /**
     * Appends to whatever list is current, so after setOptionsAttributes it adds to the list that
     * was passed in there.
     */
    public void addOptionAttributes(LineOptionModel v) { options_attributes.add(v); }

    public static class LineOptionModel extends BaseModel {
        protected int product_option_id;
        protected int product_option_value_id;
        protected Integer id;
        protected Integer product_option_modifier_id;
        protected Boolean _destroy;

        /**
         * Builds an option with no id and no destroy flag; both stay null.
         */
        public LineOptionModel(int product_option_id, int product_option_value_id, Integer product_option_modifier_id) {
            this.product_option_id = product_option_id;
            this.product_option_modifier_id = product_option_modifier_id;
            this.product_option_value_id = product_option_value_id;
        }

        /**
         * Builds an option that already has an id, together with its _destroy flag.
         */
        public LineOptionModel(int id, int product_option_id, int product_option_value_id, Integer product_option_modifier_id
                , Boolean _destroy) {
            this.product_option_id = product_option_id;
            this.id = id;
            this.product_option_modifier_id = product_option_modifier_id;
            this.product_option_value_id = product_option_value_id;
            this._destroy = _destroy;
        }

        public Integer getId() { return id; }
        public void setId(Integer v) { id = v; }
        public int getProductOptionValueId() { return product_option_value_id; }
        public void setProductOptionValueId(int v) { product_option_value_id = v; }
        public Integer getProductOptionModifierId() { return product_option_modifier_id; }
        public void setProductOptionModifierId(Integer v) { product_option_modifier_id = v; }
        public Boolean getDestroy() { return _destroy; }
        public void setDestroy(Boolean v) { _destroy = v; }
    }
}
