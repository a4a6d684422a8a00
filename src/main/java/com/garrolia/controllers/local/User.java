/*
 * Keeps the signed-in user's profile in a static field shared by all instances, saved under "user"
 * in the "user" preferences. logout replaces it with a new UserModel and saves that, so getUser
 * still returns an object after logout.
 */
package com.garrolia.controllers.local;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.garrolia.models.UserModel;

public class User extends BaseLocalController {

	private SharedPreferences mPref;

	private static UserModel mUser;

	public User(Context context) {
		this.mPref = (context.getApplicationContext()).getSharedPreferences("user", Context.MODE_PRIVATE);
		if (mUser == null)
			load();
	}

	public UserModel getUser() {
		return mUser;
	}

	public void setUser(UserModel newUserModel) {
		mUser = newUserModel;
		save();
	}

	@Override
	protected void load() {
		// With nothing stored, a new UserModel in serialized form is parsed.
		mUser = UserModel.fromString(mPref.getString("user", new UserModel().toString()), UserModel.class);
	}

	@Override
	protected void save() {
		Editor editor = mPref.edit();
		editor.putString("user", mUser.toString());
		editor.apply();
	}

	public void logout() {
		mUser = new UserModel();
		save();
	}

}
