/*
 * Receives a broadcast carrying a push id and message, and posts them as a system notification
 * titled with the app name. Tapping the notification opens AppActivity through a PendingIntent
 * keyed by the push id. On Android O and later, a default-importance channel is created before the
 * builder is tied to it. The push id also serves as the notification id.
 */
package org.cocos2dx.cpp;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.util.Log;

import com.peldarix.style.R;

public class LocalPush extends BroadcastReceiver {

    NotificationManager nm;

    @Override
    public void onReceive(Context context, Intent intent) {

        // Below Jelly Bean, the broadcast is received but nothing is shown or logged.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {

            // A missing extra falls back to 0, so all such pushes share one notification slot and
            // replace each other.
            int pushId = intent.getIntExtra("push_id",0);
            String pushMessage = intent.getStringExtra("push_message");
            String appName = context.getResources().getString(R.string.app_name);
            NotificationManager nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);


            Intent pushIntent = new Intent(context,AppActivity.class);
            // If AppActivity is already on top, it is reused instead of a second instance being
            // launched.
            pushIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

            PendingIntent contentIntent;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                // The push id as request code gives each notification its own one-shot
                // PendingIntent, so tapping one leaves the others working.
                contentIntent = PendingIntent.getActivity(context, pushId,
                        pushIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
            } else {
                contentIntent = PendingIntent.getActivity(context, pushId,
                        pushIntent, PendingIntent.FLAG_ONE_SHOT);
            }




            Notification.Builder builder = new Notification.Builder(context);

            builder.setSmallIcon(R.mipmap.ic_launcher);
            builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(),R.mipmap.ic_launcher));
            builder.setContentTitle(appName);
            builder.setContentText(pushMessage);
            builder.setContentIntent(contentIntent);
            builder.setAutoCancel(true);

            if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                // On API 26 and later, the channel must exist before notify, or the notification
                // is not displayed.
                NotificationChannel channel = new NotificationChannel("my_channel_01",appName, NotificationManager.IMPORTANCE_DEFAULT);
                nm.createNotificationChannel(channel);

                builder.setChannelId("my_channel_01");
            }

            // Notifying with an id already on screen updates that notification rather than adding
            // a new one.
            nm.notify(pushId,builder.build());
            Log.v("CatLab","LocalPush message:"+pushMessage);
        }
    }
}
