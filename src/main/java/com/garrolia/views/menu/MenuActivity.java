/*
 * Hosts the store menu, either as a drill-down of category and product fragments or, when the
 * current store has an external URL, as a web page shown in the same list container. A store id of
 * 0 means no store is chosen: onStart sends the user to LocatorActivity, and onRestart closes this
 * screen if they come back still without one. onResume rebuilds the root list when the inherited
 * mNewStore flag is set, then swaps the web view in or out. Category taps push fragments on the
 * back stack, and displayRootCategories pops them all before placing a fresh root list.
 */
package com.garrolia.views.menu;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.garrolia.R;
import com.garrolia.controllers.local.Menu;
import com.garrolia.helpers.Logger;
import com.garrolia.models.menu.CatalogModel;
import com.garrolia.views.DualViewBaseActivity;
import com.garrolia.views.location.LocatorActivity;
import com.garrolia.views.product.PriceCheck;
import com.garrolia.views.product.ProductFragment;

public class MenuActivity extends DualViewBaseActivity implements PriceCheck {
    /**
     * Non-null exactly while the external menu is attached to R.id.list; onBackPressed and
     * removeWebView both test it.
     */
    protected WebView mWebView;
    protected Menu    mMenu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Source of the current store; every store check below reads through it.
        mMenu = new Menu(this);

        setContentView(R.layout.activity_menu, true);

        if (isDualView()) {

        }

