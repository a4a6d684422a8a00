/*
 * Sectioned list for the checkout screen; each section has a caption, an adapter and an optional
 * header click listener. Sections unlock in order. notifyDataSetChanged makes each
 * BaseCheckoutAdapter visible only if the BaseCheckoutAdapter before it is complete, and
 * getHeaderView styles and enables headers by the same rule. Section order is the order of the
 * addSection calls.
 */
package com.garrolia.views.checkout;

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

public class SectionedCheckoutAdapter extends SectionedAdapter {

    protected Context mContext;
    private LayoutInflater mInflater;
    /**
     * An index into this list is the section index used by getHeaderView and the superclass.
     */
    protected ArrayList<CheckoutSection> mSections;

    public SectionedCheckoutAdapter(Context context) {
        mContext = context;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        mSections = new ArrayList<CheckoutSection>();
    }

    public static class CheckoutSection extends Section {
        /**
         * May be null, in which case the header's add button is hidden and tapping the header does
         * nothing.
         */
        View.OnClickListener listener;

        public CheckoutSection(String caption, Adapter adapter, View.OnClickListener listener) {
            super(caption, adapter);
            this.listener = listener;
        }
    }

    @Override
    protected View getHeaderView(int sectioIndex, View view, ViewGroup parent) {
        View layout = mInflater.inflate(R.layout.row_checkout_header, null);
        TextView text = (TextView) layout.findViewById(R.id.title);
        ImageButton button = (ImageButton) layout.findViewById(R.id.add);
        text.setText(getSection(sectioIndex).caption);

        button.setOnClickListener(getSection(sectioIndex).listener);
        if (getSection(sectioIndex).listener == null)
            button.setVisibility(View.GONE);

        // Set before the state checks so that a locked section can clear it again below.
        layout.setOnClickListener(getSection(sectioIndex).listener);

        if (sectioIndex == 0) {
            button.setVisibility(View.VISIBLE);
            layout.setBackgroundResource(R.color.group_background_color);
            text.setTextColor(mContext.getResources().getColor(R.color.group_primary_text_color));
        } else if (!(getSection(sectioIndex - 1).adapter instanceof BaseCheckoutAdapter)
                || ((BaseCheckoutAdapter) getSection(sectioIndex - 1).adapter).isComplete()) {
            button.setVisibility(View.VISIBLE);
            if (getSectionCount() > sectioIndex + 1 && getSection(sectioIndex).adapter instanceof BaseCheckoutAdapter
                    && !((BaseCheckoutAdapter) getSection(sectioIndex).adapter).isComplete()) {
                layout.setBackgroundResource(R.color.header_background_color);
                text.setTextColor(mContext.getResources().getColor(R.color.text_header_primary_selector));
                button.setBackgroundResource(R.drawable.image_button_selector_header);
            }
        } else {
            button.setVisibility(View.GONE);
            text.setTextColor(mContext.getResources().getColor(R.color.group_primary_text_color));
            layout.setOnClickListener(null);
        }
        // This final check overrides the VISIBLE set in the branches above, so a header without a
        // listener never shows the button.
        if (getSection(sectioIndex).listener == null)
            button.setVisibility(View.GONE);

        return (layout);
    }

    @Override
    protected CheckoutSection getSection(int position) {
        return mSections.get(position);
    }

    @Override
    protected int getSectionCount() {
        return mSections.size();
    }

    @Override
    protected Adapter getAdapter(int position) {
        return mSections.get(position).adapter;
    }

    public void addSection(String caption, Adapter adapter,
                           View.OnClickListener listener) {
        mSections.add(new CheckoutSection(caption, adapter, listener));
    }

    @Override
    public void notifyDataSetChanged() {
        // Starts true so the first checkout section is always made visible.
        boolean previousSectionComplete = true;

        for (int sectionIndex = 0; sectionIndex < getSectionCount(); sectionIndex++) {
            Adapter sectionAdapter = getSection(sectionIndex).adapter;
            // Sections whose adapter is not a BaseCheckoutAdapter are skipped and do not reset the
            // chain. The next checkout section follows the last checkout section before them.
            if (sectionAdapter instanceof BaseCheckoutAdapter) {
                ((BaseCheckoutAdapter) sectionAdapter).setVisibility(previousSectionComplete);
                previousSectionComplete = ((BaseCheckoutAdapter) sectionAdapter).isComplete();

                ((BaseCheckoutAdapter) sectionAdapter).notifyDataSetChanged();
            }
        }
        // The superclass refresh runs last, after every section's visibility and data have been
        // updated.
        super.notifyDataSetChanged();
    }
}
