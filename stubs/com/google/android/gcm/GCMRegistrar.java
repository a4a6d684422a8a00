// Stand-in for the GCM client library's GCMRegistrar (com.google.android.gcm): registration is made
// on the device at once, with no Google server, and handed to the app's GCMIntentService.
package com.google.android.gcm;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.UUID;

public final class GCMRegistrar {

	private static final String PREFS = "com.google.android.gcm";
	private static final String KEY_REG_ID = "regId";

	private GCMRegistrar() {
	}

	/** GCM needs Android 2.2 (API 8) or later. */
	public static void checkDevice(Context context) {
		if (Build.VERSION.SDK_INT < 8) {
			throw new UnsupportedOperationException("GCM needs API 8, this is " + Build.VERSION.SDK_INT);
		}
	}

	/** The registration is delivered to the app's service, so the manifest must declare it. */
	public static void checkManifest(Context context) {
		try {
			context.getPackageManager().getServiceInfo(new ComponentName(context.getPackageName(), serviceName(context)), 0);
		} catch (PackageManager.NameNotFoundException e) {
			throw new IllegalStateException("No service " + serviceName(context) + " declared in the manifest");
		}
	}

	/** The stored registration id, or "" while the device is not registered. */
	public static String getRegistrationId(Context context) {
		return prefs(context).getString(KEY_REG_ID, "");
	}

	public static void register(Context context, String... senderIds) {
		// The id is a random UUID made and stored here at once, whereas the GCM library asks
		// Google's servers and the id arrives later in a REGISTRATION intent.
		String regId = UUID.randomUUID().toString();
		prefs(context).edit().putString(KEY_REG_ID, regId).commit();
		GCMServer.registered(context, regId);
		Intent intent = new Intent(GCMBaseIntentService.ACTION_REGISTRATION);
		intent.setClassName(context.getPackageName(), serviceName(context));
		intent.putExtra(GCMBaseIntentService.EXTRA_REGISTRATION_ID, regId);
		context.startService(intent);
	}

	static String serviceName(Context context) {
		return context.getPackageName() + ".GCMIntentService";
	}

	private static android.content.SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}
}
