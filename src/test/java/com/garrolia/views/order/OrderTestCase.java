/*
 * Gives order-flow tests helpers that drive the app's REST request classes against the test
 * server, then tap rows and buttons in the dialogs that appear. Every request gets a fresh Done
 * listener, and await blocks until that listener has an answer, so the requests run strictly one
 * after another. placeOrder chains the cart, order creation, shipping address, payment and placing
 * in this way. Each step after creation reads back the order the previous step stored, through one
 * Order helper. The view helpers find dialogs by fragment tag and expect each dialog's list to be
 * the first child of its content view.
 */
package com.garrolia.views.order;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.brirara.rest.HttpHelper;
import com.brirara.rest.Rest;
import com.google.android.gcm.GCMRegistrar;
import com.garrolia.AppTestCase;
import com.garrolia.R;
import com.garrolia.controllers.local.Order;
import com.garrolia.controllers.local.User;
import com.garrolia.controllers.web.RestListener;
import com.garrolia.controllers.web.cart.AddToCartRest;
import com.garrolia.controllers.web.order.CreateOrderRest;
import com.garrolia.controllers.web.order.PlaceOrderRest;
import com.garrolia.controllers.web.order.SetPaymentRest;
import com.garrolia.controllers.web.order.SetShippingAddressRest;
import com.garrolia.models.AddressModel;
import com.garrolia.models.UserModel;
import com.garrolia.models.cart.LineItemModel;
import com.garrolia.models.order.OrderModel;
import com.garrolia.models.order.SimpleOrderModel;

/** Orders made through the app's own REST classes, and taps on the rows of lists and dialogs. */
public abstract class OrderTestCase extends AppTestCase {

	/**
	 * Holds the outcome of one request: null until a callback fires, then true on success or false
	 * on failure. It is volatile so the polling loop in await sees a value written on another
	 * thread.
	 */
	public static class Done implements RestListener {
		public volatile Boolean ok;
		public void onSuccess(HttpHelper.HttpObject response, Rest rest) { ok = true; }
		public void onFailure(HttpHelper.HttpObject response, Rest rest) { ok = false; }
	}

	/**
	 * Waits for either callback, then fails the test if onFailure fired. A Done must not be
	 * reused: once ok is set, a second wait returns at once with the old result.
	 */
	protected static void await(Done done) throws Exception {
		waitFor(() -> done.ok != null);
		assertTrue(done.ok);
	}

	/** Signs the customer in and waits for the saved card (loaded after the user) as well. */
	protected UserModel signInCustomer() throws Exception {
		User user = new User(mContext);
		signIn("customer@example.com", "customer1");
		// The stored user is read again on every check, so the wait ends only when at least one
		// card has arrived. A customer with no cards would keep it waiting.
		waitFor(() -> user.getUser().getCreditCards().length > 0);
		return user.getUser();
	}

	/** Puts quantity waters ($1.25 each) into this device's cart at store 1. */
	protected void fillCart(int quantity) throws Exception {
		// A registration id is obtained only when none is stored yet, so repeated fills in one
		// test register once.
		if (GCMRegistrar.getRegistrationId(mContext).isEmpty())
			GCMRegistrar.register(mContext, mContext.getString(R.string.gcm_sender_id));
		LineItemModel item = new LineItemModel();
		// Product 106 at 1.25 each, so placeOrder's fillCart(2) puts 2.50 of water in the cart.
		item.setProductId(106);
		item.setQuantity(quantity);
		Done done = new Done();
		new AddToCartRest(mContext, done, item, 1).execute();
		await(done);
	}

	/** A placed order of store 1 shipped to address, paid with payment. */
	protected OrderModel placeOrder(AddressModel address, SimpleOrderModel.PaymentModel payment) throws Exception {
		fillCart(2);
		// Created before any request and read after each one, so every later request sends the
		// order stored by the step before it.
		Order order = new Order(mContext);
		Done done = new Done();
		new CreateOrderRest(mContext, done, 1).execute();
		await(done);
		// Each step gets a new Done. Reusing the previous one would let await return immediately
		// with the earlier step's true.
		new SetShippingAddressRest(mContext, done = new Done(), order.getOrder(), address).execute();
		await(done);
		new SetPaymentRest(mContext, done = new Done(), order.getOrder(), payment).execute();
		await(done);
		new PlaceOrderRest(mContext, done = new Done(), order.getOrder()).execute();
		await(done);
		return order.getOrder();
	}

	/** Waits until the activity's progress overlay is gone, i.e. its requests have finished. */
	protected static void waitIdle(Activity activity) throws Exception {
		waitFor(() -> activity.findViewById(R.id.status).getVisibility() == View.GONE);
	}

	protected static DialogFragment shown(FragmentActivity activity, String tag) throws Exception {
		// Both checks are needed: a fragment that is added but not yet shown has no Dialog, and
		// the getDialog calls that follow would then hit null.
		waitFor(() -> dialog(activity, tag) != null && dialog(activity, tag).getDialog() != null);
		return dialog(activity, tag);
	}

	/** The list a SimpleCustomDialogFragment shows. */
	protected static ListView list(DialogFragment dialog) {
		// The cast holds only while the dialog's content view has the list as its first child.
		return (ListView) ((ViewGroup) dialog.getDialog().findViewById(R.id.content)).getChildAt(0);
	}

	protected static void tap(ListView list, int position) {
		// Builds the row through the adapter instead of finding it on screen, so rows that are not
		// laid out can still be tapped. The position is also passed as the row id.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	protected static void press(DialogFragment dialog, String button) {
		// Looks the button up by its tag inside buttonHolder, such as the "POSITIVE_BUTTON" tag
		// the other tests use.
		dialog.getDialog().findViewById(R.id.buttonHolder).findViewWithTag(button).performClick();
	}
}
