/*
 * Turns a JSON error response into field errors on a form. getErrors flattens each top-level key
 * into a name/message pair. handleErrors finds the EditText tagged with that key, sets the message
 * as its error, and moves focus to the earliest field that has an error. The view with id
 * last_view is the fallback focus target.
 */
package com.garrolia.controllers.local;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class ErrorCatcher {

	private String mJson;
	private List<NameValuePair> mPairs;
	private View mRoot, mFirstError;

	public ErrorCatcher(View view, int last_view, String json) {
		this.mJson = json;
		this.mPairs = new ArrayList<NameValuePair>();
		this.mRoot = view;
		this.mFirstError = mRoot.findViewById(last_view);
	}

	public void handleErrors() {
		List<NameValuePair> errors = getErrors();
		View top = mFirstError;

		for (NameValuePair nvp : errors) {
			View cur = mRoot.findViewWithTag(nvp.getName());
			((EditText) cur).setError("" + nvp.getValue());
			// if top is after cur

			boolean cur_before_top,
			cur_errors;

			// Earlier means a lower index within the view's own parent; the two indexes are
			// compared even when the views sit in different parents.
			cur_before_top = ((ViewGroup) cur.getParent())
			        .indexOfChild(cur) < ((ViewGroup) top.getParent())
			                .indexOfChild(top);
			cur_errors = ((EditText) cur).getError() != null;

			if (cur_before_top && cur_errors) {
				top = cur;
			}
		}

		top.requestFocus();

	}

	private List<NameValuePair> getErrors() {

		try {
			JSONObject obj = new JSONObject(mJson);
			JSONArray names = obj.names();

			for (int i = 0; i < names.length(); i++) {
				String error = "";
				try {
					JSONArray errors = obj.getJSONArray(names.getString(i));
					for (int e = 0; e < errors.length(); e++) {
						// Messages in an array are joined one per line. For example, ["too
						// short","taken"] builds "\ntoo short\ntaken", and removing the first
						// newline leaves "too short\ntaken".
						error += "\n" + errors.getString(e);
					}
					error = error.replaceFirst("\n", "");
				} catch (Exception e1) {
					// not array
					error = obj.getString(names.getString(i));
				}
				mPairs.add(new BasicNameValuePair(names.getString(i), error));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Pairs build up in a field, so a second call on the same instance adds every error again.
		// Bad JSON or an empty object only prints a stack trace and adds no pairs.
		return mPairs;
	}
}
