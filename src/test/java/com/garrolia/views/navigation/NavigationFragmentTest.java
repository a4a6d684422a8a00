/*
 * Tests of the navigation drawer on HomeActivity and of DrawerView on its own. rows() renders
 * every adapter position and reads its text, and click() finds a row by that text and fires
 * performItemClick with the rendered view; both expect each row view to be a TextView. The first
 * test follows the rows through signing out, signing in as staff of store 1, switching to another
 * store and logging out, and checks which activity each tapped row starts. The second builds a
 * DrawerView from a bare context and uses settle() to let each animation finish.
 */
package com.garrolia.views.navigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.garrolia.AppTestCase;
import com.garrolia.R;
import com.garrolia.controllers.local.Credentials;
import com.garrolia.controllers.local.User;
import com.garrolia.views.BaseActivity;
import com.garrolia.views.HomeActivity;
import com.garrolia.views.location.LocatorActivity;
import com.garrolia.views.settings.MerchantSettingsActivity;
import com.garrolia.views.user.RegisterActivity;
import com.garrolia.views.widgets.DrawerView;

public class NavigationFragmentTest extends AppTestCase {

	public static List<String> rows(ListView nav) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < nav.getAdapter().getCount(); i++) {
			out.add(((TextView) nav.getAdapter().getView(i, null, nav)).getText().toString());
		}
		return out;
	}

	static void click(ListView nav, String row) {
		// The label must be present; indexOf gives -1 for a row that isn't shown.
		int i = rows(nav).indexOf(row);
		nav.performItemClick(nav.getAdapter().getView(i, null, nav), i, i);
	}

	@Test
	public void rowsFollowSignInAndStaffRoleAndOpenTheirScreens() throws Exception {
		selectStore(1);
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		ListView nav = (ListView) home.findViewById(R.id.navList);
		// When signed out, the list holds the store name, the fixed screens, Login and Register,
		// then the version row.
		assertEquals(Arrays.asList("Downtown", "Home", "Menu", "Store Locator", "Settings", "Login", "Register",
				"Version 1.0"), rows(nav));

		click(nav, "Register");
		Intent next = shadowOf(home).getNextStartedActivity();
		assertEquals(RegisterActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP, next.getFlags());
		click(nav, "Downtown");
		// The store row starts the locator for a result with REQUEST_STORE, unlike the plain
		// starts of the other rows.
		ShadowActivity.IntentForResult locator = shadowOf(home).getNextStartedActivityForResult();
		assertEquals(LocatorActivity.class.getName(), locator.intent.getComponent().getClassName());
		assertEquals(BaseActivity.REQUEST_STORE, locator.requestCode);

		signIn("manager@example.com", "manager1");
		// The test calls refreshNavDrawer after each change of sign-in or store before it reads
		// the rows again.
		home.refreshNavDrawer();
		assertEquals(Arrays.asList("Downtown", "Home", "Menu", "Store Locator", "Settings", "Mary Manager",
				"My Orders", "Profile", "Logout", "Store Orders", "Store Settings", "Version 1.0"), rows(nav));
		click(nav, "Store Settings");
		assertEquals(MerchantSettingsActivity.class.getName(),
				shadowOf(home).getNextStartedActivity().getComponent().getClassName());

		// Staff of store 1 only.
		selectStore(2);
		home.refreshNavDrawer();
		assertFalse(rows(nav).contains("Store Orders"));

		// Logout clears the credentials and the stored user, whose id then reads 0. The rows go
		// back to the signed-out set, headed by the store now selected.
		click(nav, "Logout");
		assertFalse(new Credentials(mContext).isLoggedIn());
		assertEquals(0, new User(mContext).getUser().getId());
		assertEquals(Arrays.asList("Westside", "Home", "Menu", "Store Locator", "Settings", "Login", "Register",
				"Version 1.0"), rows(nav));
	}

	private static void settle(DrawerView drawer) {
		// Idling the looper for a second runs the animation's posted frames; computeScroll then
		// applies the current scroll before drawerIsOpen is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		drawer.computeScroll();
	}

	@Test
	public void aDrawerMadeOutsideAnActivityOpensAndATapBesideItClosesIt() {
		DrawerView drawer = new DrawerView(mContext);
		drawer.addView(new View(mContext));
		drawer.toggleLeftDrawer();
		settle(drawer);
		assertTrue(drawer.drawerIsOpen());

		// The drawer is 275 dp wide; the tap lands on the content beside it.
		drawer.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 300, 100, 0));
		// A down and an up at the same point form a tap, not a drag.
		drawer.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 300, 100, 0));
		settle(drawer);
		assertFalse(drawer.drawerIsOpen());
	}
}
