// Stand-in for Google's GCM service, which a backend asks to push a message to a registration id.
// This process is the one device: a message for the id that GCMRegistrar registered here last is
// handed to the app's GCMIntentService on the main thread, as GCM's RECEIVE intent with the data
// as string extras; a message for any other id is dropped.
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import java.util.Map;

public final class GCMServer {

	private static String sRegistrationId;
	private static Context sDevice;

	private GCMServer() {
	}

	static synchronized void registered(Context context, String registrationId) {
		sDevice = context.getApplicationContext();
		sRegistrationId = registrationId;
	}

	public static synchronized void send(String registrationId, Map<String, String> data) {
		if (!registrationId.equals(sRegistrationId)) {
			return;
		}
		final Context device = sDevice;
		final Intent intent = new Intent(GCMBaseIntentService.ACTION_RECEIVE);
		intent.setClassName(device.getPackageName(), GCMRegistrar.serviceName(device));
		for (Map.Entry<String, String> entry : data.entrySet()) {
			intent.putExtra(entry.getKey(), entry.getValue());
		}
		new Handler(device.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				device.startService(intent);
			}
		});
	}
}
