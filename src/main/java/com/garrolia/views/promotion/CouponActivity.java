/*
 * Shows coupon screens inside a dual-view activity. On creation, the coupon list fragment is put
 * in the details container only when isDualView is false. displayDetails replaces the details
 * container with the coupon info fragment, using slide animations and a back-stack entry so that
 * Back brings the list back.
 */
package com.garrolia.views.promotion;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.garrolia.R;
import com.garrolia.views.DualViewBaseActivity;

public class CouponActivity extends DualViewBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_coupons, true);
		if (!isDualView()) {
			displayList();
		}
	}
	
	private void displayDetails() {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		// Looking up the tag first means a second info fragment is not stacked when one is already
		// shown.
		CouponInfoFragment frag = (CouponInfoFragment) fm.findFragmentByTag("coupon_info");
		if (frag == null) {
			CouponInfoFragment newFragment = new CouponInfoFragment();
			ft.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_right, R.anim.slide_in_right, R.anim.slide_out_right);
			ft.replace(R.id.details, newFragment, "coupon_info");
			// The null back-stack name still records the transaction, so Back reverses this
			// replace and plays the pop animations.
			ft.addToBackStack(null);
			ft.commit();
		}
	}
	
	private void displayList() {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		// After recreation the fragment manager restores the list under this tag, so the check
		// keeps a duplicate from being added.
		CouponListFragment frag = (CouponListFragment) fm.findFragmentByTag("coupon_list");
		if (frag == null) {
			CouponListFragment newFragment = new CouponListFragment();
			ft.replace(R.id.details, newFragment, "coupon_list");
			ft.commit();
		}
	}
	
}
