/*
 * Inflates fragment_view_coupon and fills nothing in, so only the layout's own content shows.
 */
package com.garrolia.views.promotion;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garrolia.R;

/**
 * One coupon's details. The app has no coupon source, so nothing is filled in.
 */
public class CouponInfoFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		return inflater.inflate(R.layout.fragment_view_coupon, container, false);
	}
}