        // After recreation the fragment manager restores pushed fragments, so the root list is
        // only built when the back stack is empty; building it anyway would pop the restored
        // entries and lose the user's place.
        if (!hasFragmentBackStack()) {
            displayRootCategories();
        }

    }

    private boolean hasFragmentBackStack() {
        FragmentManager fm = getSupportFragmentManager();
        return (fm.getBackStackEntryCount() > 0);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        Logger.debug("MenuActivity", "Save: " + getActionTitle());
        // The title follows the shown category or the external menu, so it is kept across
        // recreation and put back in onRestoreInstanceState.
        outState.putString("title", getActionTitle());
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        Logger.debug("MenuActivity", "Restore: " + savedInstanceState.getString("title"));
        setActionTitle(savedInstanceState.getString("title"));
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onRestart() {
        super.onRestart();
        // Coming back with the id still 0, as after leaving the locator without a choice, closes
        // the menu rather than reopening the locator.
        if (mMenu.getCurrentStore().getId() == 0) {
            finish();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        updateCart(false);

        // onStart runs after onRestart, so isFinishing keeps the locator from being started by an
        // activity onRestart has just finished.
        if (mMenu.getCurrentStore().getId() == 0 && !isFinishing()) {
            Intent intent = new Intent(this, LocatorActivity.class);
            // CLEAR_TOP with SINGLE_TOP reuses an existing locator instance instead of stacking
            // another one.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivityForResult(intent, REQUEST_STORE);
        }
    }

    private void setWebView() {
        // Creating the view only once keeps its page and history across repeated onResume calls.
        if (mWebView == null) {
            mWebView = new WebView(this);
            ((ViewGroup) findViewById(R.id.list)).addView(mWebView);

            mWebView.loadUrl(mMenu.getCurrentStore().getExternalUrl());
            mWebView.setWebViewClient(new MenuWebViewClient());

            WebSettings webSettings = mWebView.getSettings();
            webSettings.setJavaScriptEnabled(true);
            webSettings.setBuiltInZoomControls(true);
            webSettings.setSupportZoom(true);

            setActionTitle(getString(R.string.title_activity_external_menu));
        }
    }

    private void removeWebView() {
        // Does nothing when no web view is attached, so onResume can call it on every pass.
        if (mWebView != null) {
            ((ViewGroup) findViewById(R.id.list)).removeView(mWebView);
            mWebView = null;

            setActionTitle(getString(R.string.title_activity_menu));
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Each new intent restarts navigation from the root list of the current store.
        displayRootCategories();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set up a fresh category list on new store.

        if (mNewStore) {
            // The new store's external menu, if any, needs a web view of its own.
            removeWebView();
            displayRootCategories();
            mNewStore = false;
        }

        // If we have an external url, display that.
        if (mMenu.getCurrentStore().getExternalUrl() != null) {
            setWebView();
        } // Otherwise make sure the web view is removed.
        else {
            removeWebView();
        }
    }

    /**
     * Shows the given product, in the details pane on dual view or
     * with a slide animation on the back stack otherwise.
     */
    public void showProduct(CatalogModel.BaseProductModel item) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ProductFragment fragment = (ProductFragment)fm.findFragmentByTag("product_info");

        // Start the transaction and build the fragment.
        ProductFragment frag = new ProductFragment();
        frag.setProduct(item);

        // In dual view the product goes to the details pane without a back stack entry, so Back
        // does not undo it; on a single pane it replaces the list and Back returns to it.
        if (isDualView()) {
            ft.replace(R.id.details, frag, "product_info");
        }
        else {
            ft.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right);
            ft.replace(R.id.list, frag, "product_info");
            ft.addToBackStack(null);
        }

        ft.commit();
    }

    @Override
    public void doPriceCheck() {
        // Delegates to the product fragment shown under the "product_info" tag; with none shown
        // the call does nothing.
        ProductFragment frag = (ProductFragment)getSupportFragmentManager().findFragmentByTag("product_info");
        if (frag != null) {
            frag.doPriceCheck();
        }
    }

    private void displayRootCategories() {
        // Clearing the back stack first makes the new list the only entry, so Back from it leaves
        // the activity.
        returnToStart();

        // No list is built with no store chosen (id 0) or when the external web menu is used
        // instead.
        if (mMenu.getCurrentStore().getId() != 0 && mMenu.getCurrentStore().getExternalUrl() == null) {
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();

            // Start the transaction and build the fragment.
            CategoryListFragment frag = new CategoryListFragment();
            // The root list has no category and takes the store name as its title.
            frag.setCategory(null);
            frag.setTitle(mMenu.getCurrentStore().getName());
            // Zero enter and exit animations let the root list appear without sliding; only the
            // pop animations are set.
            ft.setCustomAnimations(0, 0, R.anim.slide_in_left, R.anim.slide_out_right);
            ft.replace(R.id.list, frag, "root_categories");
            ft.commit();
        }
    }

    /**
     * Shows the given category, with a slide animation on the back stack.
     */
    public void showCategory(CatalogModel.CategoryModel category) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        // Start the transaction and build the fragment.
        CategoryListFragment frag = new CategoryListFragment();
        frag.setCategory(category);
        // category must be non-null since its name becomes the title.
        frag.setTitle(category.getName());
        ft.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right);
        // Untagged, unlike the root list, and added to the back stack so Back pops one level per
        // category.
        ft.replace(R.id.list, frag);
        ft.addToBackStack(null);
        ft.commit();
    }

    /**
     * Pops the whole fragment back stack to return to the start.
     */
    private void returnToStart() {
        try {
            FragmentManager fm = getSupportFragmentManager();
            // A null name with POP_BACK_STACK_INCLUSIVE pops every entry; any exception from the
            // pop is ignored so callers carry on.
            fm.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

        }
        catch (Exception ex) {
        }
    }

    public void onItemAdded() {
        // Return back to the beginning after ordering an item.
        displayRootCategories();
        // The cart is refreshed after the menu has returned to its root.
        updateCart(true);
    }

    @Override
    public void onBackPressed() {
        // Back first walks the web page history and only leaves the page when there is none.
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
        }
        else {
            super.onBackPressed();
        }
    }

    private static class MenuWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loading the link in the same view and returning true keeps navigation inside the
            // menu rather than handing the URL to another app.
            view.loadUrl(url);
            return true;
        }
    }

}
