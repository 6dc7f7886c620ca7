/*
 * Receives the broadcast from FcmListenerService and shows a notification for it. onReceive stores
 * the context and the msg, type and url extras in fields, then posts to a Handler whose
 * handleMessage calls showNotification, which reads those fields. showNotification raises the
 * badge count, picks an id and a tap target, then posts the notification. On API 26+ it goes
 * through a channel built by showNotificationChannel; earlier releases use NotificationCompat with
 * sound and vibration defaults. The "소리", "진동", "알림" and "푸시" preferences steer sound, vibration,
 * id choice and whether anything shows.
 */
package com.rennodor.base.fcm;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.food.hottv6.R;
import com.rennodor.base.PrefUtil;
import com.rennodor.base.ui.IntroActivity;

import java.util.Date;

public class MessageRecevie extends BroadcastReceiver {

    private Context context;
    /**
     * Filled by onReceive before the handler runs, so showNotification always sees the most recent
     * broadcast's values.
     */
    private String msg,type,url;
    @TargetApi(Build.VERSION_CODES.O)
    private void showNotificationChannel(Context context, boolean sound, boolean vibrate, String channelName, int id, Notification.Builder notificationBuilder, boolean can, String text) {

        // Joining the name with both flags gives each sound/vibration mix its own channel. A
        // channel's sound and vibration cannot be changed once it is created, so changing a
        // preference has to land on a new id.
        String Id = channelName + sound + vibrate;

        NotificationManager notifManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notifManager.createNotificationChannelGroup(new NotificationChannelGroup("Message", "Message"));
        NotificationChannel mChannel = new NotificationChannel(Id, channelName, NotificationManager.IMPORTANCE_DEFAULT);
        mChannel.setDescription(context.getResources().getString(R.string.fcm_msg));
        mChannel.setGroup("Message");
        mChannel.setLightColor(Color.GREEN);
        // With sound off, a null Uri makes the channel silent; exceptions here are swallowed and
        // the channel is still created with whatever was set.
        try {
            if (sound) {
                AudioAttributes audioAttributes = new AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_NOTIFICATION).build();
                mChannel.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION), audioAttributes);
            } else
                mChannel.setSound(null, null);
        } catch (Exception e) {
        }
        if (vibrate) {
            mChannel.enableVibration(true);
            mChannel.enableLights(true);
        } else {
            mChannel.enableLights(false);
            mChannel.enableVibration(false);
        }
        mChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
        notifManager.createNotificationChannel(mChannel);
        // Issue the notification.
        notifManager.notify(id, notificationBuilder.build());
    }

    @TargetApi(Build.VERSION_CODES.O)
    public void showNotification(Context mContext) {
        try {
            // The "BADGE" preference goes up by one per notification and is pushed to the launcher
            // badge; IntroActivity resets it to 0. Failures are ignored so the notification still
            // shows.
            PrefUtil.putInt(mContext, "BADGE", (PrefUtil.getInt(mContext, "BADGE", 0) + 1));
            PrefUtil.updateBadge(mContext, PrefUtil.getInt(mContext, "BADGE", 0));
        } catch (Exception e) {
        }

        Intent intent = null;
        // A fixed id makes each new notification replace the previous one
        int id = 2;

        // With "알림" on (the default), the id is seconds since the epoch, so notifications stack
        // unless two arrive within the same second. The id also serves as the PendingIntent
        // request code.
        if (PrefUtil.getBoolean(mContext, "알림", true))
            id = (int) (new Date().getTime() / 1000);

        // A non-empty type makes a tap open url in a viewer app; otherwise the tap restarts the
        // app at IntroActivity.
        if (type!=null && !type.isEmpty()){
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        }else {
            intent = new Intent(mContext, IntroActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        }

        PendingIntent pendingIntent = PendingIntent.getActivity(mContext, id, intent, PendingIntent.FLAG_ONE_SHOT);
        Bitmap icon = BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.ic_launcher);

        NotificationCompat.Builder builder = null;
        // This compat builder is only posted on the pre-O branch; from Lollipop on it uses
        // noti_icon with the launcher bitmap as the large icon.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP)
            builder = new NotificationCompat.Builder(mContext).setSmallIcon(R.mipmap.noti_icon).setLargeIcon(icon);
        else
            builder = new NotificationCompat.Builder(mContext).setSmallIcon(R.mipmap.ic_launcher);
        builder.setTicker(mContext.getResources().getString(R.string.app_name))
                .setContentTitle(mContext.getResources().getString(R.string.app_name))
                .setContentText(msg)
                .setAutoCancel(true);

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            // Built exactly as showNotificationChannel builds its id, e.g. sound on and vibrate
            // off give "channeltruefalse", so the builder targets the channel created there.
            String CHANNEL_ID = "channel"+PrefUtil.getBoolean(mContext, "소리",false)+PrefUtil.getBoolean(mContext, "진동",false);
        
            Notification.Builder notificationBuilders = new Notification.Builder(mContext, CHANNEL_ID)
                    .setSmallIcon(R.mipmap.noti_icon)
                    .setLargeIcon(icon)
                    .setShowWhen(true)
                    .setTicker(mContext.getResources().getString(R.string.app_name))
                    .setContentTitle(mContext.getResources().getString(R.string.app_name))
                    .setContentText(msg)
                    .setAutoCancel(true);
            Notification.BigTextStyle mBigTextStyle = new Notification.BigTextStyle();
            mBigTextStyle.bigText(msg);
            notificationBuilders.setStyle(mBigTextStyle);
            notificationBuilders.setContentIntent(pendingIntent);
            boolean sound = PrefUtil.getBoolean(mContext, "소리", false);
            boolean vibrate = PrefUtil.getBoolean(mContext, "진동", false);
            showNotificationChannel(mContext, sound, vibrate, "channel", id, notificationBuilders, true, "");
        } else {
            NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
            style.bigText(msg);
            builder.setStyle(style);
            builder.setContentIntent(pendingIntent);
            if (PrefUtil.getBoolean(mContext, "진동", false))
                builder.setDefaults(Notification.DEFAULT_VIBRATE);
            if(PrefUtil.getBoolean(mContext, "소리", false))
                builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
            ((NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE)).notify(id, builder.build());
        }
    }

    /**
     * handleMessage ignores the Message and uses the context saved by onReceive.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            showNotification(context);
        }
    };

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals("MessageRecevie")) {
            this.context = context;
            msg = intent.getExtras().getString("msg");
            type = intent.getExtras().getString("type");
            url = intent.getExtras().getString("url");
            Log.d("Msg","Msg:"+msg);
            
            // Nothing shows unless msg is non-empty and "푸시" is on, which it is by default.
            if (!msg.isEmpty() && PrefUtil.getBoolean(context, "푸시", true)) {
                Thread thread = new Thread(new Runnable() {
                    public void run() {
                        try {
                            handler.sendEmptyMessage(0);
                        } catch (Exception e) {
                        }
                    }
                });
                // run() invokes the Runnable directly on the calling thread, so the handler
                // message is posted from within onReceive itself.
                thread.run();
            }
        }
    }

}
