/*
 * Robolectric tests of the menu screen. On start it launches the locator; a store result fills the
 * category list, and taps walk from category to subcategory to a product. A store with an external
 * menu URL gets a WebView instead of the list. Loading is asynchronous, so the list() helper idles
 * the main looper and then polls until the category list fragment's list holds the expected number
 * of rows. Images are checked by calling GetImageRest directly and waiting for either listener
 * callback. The tests expect each image to be cached in the app's files directory, named by the
 * URL's hashCode plus ".png".
 */
package com.garrolia.views.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import com.brirara.rest.HttpHelper;
import com.brirara.rest.Rest;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.garrolia.AppTestCase;
import com.garrolia.R;
import com.garrolia.controllers.local.Menu;
import com.garrolia.controllers.web.GetImageRest;
import com.garrolia.controllers.web.RestListener;
import com.garrolia.models.AssetModel;
import com.garrolia.models.StoreModel;
import com.garrolia.models.menu.CatalogModel;
import com.garrolia.views.BaseActivity;
import com.garrolia.views.location.LocatorActivity;
import com.garrolia.views.product.ProductFragment;

import stubserver.StubServer;

public class MenuActivityTest extends AppTestCase {

	/** The list the menu shows now, once it holds count rows. */
	private static ListView list(final MenuActivity m, final int count) throws Exception {
		// Idling first runs queued main-thread work such as fragment transactions. The list is
		// looked up again on every poll, so a list replaced after a tap is picked up; the one-slot
		// array carries it out of the lambda.
		shadowOf(Looper.getMainLooper()).idle();
		final ListView[] list = new ListView[1];
		waitFor(() -> {
			list[0] = ((CategoryListFragment) m.getSupportFragmentManager().findFragmentById(R.id.list)).mList;
			return list[0] != null && list[0].getAdapter().getCount() == count;
		});
		return list[0];
	}

	/** The image at url, as GetImageRest hands it to its listener. */
	private static HttpHelper.HttpObject image(Context context, String url) throws Exception {
		final HttpHelper.HttpObject[] got = new HttpHelper.HttpObject[1];
		// Both callbacks store the response, so a failure also ends the wait, and the caller
		// decides by responseCode.
		new GetImageRest(context, url, new RestListener() {
			public void onSuccess(HttpHelper.HttpObject response, Rest rest) { got[0] = response; }
			public void onFailure(HttpHelper.HttpObject response, Rest rest) { got[0] = response; }
		}).execute();
		waitFor(() -> got[0] != null);
		return got[0];
	}

	private static String name(ListView list, int position) {
		Object item = list.getAdapter().getItem(position);
		// Rows mix categories and products, so the item's type picks which getName to call; any
		// other item type would fail the cast.
		return item instanceof CatalogModel.CategoryModel ? ((CatalogModel.CategoryModel) item).getName()
				: ((CatalogModel.BaseProductModel) item).getName();
	}

