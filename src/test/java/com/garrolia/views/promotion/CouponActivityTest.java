/*
 * Checks that CouponActivity, with store 1 selected, adds a CouponListFragment under the tag
 * "coupon_list" inside its details container.
 */
package com.garrolia.views.promotion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.Robolectric;

import android.support.v4.app.Fragment;
import android.view.View;

import com.garrolia.AppTestCase;
import com.garrolia.R;

public class CouponActivityTest extends AppTestCase {

	@Test
	public void opensWithItsListFragment() throws Exception {
		selectStore(1);
		CouponActivity activity = Robolectric.buildActivity(CouponActivity.class).setup().get();
		Fragment list = activity.getSupportFragmentManager().findFragmentByTag("coupon_list");
		assertTrue(list instanceof CouponListFragment);
		// The fragment view's parent is the container the fragment was added to, so this pins that
		// container's id.
		assertEquals(R.id.details, ((View) list.getView().getParent()).getId());
	}
}
