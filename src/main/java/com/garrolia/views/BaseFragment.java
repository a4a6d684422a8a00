/*
 * Lets fragments use their activity's shared progress indicator and dialogs, and supplies the page
 * title that MerchantOrdersPager reads.
 */
package com.garrolia.views;

import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;

/**
 * Fragment whose progress and dialog calls hand on to the hosting BaseActivity.
 */
public abstract class BaseFragment extends Fragment {

	/**
	 * The host must be a BaseActivity. Any other host throws ClassCastException, and a detached
	 * fragment gets null from getActivity and throws NullPointerException.
	 */
	public void showProgress() {
		((BaseActivity) getActivity()).showProgress();
	}

	public void hideProgress() {
		((BaseActivity) getActivity()).hideProgress();
	}

	public void showDialog(DialogFragment dialog, String tag) {
		((BaseActivity) getActivity()).showDialog(dialog, tag);
	}

	public void hideDialog(String tag) {
		((BaseActivity) getActivity()).hideDialog(tag);
	}

	/**
	 * The page title shown by a pager; null when the fragment has none.
	 */
	public String getTitle() {
		return null;
	}
}
