/*
 * Inflates a preference XML resource into a PreferenceScreen and binds it to the list in
 * preference_list_content. onInflate reads the resource id from the layout's attributes, so the id
 * is set only when the fragment is declared in XML. onCreateView builds a PreferenceManager for
 * the activity, inflates the screen with it, and reports the result to the activity through
 * OnPreferenceAttachedListener.
 */
package com.garrolia.views.settings;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.garrolia.R;

import java.lang.reflect.Constructor;

/**
 * Shows an android.preference XML screen in a list, for activities without PreferenceActivity.
 * The layout that places the fragment names the screen in its "preferences" attribute, and the
 * values are kept in the SharedPreferences file "settings".
 */
public class PreferenceListFragment extends Fragment {

	public interface OnPreferenceAttachedListener {
		void onPreferenceAttached(PreferenceScreen root, int xmlId);
	}

	private int mXmlId;

	@Override
	public void onInflate(Activity activity, AttributeSet attrs, Bundle savedInstanceState) {
		super.onInflate(activity, attrs, savedInstanceState);
		// The attribute is read without a namespace. When it is absent, mXmlId stays 0, which
		// names no resource, and the inflation in onCreateView fails.
		mXmlId = attrs.getAttributeResourceValue(null, "preferences", 0);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.preference_list_content, container, false);
		PreferenceScreen screen;
		try {
			// The PreferenceManager an activity gets and its inflateFromResource are hidden from
			// apps, so they are reached by reflection.
			Constructor<PreferenceManager> c = PreferenceManager.class.getDeclaredConstructor(Activity.class, int.class);
			c.setAccessible(true);
			PreferenceManager manager = c.newInstance(getActivity(), 100);
			// Named before inflating, so the screen shows the values stored in "settings".
			manager.setSharedPreferencesName("settings");
			screen = (PreferenceScreen) PreferenceManager.class
					.getDeclaredMethod("inflateFromResource", Context.class, int.class, PreferenceScreen.class)
					.invoke(manager, getActivity(), mXmlId, null);
		} catch (Exception e) {
			// Any reflective failure, such as a hidden member that does not exist on the running
			// platform, becomes an unchecked exception and no view is created.
			throw new RuntimeException(e);
		}
		// Binding hands the list to the screen, which then supplies the rows and handles their
		// taps.
		screen.bind((ListView) root.findViewById(R.id.list));
		((OnPreferenceAttachedListener) getActivity()).onPreferenceAttached(screen, mXmlId);
		return root;
	}
}
