/*
 * Adds a two-pane mode to the base screen: initializeViews looks up list and details views in the
 * subclass layout, and the screen counts as dual-view only when both are found.
 */
package com.garrolia.views;

import android.os.Bundle;
import android.view.View;

import com.garrolia.R;

public abstract class DualViewBaseActivity extends BaseActivity {
	
	protected View mList;
	protected View mDetails;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	protected boolean isDualView() {
		return mList != null && mDetails != null;
	}
	
	protected View getDetailsView() {
		return mDetails;
	}
	
	protected View getListView() {
		return mList;
	}
	
	@Override
	protected void initializeViews() {
		mList = findViewById(R.id.list);
		mDetails = findViewById(R.id.details);
	}

}
