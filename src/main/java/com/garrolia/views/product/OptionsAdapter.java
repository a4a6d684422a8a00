/*
 * Lists only the chosen options of one option group as rows, not every value the group offers.
 * When the item is new, the constructor seeds the selection with the group's default options;
 * otherwise the list starts empty and is filled from cart options through
 * setSelectedOptions(CartOptionModel). Price strings are kept per option id and shown only while
 * prices are visible. hidePrices also wipes them, so a new round of setPrice calls has to come
 * before showPrices. A modifier label appears on each row only when the group defines modifiers.
 */
package com.garrolia.views.product;

import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garrolia.R;
import com.garrolia.models.cart.CartModel;
import com.garrolia.models.menu.ProductModel;

import java.util.ArrayList;

@SuppressWarnings("unchecked")
public class OptionsAdapter extends BaseAdapter
{
    private LayoutInflater mInflater;
    private ProductModel.OptionGroupModel mOptionGroup;
    /**
     * Rows come from this list, not from the group's values, so getCount and getItem both read it.
     */
    private ArrayList<ProductModel.OptionModel> mSelectedOptions;
    private boolean mShowPrices = true;
    /**
     * Price text keyed by option id; a row whose option has no entry shows an empty string.
     */
    private SparseArray<String> mPrices;

    public OptionsAdapter(LayoutInflater inflator, ProductModel.OptionGroupModel optionGroup, boolean isNew)
    {
        mInflater = inflator;
        mSelectedOptions = new ArrayList<ProductModel.OptionModel>();
        mOptionGroup = optionGroup;
        mPrices = new SparseArray<String>();
        // Defaults are added only for new items, so an edited cart item shows exactly its saved
        // choices.
        if (isNew) addDefaultOptions();
    }
    private void addDefaultOptions()
    {
        for (ProductModel.OptionModel option : mOptionGroup.getValues())
        {
            if (option.isDefault()) mSelectedOptions.add(option);
        }
    }
    public ProductModel.OptionGroupModel getOptionGroup()
    {
        return mOptionGroup;
    }
    public void setSelectedOptions(ArrayList<ProductModel.OptionModel> newOptions)
    {
        // Swaps the list reference itself, so later additions go into the caller's list object.
        mSelectedOptions = newOptions;
    }
    public ArrayList<ProductModel.OptionModel> getSelectedOptions()
    {
        return mSelectedOptions;
    }
    @Override
    public int getCount() {
        return mSelectedOptions.size();
    }

    @Override
    public ProductModel.OptionModel getItem(int index) {
        return mSelectedOptions.get(index);
    }

    @Override
    public long getItemId(int index) {
        // The position doubles as the id, so ids shift whenever the selection list changes.
        return index;
    }

    public boolean hasErrors()
    {
        // Validation of the current selection is left to the group model; the section header uses
        // this to show its error marker.
        return mOptionGroup.hasErrors(mSelectedOptions);
    }

    @Override
    public View getView(int index, View convertView, ViewGroup parent) {
        // Views are never recycled for this adapter
        convertView = mInflater.inflate(R.layout.row_option, null);
        ProductModel.OptionModel item = getItem(index);
        ((TextView) convertView.findViewById(R.id.name)).setText(item.getName());
        // The modifier column appears only for groups with modifiers; an option whose modifier has
        // a null id shows "(Edit)" instead of a name.
        if (mOptionGroup.getModifiers().size() > 0)
        {
            if (item.getModifier().getId() == null)
            {
                ((TextView) convertView.findViewById(R.id.modifier)).setText("(Edit)");
            }
            else
            {
                ((TextView) convertView.findViewById(R.id.modifier)).setText(item.getModifier().getName());
            }
            ((TextView) convertView.findViewById(R.id.modifier)).setVisibility(View.VISIBLE);
        }
        if (mShowPrices)
        {
            ((TextView) convertView.findViewById(R.id.price)).setText(mPrices.get(item.getId(), ""));
        }
        return convertView;
    }
    public void setModifier(ProductModel.OptionModel option, ProductModel.ModifierModel item)
    {
        // Find existing and modify
        int index = mSelectedOptions.indexOf(option);
        // The modifier is set on the option object itself, and the same object is written back at
        // the position indexOf found.
        option.setModifier(item);
        mSelectedOptions.set(index, option);
    }
    public void hidePrices()
    {
        mShowPrices = false;
        // Clearing here keeps prices from an earlier check from reappearing when showPrices is
        // called again.
        mPrices.clear();
    }
    public void showPrices()
    {
        mShowPrices = true;
    }
    public void setPrice(int id, String price)
    {
        // SparseArray.append stores the value for the key, replacing any earlier price for the
        // same option id.
        mPrices.append(id, price);
    }
    public void setSelectedOptions(CartModel.CartOptionModel selectedOption)
    {
        for (int i=0;i<mOptionGroup.getValues().size(); i++)
        {
            if (mOptionGroup.getValues().get(i).getId() == selectedOption.getProductOptionValue().getId())
            {
                ProductModel.OptionModel option = mOptionGroup.getValues().get(i);
                // The matching group value takes the cart's modifier and is appended, with no
                // check for an entry already in the list.
                option.setModifier(selectedOption.getProductOptionModifier());
                mSelectedOptions.add(option);
            }
        }
    }
}
