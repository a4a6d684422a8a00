package com.garrolia.views.checkout;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * Base for a checkout section that always occupies exactly one list row. When hidden, the row is a
 * blank placeholder view.
 */
public abstract class BaseCheckoutAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private Context mContext;
    /**
     * Hidden by default, so a subclass renders nothing until setVisibility(true) is called.
     */
    private boolean mIsVisible = false;

    public BaseCheckoutAdapter(Context context) {
        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mContext = context;
    }

    /**
     * Sets the visibility of the content represented by the adapter.
     * @param isVisible true if visible, false otherwise.
     */
    public void setVisibility(boolean isVisible) {
        mIsVisible = isVisible;
    }

    /**
     * Gets the visibility of the content represented by the adapter.
     * @return true if visible, false otherwise.
     */
    protected boolean getVisibility() {
        return mIsVisible;
    }

    /**
     * Determines if the data represented by the adapter is complete.
     * @return true if complete, false otherwise.
     */
    public abstract boolean isComplete();

    @Override
    public int getCount() {
        // One row per section. A list using this count only ever asks for position 0.
        return 1;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A hidden section returns a fresh empty View. A later convertView handed to the subclass
        // may therefore be this plain View, not its own layout.
        return (getVisibility() ? getView(convertView, parent) : new View(mContext));
    }

    /**
     * Gets the view of the content represented by the adapter.
     * @param convertView The item's frame.
     * @param parent The parent view group.
     * @return The view.
     */
    public abstract View getView(View convertView, ViewGroup parent);

    protected Context getContext() {
        return mContext;
    }

    protected LayoutInflater getInflater() {
        return  mInflater;
    }
}
