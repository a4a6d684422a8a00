/*
 * Lists three fixed tip choices, 15, 20 and 25 percent of a total, as checkable rows showing
 * currency, amount and percent, and tracks one selected row. Callers use setSelected and then
 * notifyDataSetChanged so getView redraws the check mark.
 */
package com.garrolia.views.dialog;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import com.garrolia.R;
import com.garrolia.helpers.MoneyHelper;

public class TipAdapter extends BaseAdapter {

    private Tip[] mTips = new Tip[3];

    private String mCurrency;
    private double mTotal;
    private int mSelectedPosition;
    private LayoutInflater mInflater;

    public TipAdapter(LayoutInflater inflater, double total, String currency) {
        mInflater = inflater;
        mCurrency = currency;
        mTotal = total;
        // -1 means nothing is selected; getSelectedTip returns null in that state.
        mSelectedPosition = -1;

        mTips[0] = new Tip(0.15);
        mTips[1] = new Tip(0.20);
        mTips[2] = new Tip(0.25);
    }

    @Override
    public int getCount() {
        return 3;
    }

    @Override
    public Tip getItem(int position) {
        return mTips[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Tip t = getItem(position);

        if (t != null) {
            // A new row is inflated on every call, and only the row whose position equals
            // mSelectedPosition is checked.
            convertView = mInflater.inflate(R.layout.row_option_selectable, null);
            ((CheckedTextView) convertView.findViewById(R.id.name)).setText(mCurrency + t.getPrice(mTotal) + " - " + t.getPercent());

            ((CheckedTextView) convertView.findViewById(R.id.name)).setChecked((position == mSelectedPosition));
        }

        return convertView;
    }

    public void setSelected(int position) {
        mSelectedPosition = position;
    }

    public Tip getSelectedTip() {
        return mSelectedPosition == -1 ? null : getItem(mSelectedPosition);
    }

    public static class Tip {
        public double price;
        public double percent;

        public Tip(double percent) {
            this.percent = percent;
        }

        public String getPrice(double total) {
            // The amount is percent times total, formatted by MoneyHelper with the pattern "0.00",
            // e.g. 0.20 of 40.0 passes 8.0 to be formatted.
            return MoneyHelper.getFormattedMoney(percent * total, "0.00");
        }

        public String getPercent() {
            // The cast truncates toward zero, e.g. 0.25 becomes "%25".
            return "%" + (int) (percent * 100);
        }
    }
}
