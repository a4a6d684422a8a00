/*
 * Maps pager positions to the two store-order fragments. Any position other than 0 yields the
 * closed-orders page.
 */
package com.garrolia.views.merchant;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.garrolia.views.BaseFragment;

/**
 * The two pages of StoreOrdersActivity: open orders, then closed orders. Each page is the
 * fragment's registered instance, titled by its getTitle for the pager title strip.
 */
public class MerchantOrdersPager extends FragmentPagerAdapter {

	public MerchantOrdersPager(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int position) {
		if (position == 0) {
			return CurrentStoreOrdersFragment.getInstance();
		}
		return ClosedStoreOrdersFragment.getInstance();
	}

	@Override
	public int getCount() {
		return 2;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		// The title comes from getItem, so it belongs to the same instance the page shows. A
		// fragment that does not override getTitle gives a null title.
		return ((BaseFragment) getItem(position)).getTitle();
	}
}
