/*
 * Handles push messages and registration events from the messaging service. It refreshes any order
 * screens that are open and may post a system notification. onMessage reads the extras and uses
 * the "merchant" flag to choose between refreshing store-order screens and customer-order screens.
 * It then reads the "settings" preferences to decide whether to notify, and whether to vibrate or
 * sound. Each screen is reached through its static getInstance, and its reload runs on that
 * activity's UI thread, because these callbacks run on the intent service's worker thread.
 */
package com.garrolia;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.support.v4.app.NotificationCompat;

import com.google.android.gcm.GCMBaseIntentService;
import com.garrolia.helpers.Logger;
import com.garrolia.views.BaseActivity;
import com.garrolia.views.merchant.StoreOrdersActivity;
import com.garrolia.views.merchant.ViewStoreOrderActivity;
import com.garrolia.views.order.MyOrdersActivity;
import com.garrolia.views.order.ViewMyOrderActivity;

public class BaseGCMIntentService extends GCMBaseIntentService {

    @Override
    protected void onError(Context context, String message) {
        Logger.debug("GCM", "Error: " + message);
    }

    @Override
    protected void onMessage(Context context, Intent intent) {

        String message = intent.getStringExtra("message"); // message of notification
        String subject = intent.getStringExtra("subject"); // subject of notification

        // parseInt throws NumberFormatException when "order_id" is missing or not numeric, so such
        // a message stops here, before any refresh or notification.
        Integer orderId = Integer.parseInt(intent.getStringExtra("order_id")); // order_id
        String collapse_key = intent.getStringExtra("collapse_key"); // collapse key
        // parseBoolean is true only for "true" in any letter case; a missing or different value
        // takes the customer path.
        Boolean isMerchant = Boolean.parseBoolean(intent.getStringExtra("merchant")); // is merchant

        // extras
        for (String key : intent.getExtras().keySet()) {
            Logger.debug("GCM", key + ": " + intent.getStringExtra(key));
        }

        // Screens refresh whatever the notification settings are, so open lists update even when
        // no notification is shown.
        if (isMerchant) {
            handleStoreOrders(orderId);

        } else {
            handleCustomerOrders(orderId);
        }

        // Notification
        // get prefs
        SharedPreferences sharedPref = context.getSharedPreferences("settings", Context.MODE_PRIVATE);

        // Store notifications are opt-in: the default is false, so nothing is shown until the
        // setting is saved as true. The customer path has no such switch.
        boolean merchant_notification = sharedPref.getBoolean("merchant_order_notification", false); // should we handle the notification (if a store)

        // Every notification uses the same id 0, so a new one replaces the one already shown
        // instead of stacking.
        int id = 0;
        if (isMerchant) {
            // Messages whose collapse key is "order_updated" only refresh screens; any other key
            // also notifies.
            if (merchant_notification && !collapse_key.equals("order_updated")) { // don't show notification when its updating

                boolean merchant_order_vibrate = sharedPref.getBoolean("merchant_order_vibrate", false); //should we vibrate
                boolean merchant_order_sound = sharedPref.getBoolean("merchant_order_sound", false); // should we make a noise

                Intent notIntent = new Intent(context, StoreOrdersActivity.class);
                // CLEAR_TOP with SINGLE_TOP brings an existing StoreOrdersActivity to the front
                // instead of opening another copy on top.
                notIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                // FLAG_CANCEL_CURRENT cancels any earlier pending intent with request code 0 for
                // the same target before this one is made.
                PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notIntent,
                        PendingIntent.FLAG_CANCEL_CURRENT);

                displayNotification(getApplicationContext(), contentIntent, subject, message, id, merchant_order_vibrate, merchant_order_sound);
            }
        } else {
            if (!collapse_key.equals("order_updated")) { // don't show notification when its updating

                Intent notIntent = new Intent(context.getApplicationContext(), MyOrdersActivity.class);
                notIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                PendingIntent contentIntent = PendingIntent.getActivity(context.getApplicationContext(), 0, notIntent,
                        PendingIntent.FLAG_CANCEL_CURRENT);

                boolean customer_order_vibrate = sharedPref.getBoolean("customer_order_vibrate", false); // should we vibrate
                boolean customer_order_sound = sharedPref.getBoolean("customer_order_sound", false); // should we make a noise

                displayNotification(getApplicationContext(), contentIntent, subject, message, id, customer_order_vibrate, customer_order_sound);

            }

        }
    }

    /**
     * Each screen is refreshed only if its static instance is set at the moment of the check. The
     * order detail screen receives the order id, and the list reloads in full.
     */
    private void handleCustomerOrders(final Integer orderId) {

        // my orders
        if (MyOrdersActivity.getInstance() != null) {
            MyOrdersActivity.getInstance().runOnUiThread(new Runnable() {

                @Override
                public void run() {

                    MyOrdersActivity.getInstance().getOrders();

                }
            });
        }

        // view my order
        if (ViewMyOrderActivity.getInstance() != null) {
            ViewMyOrderActivity.getInstance().runOnUiThread(new Runnable() {

                @Override
                public void run() {

                    ViewMyOrderActivity.getInstance().getOrders(orderId);

                }
            });
        }

    }

    /**
     * On the store side, both the detail screen and the orders list receive the order id.
     */
    private void handleStoreOrders(final Integer orderId) {

        // view store order
        if (ViewStoreOrderActivity.getInstance() != null) {
            ViewStoreOrderActivity.getInstance().runOnUiThread(new Runnable() {

                @Override
                public void run() {

                    ViewStoreOrderActivity.getInstance().getOrders(orderId);

                }
            });
        }

        // store orders
        if (StoreOrdersActivity.getInstance() != null) {
            StoreOrdersActivity.getInstance().runOnUiThread(new Runnable() {

                @Override
                public void run() {

                    StoreOrdersActivity.getInstance().getOrders(orderId);

                }
            });
        }
    }

    /**
     * The registration id is only logged; the base activity, if one exists, is then asked to
     * update the cart.
     */
    @Override
    protected void onRegistered(Context context, String message) {
        Logger.debug("GCM", "Registered: " + message);

        // update cart
        if (BaseActivity.getInstance() != null) {
            BaseActivity.getInstance().runOnUiThread(new Runnable() {

                @Override
                public void run() {

                    BaseActivity.getInstance().updateCart(false);
                }
            });
        }
    }

    @Override
    protected void onUnregistered(Context context, String message) {
        Logger.debug("GCM", "UnRegistered: " + message);
    }

    /**
     * Builds and posts one notification under the given id. The app icon serves as both the small
     * and large icon, and auto-cancel removes the notification when it is tapped.
     */
    protected void displayNotification(Context context, PendingIntent contentIntent,
                                       String subject, String message, int id, boolean vibrate, boolean sound) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Resources res = context.getResources();

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);

        builder.setContentIntent(contentIntent)
                .setSmallIcon(R.drawable.icon)
                .setLargeIcon(BitmapFactory.decodeResource(res, R.drawable.icon))
                .setTicker(subject)
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true)
                .setContentTitle(subject)
                .setContentText(message);

        if (vibrate) {
            // Timings alternate delay and vibration: wait 150 ms, vibrate 150 ms, wait 150 ms,
            // vibrate 150 ms.
            builder.setVibrate(new long[]{150, 150, 150, 150});
        }
        if (sound) {
            // Plays the device's default notification sound.
            builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        }

        Notification n = builder.build();
        nm.notify(id, n);

    }
}
