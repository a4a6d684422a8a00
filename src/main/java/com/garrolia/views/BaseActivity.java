/*
 * Provides the shared shell for the app's screens: each subclass layout is wrapped in a base
 * layout with a left navigation drawer, a right cart drawer, an action-bar title and a progress
 * overlay. setContentView builds that shell and then calls the subclass's initializeViews.
 * Subclasses must call setContentView in onCreate, because onStart, onNewIntent and the drawer
 * methods use the views it binds. onStart attaches the cart and navigation fragments by tag and
 * refreshes the cart icon. updateCart lets only one GetCartRest request run at a time, using
 * mUpdateCartTask as the guard.
 */
package com.garrolia.views;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.brirara.rest.HttpHelper;
import com.brirara.rest.Rest;
import com.garrolia.R;
import com.garrolia.controllers.local.Cart;
import com.garrolia.controllers.local.Menu;
import com.garrolia.controllers.local.User;
import com.garrolia.controllers.web.RestListener;
import com.garrolia.controllers.web.cart.GetCartRest;
import com.garrolia.helpers.ImageHelper;
import com.garrolia.views.cart.ViewCartFragment;
import com.garrolia.views.navigation.NavigationFragment;
import com.garrolia.views.widgets.DrawerView;

public abstract class BaseActivity extends FragmentActivity implements DrawerView.DrawerListener {
	/**
	 * Request code for the store screen; onActivityResult sets mNewStore when a result with this
	 * code comes back RESULT_OK, and subclasses can read the flag.
	 */
	public static final int REQUEST_STORE = 234;
	
	/**
	 * Holds the most recently created activity; every onCreate overwrites it and its onDestroy
	 * clears it.
	 */
	protected static BaseActivity mInstance;
	/**
	 * The inflated activity_base shell; its window token is used to hide the soft keyboard when a
	 * drawer opens.
	 */
	protected ViewGroup mRoot;
	/**
	 * Cart and nav drawer containers, looked up in onStart; displayNav and displayCart keep only
	 * one of them visible.
	 */
	private View mCart;
	private View mNav;
	/**
	 * Bound in setContentView; closeDrawer, the toggles and onBackPressed dereference it, so they
	 * need the shell to exist.
	 */
	private DrawerView mDrawerView;
	private ViewGroup mStatusView;
	private TextView mStatusMessage;
	protected User mUser;
	private InputMethodManager mInputManager;	
	/**
	 * Non-null while a cart request is in flight and cleared in both listener callbacks, so
	 * updateCart calls made in between are dropped.
	 */
	private GetCartRest mUpdateCartTask;
	protected boolean mNewStore = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mUser = new User(this);
		
