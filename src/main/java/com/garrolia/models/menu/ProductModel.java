/*
 * Describes a catalog product with its catalog, category ids and option groups, plus nested types
 * for options, option groups and modifiers. An option group turns its minimum, maximum and
 * override fields into a subtitle for display, and it checks a selection against those limits.
 * Each selection is weighed by its option's modifier percentage, which defaults to 100, so an
 * option with no modifier counts as one whole choice.
 */
package com.garrolia.models.menu;

import android.content.Context;

import com.garrolia.R;
import com.garrolia.helpers.MoneyHelper;
import com.garrolia.models.BaseModel;

import java.util.ArrayList;

public class ProductModel extends CatalogModel.BaseProductModel {
    protected Integer catalog_id;
    protected ArrayList<Integer> category_ids;
    protected ArrayList<OptionGroupModel> options;

    public Integer getCatalogId() {
        return catalog_id;
    }

    public void setCatalogId(Integer idCatalog) {
        this.catalog_id = idCatalog;
    }

    public ArrayList<Integer> getCategoryIds() {
        return category_ids;
    }

    public void setCategoryIds(ArrayList<Integer> categoryIds) {
        this.category_ids = categoryIds;
    }

    public ArrayList<OptionGroupModel> getOptions() {
        return options;
    }

    public void setOptions(ArrayList<OptionGroupModel> options) {
        this.options = options;
    }

    public static class OptionModel extends BaseModel {
        protected int id;
        protected String name;
        protected boolean selected_by_default;
        protected Double price;
        protected ModifierModel modifier;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public boolean isDefault() {
            return selected_by_default;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public Double getPrice() {
            return price;
        }

        public void setPrice(Double price) {
            this.price = price;
        }

        /**
         * Creates a default modifier on the first call when none is set, so callers such as
         * hasErrors never get null and read a percentage of 100.
         */
        public ModifierModel getModifier() {
            if(modifier == null) {
                modifier = new ModifierModel();
            }
            return modifier;
        }

        public void setModifier(ModifierModel modifier) {
            this.modifier = modifier;
        }
    }

    public static class OptionGroupModel extends BaseModel {
        protected int id;
        protected String name;
        /**
         * getSubTitle and hasErrors both treat zero as no upper limit.
         */
        protected int maximum;
        /**
         * Zero leaves the override price out of the subtitle.
         */
        protected int override_maximum_quantity;
        protected int minimum;
        protected double override_price;
        protected ArrayList<OptionModel> values;
        protected ArrayList<ModifierModel> modifiers;

        public int getId() { return id; }
        public void setId(int id) { this.id = id; }

        public String getName() {
            return name;
        }
        public void setName(String name) { this.name = name; }

        public int getMaximum() {
            return maximum;
        }
        public void setMaximum(int maximum) { this.maximum = maximum;}

        public int getMinimum() {
            return minimum;
        }
        public void setMinimum(int minimum) {this.minimum = minimum;}

        public double getOverridePrice() {
            return override_price;
        }
        public void setOverridePrice(double override_price) {this.override_price = override_price;}

        public int getOverrideMaximumQuantity() {
            return override_maximum_quantity;
        }
        public void setOverrideMaximumQuantity(int override_maximum_quantity) {
            this.override_maximum_quantity = override_maximum_quantity;
        }

        public ArrayList<OptionModel> getValues() {
            return values;
        }
        public void setValues(ArrayList<OptionModel> values) {
            this.values = values;
        }

        public ArrayList<ModifierModel> getModifiers() {
            return modifiers;
        }

        public void setModifiers(ArrayList<ModifierModel> modifiers) {
            this.modifiers = modifiers;
        }

        /**
         * A zero override price is shown as the word free rather than as a formatted amount.
         */
        private String getOverridePrice(String currency) {
            if(override_price == 0) {
                return "free";
            }
            return currency + MoneyHelper.getFormattedMoney(override_price, "");
        }
        /**
         * Picks one of seven phrasings by testing maximum, then minimum, then
         * override_maximum_quantity. When minimum equals a non-zero maximum, the override quantity
         * is ignored. Example: maximum 3, minimum 1, override quantity 2 and override price 0 give
         * "Must choose 1 - 3, first 2 for free". Maximum 0, minimum 0 and override 0 give "Choose
         * Any".
         */
        public String getSubTitle(Context context) {
            String result = "";
            // A zero maximum means no cap, so no "up to" wording appears in this branch.
            if(maximum == 0) {
                if(minimum == 0) {
                    if(override_maximum_quantity == 0) {
                        result = "Choose Any";
                    } else {
                        result = "Choose " + override_maximum_quantity + " for " + getOverridePrice(context.getString(R.string.currency));
                    }
                } else {
                    if(override_maximum_quantity == 0) {
                        result = "Must choose " + minimum;
                    } else {
                        result = "Must choose " + minimum + ", first " + override_maximum_quantity + " for "
                                + getOverridePrice(context.getString(R.string.currency));
                    }
                }
            } else {
                if(minimum == 0) {
                    if(override_maximum_quantity == 0) {
                        result = "Choose up to " + maximum;
                    } else {
                        result = "Choose " + override_maximum_quantity + " for " + getOverridePrice(context.getString(R.string.currency))
                                + ", up to " + maximum;
                    }
                } else {
                    // Equal non-zero bounds need only a single count, so the range and the
                    // override text are dropped.
                    if(minimum == maximum) {
                        result = "Must choose " + minimum;
                    } else {
                        if(override_maximum_quantity == 0) {
                            result = "Must choose " + minimum + " - " + maximum;
                        } else {
                            result = "Must choose " + minimum + " - " + maximum + ", first " + override_maximum_quantity
                                    + " for " + getOverridePrice(context.getString(R.string.currency));
                        }
                    }
                }
            }
            return result;
        }


        /**
         * Sums each selected option's modifier percentage and compares the total with the bounds
         * scaled by 100. Example: two options with the default 100 sum to 200. With maximum 1 that
         * exceeds 100, which is an error; with minimum 3 it falls short of 300, which is also an
         * error. An empty selection sums to 0 and fails only when minimum is above zero.
         */
        public boolean hasErrors(ArrayList<OptionModel> selectedValues) {
            boolean hasErrors = false;
            int value = 0;
            for(OptionModel entry : selectedValues) {
                // The compound assignment narrows the double percentage to int, so the fractional
                // part is dropped after each addition.
                value+=entry.getModifier().getPercentage();
            }
            // The maximum check is skipped when maximum is zero, which matches the no-cap meaning.
            if(value > getMaximum()*100 && getMaximum() != 0) {
                hasErrors = true;
            }
            if(value < getMinimum()*100) {
                hasErrors = true;
            }
            return hasErrors;
        }


    }

    public static class ModifierModel extends BaseModel {
        protected Integer id;
        protected String name;
        /**
         * Defaults to 100, so an option counts as one full choice unless its modifier says
         * otherwise.
         */
        protected double percentage = 100;

        public Integer getId() {
            return id;
        }
        public void setId(Integer v) {
            id = v;
        }

        public String getName() {
            // Replaces a null name with an empty string, so this getter never returns null.
            if(name == null) {
                name = "";
            }
            return name;
        }
        public void setName(String v) {
            name = v;
        }

        public double getPercentage() { return percentage; }
    }



}