	@Test
	public void browsesFromTheLocatorToAProductAndKeepsImages() throws Exception {
		// setup() runs the lifecycle through resume, and the activity has already started the
		// locator; that intent is kept so its result can be delivered later.
		ActivityController<MenuActivity> c = Robolectric.buildActivity(MenuActivity.class).setup();
		MenuActivity m = c.get();
		Intent locator = shadowOf(m).getNextStartedActivity();
		assertEquals(LocatorActivity.class.getName(), locator.getComponent().getClassName());

		// The locator chooses a store and returns.
		selectStore(1);
		// The store is saved before the result arrives. Pausing and stopping, then delivering
		// RESULT_OK and restarting, mirrors a real return from the locator.
		c.pause().stop();
		shadowOf(m).receiveResult(locator, Activity.RESULT_OK, null);
		c.restart().start().resume();
		ListView list = list(m, 3);
		assertEquals("Pizza", name(list, 0));
		assertEquals("Drinks", name(list, 2));
		assertEquals("Downtown", text(m, R.id.action_bar_title));

		// The expected file is named by the first small asset URL of category 0: its hashCode plus
		// ".png".
		final File image = new File(mContext.getFilesDir(), AssetModel.getSmallAssets(
				((CatalogModel.CategoryModel) list.getAdapter().getItem(0)).getAssets())[0].getUrl().hashCode() + ".png");
		waitFor(image::exists);

		// Each tap replaces the list, so list() is called again with the new row count; the action
		// bar title follows the tapped category.
		list.performItemClick(null, 0, 0);
		list = list(m, 2);
		assertEquals("Classic Pizzas", name(list, 0));
		assertEquals("Pizza", text(m, R.id.action_bar_title));
		list.performItemClick(null, 0, 0);
		list = list(m, 2);
		assertEquals("Pepperoni", name(list, 1));
		list.performItemClick(null, 1, 0);
		// The product fragment is added by a queued transaction, so the looper must idle before it
		// can be found by its "product_info" tag.
		shadowOf(Looper.getMainLooper()).idle();
		ProductFragment product = (ProductFragment) m.getSupportFragmentManager().findFragmentByTag("product_info");
		assertEquals("Pepperoni", text(product.getView(), R.id.product_name));

		// A downloaded image comes from the app's files the next time, without the server.
		String url = AssetModel.getSmallAssets(((CatalogModel.BaseProductModel) list.getAdapter().getItem(1)).getAssets())[0].getUrl();
		waitFor(() -> new File(mContext.getFilesDir(), url.hashCode() + ".png").exists());
		// With the server stopped, a 304 whose body is a Bitmap shows the image was read from the
		// file saved above.
		StubServer.stop();
		HttpHelper.HttpObject got = image(m, url);
		assertEquals(304, got.responseCode);
		assertTrue(got.body instanceof Bitmap);
	}

	@Test
	public void anEmptyCachedImageIsDownloadedAgain() throws Exception {
		String url = mContext.getString(R.string.url_v1_base) + "/images/c1-64.png";
		File cached = new File(mContext.getFilesDir(), url.hashCode() + ".png");
		// createNewFile returning true proves no cached file existed. The zero-length file must
		// not count as a cached image, so a real download answers 200.
		assertTrue(cached.createNewFile()); // as an interrupted save leaves it
		HttpHelper.HttpObject got = image(mContext, url);
		assertEquals(200, got.responseCode);
		assertTrue(got.body instanceof Bitmap);
	}

	@Test
	public void anExternalMenuShowsInAWebView() throws Exception {
		// The stored store is turned into a Gson JsonObject so an external_menu_url can be added
		// before it is saved back as the current store.
		JsonObject store = JsonParser.parseString(selectStore(2).toString()).getAsJsonObject();
		store.addProperty("external_menu_url", "http://127.0.0.1/menu.html");
		new Menu(mContext).setCurrentStore(StoreModel.fromString(store.toString(), StoreModel.class));
		ActivityController<MenuActivity> c = Robolectric.buildActivity(MenuActivity.class).setup();
		MenuActivity m = c.get();
		// With an external menu, the R.id.list container's first child is a WebView rather than
		// the category list.
		WebView web = (WebView) ((ViewGroup) m.findViewById(R.id.list)).getChildAt(0);
		assertNotNull(web);
		assertEquals("http://127.0.0.1/menu.html", shadowOf(web).getLastLoadedUrl());
		assertEquals(mContext.getString(R.string.title_activity_external_menu), text(m, R.id.action_bar_title));

		// Another store with an external menu, chosen through the locator, shows its own page.
		store.addProperty("external_menu_url", "http://127.0.0.1/other.html");
		// The edited store is saved between starting the locator and delivering its result. The
		// resumed activity must reload the store to show the new page rather than the old one.
		m.startActivityForResult(new Intent(m, LocatorActivity.class), BaseActivity.REQUEST_STORE);
		new Menu(mContext).setCurrentStore(StoreModel.fromString(store.toString(), StoreModel.class));
		c.pause().stop();
		shadowOf(m).receiveResult(shadowOf(m).getNextStartedActivity(), Activity.RESULT_OK, null);
		c.restart().start().resume();
		web = (WebView) ((ViewGroup) m.findViewById(R.id.list)).getChildAt(0);
		assertEquals("http://127.0.0.1/other.html", shadowOf(web).getLastLoadedUrl());
	}
}
