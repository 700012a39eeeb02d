/*
 * Posts a high-importance notification for a bag-pick message, choosing the screen a tap opens
 * from the current user's claims and, for one claim, from the title. On API 26 and later it
 * creates a channel and builds against that channel's ID; on older versions it builds without a
 * channel and sets an accent colour instead. Every call posts under the same notification ID, so a
 * new message replaces the one already shown.
 */
package com.example.wholeprocess.socket;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.example.wholeprocess.Login.UserRepository;
import com.example.wholeprocess.R;
import com.example.wholeprocess.bagpick.pz.BagPickPeiZaiActivity;
import com.example.wholeprocess.bagpick.zj.BagPickForZJActivity;
import com.example.wholeprocess.bagpick.zx.BagPickForZXActivity;
import com.example.wholeprocess.bagpick.zx.BagPickZXHistoryActivity;

public class NotificationBagPick {
    /**
     * Fixed request code: with FLAG_UPDATE_CURRENT, calls that open the same activity reuse one
     * PendingIntent and refresh its intent rather than adding another.
     */
    public static final int Notification_BagPick_RequestCode = 7595;
    /**
     * Channel name the user sees in the system notification settings.
     */
    public static final String CHANEL_NAME = "挑行李消息";

    public static final String CHANNEL_ID = "bagPick";

    public static void showNotificationMsg(Context context, String pushType, String title, String msg){
        Intent intent = null;
        NotificationChannel channel = null;
        // NotificationChannel exists only from API 26, so below that channel stays null; it is
        // used only behind the same version check further down.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            channel = new NotificationChannel(NotificationBagPick.CHANNEL_ID, NotificationBagPick.CHANEL_NAME, NotificationManager.IMPORTANCE_HIGH);
            channel.enableLights(true);
            channel.setLightColor(Color.GREEN);
            channel.setShowBadge(false);
        }

        // Claims are tested in order: a user holding both BagPick_ZX and BagPick_PZHF gets the ZX
        // screens, and a user with neither lands on the history screen.
        if (UserRepository.getInstance().getClaim("BagPick_ZX")) {  //中心
            // Exact match on the title text; any other title, null included, opens
            // BagPickForZXActivity.
            if (TextUtils.equals(title, "发出配载信息")) {
                intent = new Intent(context, BagPickPeiZaiActivity.class);
            } else  {
                intent = new Intent(context, BagPickForZXActivity.class);
            }
        } else if (UserRepository.getInstance().getClaim("BagPick_PZHF")) { //配载回复
            intent = new Intent(context, BagPickForZJActivity.class);

        } else {
            intent = new Intent(context, BagPickZXHistoryActivity.class );
        }

        PendingIntent pendingIntent = PendingIntent.getActivity(context, NotificationBagPick.Notification_BagPick_RequestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        Notification notification  = null;
        // From API 26 a notification must name an existing channel to be shown, so the channel ID
        // is passed and the channel is created before notify.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notification = new NotificationCompat.Builder(context, NotificationBagPick.CHANNEL_ID)
                    .setContentTitle(title)
                    .setContentText(msg)
                    .setWhen(System.currentTimeMillis())
                    .setSmallIcon(R.mipmap.ic_launcher_my)
                    .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher_my))
                    .setAutoCancel(true)
                    .setContentIntent(pendingIntent)
                    .build();

        } else {
            // Below API 26 there are no channels, so the builder without a channel ID is used.
            notification = new NotificationCompat.Builder(context)
                    .setContentTitle(title)
                    .setContentText(msg)
                    .setWhen(System.currentTimeMillis())
                    .setSmallIcon(R.mipmap.ic_launcher_my)
                    .setColor(Color.parseColor("#FEDA26"))
                    .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher_my))
                    .setContentIntent(pendingIntent).build();
        }
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            // Running this on every message is harmless, since creating a channel whose ID already
            // exists keeps the user's settings for it.
            manager.createNotificationChannel(channel);
        }
        // ID 1 is used on every call, so a newer message replaces the one still shown instead of
        // stacking.
        manager.notify(1, notification);
    }
}
