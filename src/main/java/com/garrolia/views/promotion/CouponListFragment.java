/*
 * Inflates fragment_coupon_list and fills nothing in, so only the layout's own content shows.
 */
package com.garrolia.views.promotion;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garrolia.R;

/**
 * The coupon list. The app has no coupon source, so it stays empty.
 */
public class CouponListFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		return inflater.inflate(R.layout.fragment_coupon_list, container, false);
	}
}
