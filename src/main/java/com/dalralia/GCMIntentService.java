/*
 * Handles push-messaging callbacks. A new registration id is saved through
 * GCM.storeRegistrationId. Each incoming message's text, Type and Status are either sent as a
 * local broadcast, when the utility's foreground flag is set, or turned into a system notification
 * that opens MainActivity. onMessage writes these values into instance fields and notificationbar
 * reads message from them, so a notification always shows the text onMessage stored last.
 */
package com.dalralia;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import com.google.android.gcm.GCMBaseIntentService;
import com.google.android.gcm.GCMRegistrar;
import com.dalralia.activities.MainActivity;
import com.dalralia.utils.Utility;

import java.util.Random;

public class GCMIntentService extends GCMBaseIntentService {

    NotificationCompat.Builder builder;
    final String TAG = "GCMIntentService";
    /**
     * Last values read by onMessage; notificationbar uses message as both the text and the
     * big-text body.
     */
    String message = "";
    String status = "";
    String type = "";
    private static NotificationManager notifManager;

    public GCMIntentService() {
        super("YOUR_GCM_SENDER_ID");

    }

    @Override
    protected void onRegistered(Context context, String registrationId) {
        // Stores the id under the current app version, the same store GCM.doRegister checks on its
        // next call.
        GCM.storeRegistrationId(context, registrationId);
    }

    @Override
    protected void onUnregistered(Context context, String registrationId) {

        if (GCMRegistrar.isRegisteredOnServer(context)) {
        }
    }

    @Override
    public void onError(Context context, String errorId) {
    }

    @Override
    protected boolean onRecoverableError(Context context, String errorId) {

        return super.onRecoverableError(context, errorId);
    }

    @Override
    protected void onMessage(Context context, final Intent intent) {
        Utility.debug(1, "" + intent, "GCMIntentService");

        // getStringExtra returns null for a missing key, so any of these fields can be null and is
        // passed on unchanged.
        message = intent.getStringExtra(GCM.EXTRA_MESSAGE);
        type = intent.getStringExtra("Type");
        status = intent.getStringExtra("Status");

        Utility.debug(1, "" + Utility.getInstance().isInforeground, "GCMIntentService");


        // The broadcast uses action "notif". Its status key is lower case, while the incoming
        // extra is "Status".
        if (Utility.getInstance().isInforeground) {
            Intent itent = new Intent("notif");
            itent.putExtra("Type", type);
            itent.putExtra("message", message);
            itent.putExtra("status", status);
            LocalBroadcastManager.getInstance(this).sendBroadcast(itent);

        } else {
            Intent notificationIntent = new Intent(context, MainActivity.class);
            Bundle mBundle = new Bundle();
            mBundle.putString("Type", type);
            mBundle.putString("status", status);
            // The message goes in directly under GCM.EXTRA_MESSAGE while Type and status travel in
            // a bundle. NEW_TASK allows the launch from outside an activity, and SINGLE_TOP reuses
            // a MainActivity already on top.
            notificationIntent.putExtra(GCM.EXTRA_MESSAGE, message);
            notificationIntent.putExtras(mBundle);
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            notificationbar(notificationIntent, context);
        }


    }


    public void notificationbar(Intent notificationIntent, Context context) {

        Random mRandom = new Random();
        // nextInt(5000000) gives 0 to 4999999, so ids run from 1 to 5000000. Using the same id as
        // the PendingIntent request code keeps each notification's extras separate, because
        // FLAG_UPDATE_CURRENT would otherwise overwrite the extras of an earlier PendingIntent
        // with the same request code.
        final int notificationId = mRandom.nextInt(5000000) + 1;
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        PendingIntent contentIntent = PendingIntent.getActivity(context, notificationId, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        Notification notification = null;
        Notification.Builder builder;
        // From Jelly Bean on, the builder adds a big-text style so long messages can expand. Older
        // versions use the plain constructor, where the message is only the ticker text.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            builder = new Notification.Builder(context);
            builder.setContentIntent(contentIntent).setSmallIcon(R.mipmap.kidmataklaendak_icon).setContentText(message).setWhen(System.currentTimeMillis()).setAutoCancel(true).setStyle(new Notification.BigTextStyle().bigText(message)).setContentTitle(context.getResources()
                    .getString(R.string.app_name));
            notification = builder.build();
        } else {
            notification = new Notification(R.mipmap.kidmataklaendak_icon, message, System.currentTimeMillis());
            notification.contentIntent = contentIntent;
        }
        // Sound, vibration and auto-cancel are set after both branches, so either kind of
        // notification behaves the same on arrival and on tap.
        notification.defaults = Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE;
        notification.flags |= Notification.FLAG_AUTO_CANCEL;

        mNotificationManager.notify(notificationId, notification);
    }

    /**
     * Cancels the notification posted with this id; an id with no matching notification has no
     * effect.
     */
    public static void clearNotifiation(Context mContext, int notification_id) {
        notifManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        notifManager.cancel(notification_id);
    }


}