    	overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    	mInputManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
    	// The newest activity replaces any older reference here.
    	mInstance = this;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// A re-delivered intent shows the content rather than a drawer left open.
		closeDrawer();
		super.onNewIntent(intent);
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// Only fragments missing by tag are added, so repeated onStart calls do not stack
		// duplicates; refreshNavDrawer then reloads a nav fragment only if it is already found by
		// tag.
		setupDrawers();
		mCart = findViewById(R.id.cartDrawer);
		mNav = findViewById(R.id.navDrawer);
        setupCartIcon();
        refreshNavDrawer();
	}
	
	@Override
	public void onRestart() {
		super.onRestart();
		closeDrawer();
	}
	
    @Override
    protected void onPause() {
    	// A finishing activity slides out to the right, the reverse of the opening slide;
    	// otherwise the forward slide is used for the screen coming on top.
    	if (isFinishing()) {
    		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    	} else {
    		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    	}
    	
        super.onPause();
    }
    
	@Override
	public void onDestroy() {
        // displayNav and displayCart check this for null, so a late drawer callback after
        // destruction does not touch the input service.
        mInputManager = null;
        // Clears the static only if it still points here, so destroying an older activity does not
        // wipe a newer one's reference.
        if (mInstance == this)
        	mInstance = null;
		super.onDestroy();
	}
	
	@Override
	public void setContentView(int layoutResID) {
		// Routes a layout id through the View overload so it is wrapped in the shell like any
		// other view.
		this.setContentView(getLayoutInflater().inflate(layoutResID, null));
	}

	@Override
	public void setContentView(View view) {
		// A ListView scrolls by itself and goes in unwrapped; any other view is wrapped in a
		// ScrollView.
		if (view instanceof ListView) {
			setContentView(view, true);
		} else {
			setContentView(view, false);
		}
	}
	
	//this is here incase you want to use an xml layout
	public void setContentView(int layoutResID, boolean alreadyScrolls) {
		this.setContentView(getLayoutInflater().inflate(layoutResID, null), alreadyScrolls);
	}
	
	public void setContentView(View view, boolean alreadyScrolls) {	
		// A fresh shell is inflated on each call, and mDrawerView is rebound to it.
		mRoot = (ViewGroup)getLayoutInflater().inflate(R.layout.activity_base, null);
		mDrawerView = (DrawerView) mRoot.findViewById(R.id.drawer_view);
		// The shell must be attached first, because the activity's findViewById calls below search
		// the window content.
		super.setContentView(mRoot);
		if (alreadyScrolls) {
			view.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, 
					ViewGroup.LayoutParams.MATCH_PARENT));
			((ViewGroup)findViewById(R.id.content)).addView(view);
		} else {
			ScrollView scrollRoot = new ScrollView(this);
			scrollRoot.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, 
					ViewGroup.LayoutParams.MATCH_PARENT));
			scrollRoot.addView(view);
			((ViewGroup)findViewById(R.id.content))
				.addView(scrollRoot);
		}
		// Runs after the content is attached so the subclass's lookups find their views; the
		// status views and title are bound afterwards.
		initializeViews();
		mStatusView = (ViewGroup)findViewById(R.id.status);
		mStatusMessage = (TextView)findViewById(R.id.progress_status_message);
		mDrawerView.setListener(this);
		setActionTitle();
	}
	
	public void showProgress() {
		showProgress(R.string.progress_loading);
	}
	
	/**
	 * Needs setContentView to have bound mStatusView and mStatusMessage first.
	 */
	public void showProgress(int titleResourceId) {
		mStatusView.setVisibility(View.VISIBLE);
		mStatusMessage.setText(titleResourceId);
	}
	
	public void hideProgress() {
		mStatusView.setVisibility(View.GONE);
	}

    protected abstract void initializeViews();
    
    /**
     * The default title is the activity's own title, cast to String.
     */
    protected void setActionTitle() {
    	setActionTitle((String)getTitle());
    }
    
    protected String getActionTitle() {
    	return ((TextView)findViewById(R.id.action_bar_title)).getText().toString();
    }

	public void setActionTitle(String title) {
		((TextView)findViewById(R.id.action_bar_title)).setText(title);
	}
	
	/**
	 * Reads the item count from the local Cart. With items, the empty-cart drawable and the count
	 * are passed to ImageHelper.getCartBitmap and the result is shown; with zero items the plain
	 * drawable is used.
	 */
	public void setupCartIcon() {
        Cart cart = new Cart(this);
        int itemCount = cart.getCart().getItems().size();
        ImageButton btn = (ImageButton) this.findViewById(R.id.action_bar_cart);
        
        // Turning off the cart icon for external stores.
        Menu m = new Menu(this);
        // A current store with an external URL gets an invisible, unclickable cart button;
        // INVISIBLE keeps its space in the bar.
        if (m.getCurrentStore().getExternalUrl() != null) {
        	btn.setVisibility(View.INVISIBLE);
        	btn.setClickable(false);
        } else {
        	btn.setVisibility(View.VISIBLE);
        	btn.setClickable(true);
        }
        
        if (itemCount > 0) {
    		Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.cart_empty_default);
    		Bitmap b = ImageHelper.getCartBitmap(this, bmp, itemCount);
    		btn.setImageBitmap(b);
    	} else {
    		btn.setImageResource(R.drawable.cart_empty_default);
    	}
	}

    protected void toggleNav() {
    	mDrawerView.toggleLeftDrawer();
    }
    
    /**
     * Public View-taking handlers that only delegate to the drawer toggles.
     */
    public void OnCartClick(View v) {
    	toggleCart();
    }

    public void OnNavClick(View v) {
    	toggleNav();
    }
    
    public void onHideCart(View v) {
    	toggleCart();
    }

    public void toggleCart() {
    	mDrawerView.toggleRightDrawer();
    }
    
    @Override
    public void onBackPressed() {
    	// Back first closes an open drawer; only with no drawer open does it leave the screen.
    	if (mDrawerView.drawerIsOpen() == true) {
    		mDrawerView.closeDrawer();
    	} else {
    		super.onBackPressed();
    	}
    }
    
    public void refreshNavDrawer() {
    	FragmentManager fm = getSupportFragmentManager();
    	// The "nav" tag matches the one used when setupDrawers adds the fragment.
    	NavigationFragment frag = (NavigationFragment)fm.findFragmentByTag("nav");
    	if (frag != null) {
    		frag.reload();
    	}
    }

	@Override
	public void displayNav() {
		mNav.setVisibility(View.VISIBLE);
		mCart.setVisibility(View.GONE);
		if (mInputManager != null) {
			mInputManager.hideSoftInputFromWindow(mRoot.getWindowToken(), 0);
		}
	}
	
	@Override
	public void displayCart() {
		mNav.setVisibility(View.GONE);
		mCart.setVisibility(View.VISIBLE);
		if (mInputManager != null) {
			mInputManager.hideSoftInputFromWindow(mRoot.getWindowToken(), 0);
		}
	}

	/**
	 * Adds the cart and nav fragments in one transaction, only those not already found by their
	 * tags, such as ones restored after recreation.
	 */
	private void setupDrawers() {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
    	ViewCartFragment cart = (ViewCartFragment)fm.findFragmentByTag("cart");
    	if (cart == null) {
    		ViewCartFragment newCart = new ViewCartFragment();
    		ft.replace(R.id.cartDrawer, newCart, "cart");
    	}
    	NavigationFragment nav = (NavigationFragment)fm.findFragmentByTag("nav");
    	if (nav == null) {
    		NavigationFragment newNav = new NavigationFragment();
    		ft.replace(R.id.navDrawer, newNav, "nav");
    	}
    	ft.commit();
	}
	
	/**
	 * Counterpart to setupDrawers: removes whichever of the two tagged fragments exist, in one
	 * transaction.
	 */
	private void removeDrawers() {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
    	ViewCartFragment cart = (ViewCartFragment)fm.findFragmentByTag("cart");
    	if (cart != null) {
    		ft.remove(cart);
    	}
    	NavigationFragment nav = (NavigationFragment)fm.findFragmentByTag("nav");
    	if (nav != null) {
    		ft.remove(nav);
    	}
    	ft.commit();
	}

    public void closeDrawer() {
		mDrawerView.closeDrawer();
	}
	
	public void showDialog(DialogFragment dialog, String tag) {
		FragmentManager fm = getSupportFragmentManager();
		DialogFragment frag = (DialogFragment)fm.findFragmentByTag(tag);
		// If a dialog with this tag already exists, nothing is shown, so repeated calls do not
		// stack copies.
		if (frag == null) {
			try {
				dialog.show(fm, tag);
			} catch (Exception e) {
				// failures to show the dialog are ignored
			}
		}
	}
	
	public void hideDialog(String tag) {
		FragmentManager fm = getSupportFragmentManager();
		DialogFragment frag = (DialogFragment)fm.findFragmentByTag(tag);
		if (frag != null) {
			frag.dismiss();
		}
	}
	
	/**
	 * Fetches the cart for the current store's id. A call made while a request runs is dropped
	 * together with its openCart flag.
	 */
	public void updateCart(boolean openCart) {
		if (mUpdateCartTask == null) {
			Menu menu = new Menu(this);
			mUpdateCartTask = new GetCartRest(this, 
					new UpdateCartListener(openCart), 
					menu.getCurrentStore().getId());
			mUpdateCartTask.execute();
		}
	}

	/**
	 * Carries the caller's openCart choice into the response handling.
	 */
	private class UpdateCartListener implements RestListener {

		boolean mOpenCart;
		
		public UpdateCartListener(boolean openCart) {
			mOpenCart = openCart;
		}

		@Override
		public void onSuccess(HttpHelper.HttpObject response, Rest rest) {
        	// Refreshes the cart fragment if it is attached, then redraws the icon from the local
        	// cart.
        	ViewCartFragment frag = (ViewCartFragment)getSupportFragmentManager()
        			.findFragmentByTag("cart");
        	if (frag != null) frag.updateCart();
        	setupCartIcon();
        	if (mOpenCart) {
        		// Closes any open drawer first so the following toggle starts from a closed state.
        		closeDrawer();
        		toggleCart();
        	}
        	// Cleared only after the refresh so the next updateCart can start a request.
        	mUpdateCartTask = null;
		}

		@Override
		public void onFailure(HttpHelper.HttpObject response, Rest rest) {
        	mUpdateCartTask = null;
		}
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_STORE && resultCode == RESULT_OK) {
			mNewStore = true;
		}
	    // Checked for any request code or result, so any returning screen can ask for the cart to
	    // open.
	    if (data != null && data.hasExtra("open_cart")) {
	    	closeDrawer();
	    	toggleCart();
	    }
	    super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * May return null once the newest activity is destroyed, and may be a different activity than
	 * the caller.
	 */
	public static BaseActivity getInstance() {
		return mInstance;
	}
}
