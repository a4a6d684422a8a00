/*
 * Arranges the product screen's list as sections, each pairing a caption, sub-caption, child
 * adapter and optional add-button listener. The base SectionedAdapter reads getSection,
 * getSectionCount and getAdapter to place a header row before each section's child rows. A header
 * shows the title and subtitle, an error marker when its OptionsAdapter reports errors, and an add
 * button. A click on that button or on the whole header is routed by the stored section index to
 * the section's listener. getAdapterOfItem maps a flat list position back to the adapter of the
 * section that owns it.
 */
package com.garrolia.views.product;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.garrolia.R;
import com.garrolia.helpers.Section;
import com.garrolia.helpers.SectionedAdapter;

import java.util.ArrayList;

public class SectionedProductAdapter extends SectionedAdapter
{
    protected ArrayList<ProductSection> mSections;
    protected Context mContext;
    private LayoutInflater mInflater;
    public static interface AddButtonListener
    {
        public void onAddButtonClick(ProductSection section);
    }
    public SectionedProductAdapter(Context context)
    {
        super();
        mContext = context;
        mInflater =((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        mSections = new ArrayList<ProductSection>();
    }
    @Override
    protected View getHeaderView(int index, View convertView, ViewGroup parent)
    {
        // Headers are inflated fresh on every call; convertView is not reused.
        View root = mInflater.inflate(R.layout.row_product_header, null);
        TextView title = (TextView) root.findViewById(R.id.title);
        TextView subTitle = (TextView) root.findViewById(R.id.subtitle);
        ImageButton addButton = (ImageButton) root.findViewById(R.id.add);
        title.setText(getSection(index).caption);
        // The cast assumes every section's adapter is an OptionsAdapter.
        if (((OptionsAdapter) getAdapter(index)).hasErrors()) root.findViewById(R.id.error).setVisibility(View.VISIBLE);
        subTitle.setText(getSection(index).subCaption);
        if (getSection(index).listener == null)
        {
            addButton.setVisibility(View.GONE);
        }
        else
        {
            addButton.setVisibility(View.VISIBLE);
            // The section index goes into both tags, so one shared listener can find the section
            // whether the button or the header row was clicked.
            addButton.setTag(index);
            addButton.setOnClickListener(mOnAddButtonClick);
            root.setTag(index);
            root.setOnClickListener(mOnAddButtonClick);
        }
        return root;
    }
    public View.OnClickListener mOnAddButtonClick = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // The tag is the section index stored in getHeaderView.
            int i = (Integer) v.getTag();
            SectionedProductAdapter.ProductSection item = getSection(i);
            if (item.listener != null) item.listener.onAddButtonClick(item);
        }
    };
    public void addSection(String caption, String subCaption, Adapter adapter, AddButtonListener listener)
    {
        mSections.add(new ProductSection(caption, subCaption, adapter, listener));
    }
    @Override
    protected ProductSection getSection(int index)
    {
        return mSections.get(index);
    }
    @Override
    protected int getSectionCount()
    {
        return mSections.size();
    }
    @Override
    protected Adapter getAdapter(int index)
    {
        return mSections.get(index).adapter;
    }
    public void clear()
    {
        // Removes only the sections; the caller has to call notifyDataSetChanged afterwards.
        mSections.clear();
    }
    /**
     * After subtracting mNumHeadersFooters, each section takes one header row plus its child
     * count. With no extra rows and sections of 2 and 3 items, position 2 falls in section 0 (2 <
     * 3), position 3 becomes 0 at section 1, and position 7 runs past the end and returns null.
     */
    public Adapter getAdapterOfItem(int index)
    {
        index = index - mNumHeadersFooters;
        for (int i = 0; i < getSectionCount(); i++)
        {
            if (index == 0) return getSection(i).adapter;
            int size = (getAdapter(i).getCount() + 1);
            if (index < size) return getAdapter(i);
            index -= size;
        }
        return null;
    }
    public static class ProductSection extends Section
    {
        /**
         * A null listener hides the add button and leaves the header unclickable.
         */
        public AddButtonListener listener;
        public String subCaption;
        public ProductSection(String caption, String subCaption, Adapter adapter, AddButtonListener listener)
        {
            super(caption, adapter);
            this.listener = listener;
            this.subCaption = subCaption;
        }
    }
}
