/*
 * Posts and cancels the app's status-bar notifications, each under a fixed id: 1 status, 2 low
 * battery, 3 charging, 4 cycle-charge reminder, 5 cycle charging, 6 sound only. Each cancel method
 * uses the same id as the matching show method. Every notification with content opens
 * BatteryTabActivity on tap. The ongoing status notification is rebuilt only when level, status or
 * mode differ from the previous call, with static fields as the cache. It draws a coloured bar
 * bitmap whose width follows the battery level and screen density. Sound and visibility follow
 * PreferenceStore settings.
 */
package com.drarivik.kbatterydoctor.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.widget.RemoteViews;

import com.drarivik.kbatterydoctor.BatteryTabActivity;
import com.drarivik.kbatterydoctor_jp.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;

public final class NotificationHelper
{

    /**
     * Replaced on each status rebuild, first by the freshly decoded source image and then by its
     * scaled copy.
     */
    private static Bitmap levelBitmap = null;
    private static int lastStatus = 0;
    /**
     * These start values form the first cache key, so a first call with level 1, status 0 and mode
     * -1 matches it and posts nothing.
     */
    private static int lastLevel = 1;
    private static int lastMode = -1;

    public NotificationHelper()
    {
    }

    /**
     * Removes only the notification posted by showChargingNotification, because both use id 3.
     */
    public static void cancelChargingNotification(Context context)
    {
        ((NotificationManager)context.getSystemService("notification")).cancel(3);
    }

    public static void cancelCycleChargingNotification(Context context)
    {
        ((NotificationManager)context.getSystemService("notification")).cancel(5);
    }

    public static void cancelLowBatteryNotification(Context context)
    {
        ((NotificationManager)context.getSystemService("notification")).cancel(2);
    }

    public static void cancelStatusNotification(Context context)
    {
        ((NotificationManager)context.getSystemService("notification")).cancel(1);
    }

    /**
     * Sound is set only when the charging-done preference is on and the hour is between 8 and 22
     * inclusive. For example, 22:59 still plays sound but 23:00 does not.
     */
    public static void showChargingNotification(Context context)
    {
        NotificationManager notificationmanager = (NotificationManager)context.getSystemService("notification");
        Intent intent = new Intent(context, BatteryTabActivity.class);
        PendingIntent pendingintent = PendingIntent.getActivity(context, 0, intent, 0);
        Notification notification = new Notification(R.drawable.battery_low_warning, context.getString(R.string.charging_message), System.currentTimeMillis());
        notification.flags = 24;
        int i = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        boolean flag;
        if(PreferenceStore.getInstance(context).isChangingDoneNotification())
        {
            flag = true;
        } else
        {
            flag = false;
        }
        if(flag && 8 <= i && i <= 22)
        {
            notification.sound = Uri.parse("android.resource://" + context.getPackageName() + "/2131099650");
        }
        // recoverBuilder starts a builder from the notification built above, so the icon, flags
        // and any sound set there carry over while title, text and tap intent are added.
        notification = Notification.Builder.recoverBuilder(context, notification).setContentTitle(context.getString(R.string.notify_content_title)).setContentText(context.getString(R.string.charging_message)).setContentIntent(pendingintent).build();
        notificationmanager.notify(3, notification);
    }

    /**
     * Unlike the charging notifications, this one always adds the default sound. It shows the
     * notify_cycle_charge_in_5day text in the shared high/low battery layout.
     */
    public static void showCycleChargeReminder(Context context)
    {
        NotificationManager notificationmanager = (NotificationManager)context.getSystemService("notification");
        Intent intent = new Intent(context, BatteryTabActivity.class);
        PendingIntent pendingintent = PendingIntent.getActivity(context, 0, intent, 0);
        Notification notification = new Notification(R.drawable.battery_low_warning, context.getString(R.string.notify_cycle_charge), System.currentTimeMillis());
        notification.flags = 17;
        notification.defaults = (notification.defaults | Notification.DEFAULT_SOUND);
        RemoteViews remoteviews = new RemoteViews(context.getPackageName(), R.layout.activity_notify_high_or_low_battery);
        remoteviews.setTextViewText(R.id.notify_message, context.getString(R.string.notify_cycle_charge_in_5day));
        notification.contentView = remoteviews;
        notification.contentIntent = pendingintent;
        notificationmanager.notify(4, notification);
    }

    /**
     * Follows the same hour and preference rules as showChargingNotification, with the
     * cycle-charging text and id 5, so cancelCycleChargingNotification removes it.
     */
    public static void showCycleChargingNotification(Context context)
    {
        NotificationManager notificationmanager = (NotificationManager)context.getSystemService("notification");
        Intent intent = new Intent(context, BatteryTabActivity.class);
        PendingIntent pendingintent = PendingIntent.getActivity(context, 0, intent, 0);
        Notification notification = new Notification(R.drawable.battery_low_warning, context.getString(R.string.cycle_charging_message), System.currentTimeMillis());
        notification.flags = 24;
        int i = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        boolean flag;
        if(PreferenceStore.getInstance(context).isChangingDoneNotification())
        {
            flag = true;
        } else
        {
            flag = false;
        }
        if(flag && 8 <= i && i <= 22)
        {
            notification.sound = Uri.parse("android.resource://" + context.getPackageName() + "/2131099650");
        }
        notification = Notification.Builder.recoverBuilder(context, notification).setContentTitle(context.getString(R.string.notify_content_title)).setContentText(context.getString(R.string.cycle_charging_message)).setContentIntent(pendingintent).build();
        notificationmanager.notify(5, notification);
    }

    /**
     * The level is turned into text such as "15%" and used twice: in the ticker string and in the
     * first line of the custom layout. The second line is a fixed string, and the default sound is
     * always added.
     */
    public static void showLowBatteryNotification(Context context, int level)
    {
        NotificationManager notificationmanager = (NotificationManager)context.getSystemService("notification");
        Intent intent = new Intent(context, BatteryTabActivity.class);
        PendingIntent pendingintent = PendingIntent.getActivity(context, 0, intent, 0);
        Notification notification = new Notification(R.drawable.battery_low_warning, context.getString(R.string.notify_low_battery_charge, (new StringBuilder()).append(level).append("%").toString()), System.currentTimeMillis());
        notification.flags = 17;
        notification.defaults = (notification.defaults | Notification.DEFAULT_SOUND);
        RemoteViews remoteviews = new RemoteViews(context.getPackageName(), R.layout.activity_notify_high_or_low_battery);
        remoteviews.setTextViewText(R.id.notify_message, context.getString(R.string.notify_low_battery_charge_msg1, (new StringBuilder()).append(level).append("%").toString()));
        remoteviews.setTextViewText(R.id.battery_notify_message, context.getString(R.string.notify_low_battery_charge_msg2));
        notification.contentView = remoteviews;
        notification.contentIntent = pendingintent;
        notificationmanager.notify(2, notification);
    }

    /**
     * Posts a notification that carries nothing but a sound URI under id 6. It has no icon, text
     * or tap intent.
     */
    public static void showSoundNotification(Context context)
    {
        NotificationManager notificationmanager = (NotificationManager)context.getSystemService("notification");
        Notification notification = new Notification();
        notification.sound = Uri.parse("android.resource://" + context.getPackageName() + "/2131099649");
        notificationmanager.notify(6, notification);
    }

    /**
     * Does nothing when level, status and mode all equal the previous call's values, so repeated
     * battery updates don't rebuild the notification. status and mode are only compared, never
     * drawn; the mode text in the header comes from PreferenceStore instead.
     */
    public static void showStatusNotification(Context context, int level, int status, int mode, String tipText)
    {
        boolean flag;
        int shownLevel;
        int barDrawable;
        int width;
        int height;
        if(lastLevel != level || lastStatus != status || lastMode != mode)
        {
            lastLevel = level;
            lastStatus = status;
            lastMode = mode;
            NotificationManager notificationmanager = (NotificationManager)context.getSystemService("notification");
            Intent intent = new Intent(context, BatteryTabActivity.class);
            intent.setAction("intent_action");
            PendingIntent pendingintent = PendingIntent.getActivity(context, 0, intent, 0);
            Notification notification = new Notification();
            // Only levels 0 to 100 set the level icon and its iconLevel. Outside that range the
            // icon field is left at its default.
            if(level < 0 || level > 100)
            {
                flag = false;
            } else
            {
                flag = true;
            }
            if(flag)
            {
                notification.icon = R.drawable.battery_level;
                notification.iconLevel = level;
            }
            notification.flags = 34;
            RemoteViews remoteviews = new RemoteViews(context.getPackageName(), R.layout.activity_notify_status);
            float density = DeviceUtils.getScreenDensity(context);
            // On dense screens, shift levels near the bar's edges so they stay visible
            if(density >= 1.5F)
            {
                // For example, at density 2.0, level 12 is drawn as 14 and level 8 as 6. Levels 10
                // to 13 and 7 to 9 are the only ones moved.
                if(level <= 13 && level >= 10)
                {
                    shownLevel = 14;
                } else
                if(level < 10 && level >= 7)
                {
                    shownLevel = 6;
                } else
                {
                    shownLevel = level;
                }
            } else
            {
                shownLevel = level;
            }
            barDrawable = R.drawable.nt_level_green;
            // Red is chosen from shownLevel 0 to 20, but orange from the raw level 21 to 50, and
            // green otherwise. For example, level 12 shown as 14 stays red.
            if(shownLevel >= 0 && shownLevel <= 20)
            {
                barDrawable = R.drawable.nt_level_red;
            } else
            if(20 < level && level <= 50)
            {
                barDrawable = R.drawable.nt_level_orange;
            }
            // The stream is closed as soon as decoding finishes, and a failure to close it is
            // ignored.
            InputStream inputstream = context.getResources().openRawResource(barDrawable);
            levelBitmap = BitmapFactory.decodeStream(inputstream);
            try
            {
                inputstream.close();
            }
            catch(IOException ioexception) { }
            width = levelBitmap.getWidth();
            height = levelBitmap.getHeight();
            float scaleX;
            if(density < 2.0F)
            {
                // The target bar width in pixels is 38.5 (39 at density 2 and above) times density
                // times the shown percentage. For example, density 1.5 and level 50 give
                // 38.5*1.5*50/100 = 28.875.
                scaleX = (38.5F * density * (float)shownLevel) / 100F;
            } else
            {
                scaleX = (39F * density * (float)shownLevel) / 100F;
            }
            // Level 0 would give a zero scale and so a zero-width bitmap, which createBitmap does
            // not accept; the target is raised to 1 pixel instead.
            if(scaleX == 0.0F)
            {
                scaleX = 1.0F;
            }
            // Dividing by the source width turns the pixel target into a scale factor. For
            // example, 28.875 over a 100-pixel-wide image gives 0.28875. Any factor below 0.05,
            // including those from negative levels, is raised to 0.05.
            scaleX /= width;
            if(scaleX < 0.05F)
            {
                scaleX = 0.05F;
            }
            float scaleY;
            Matrix matrix;
            Bitmap bitmap;
            // Vertical scale is 1.3 only at density exactly 2.0 and 0.75 below 1.0; every other
            // density, for example 1.5 or 3.0, keeps 1.0.
            if(density == 2.0F)
            {
                scaleY = 1.3F;
            } else
            if(density < 1.0F)
            {
                scaleY = 0.75F;
            } else
            {
                scaleY = 1.0F;
            }
            matrix = new Matrix();
            matrix.postScale(scaleX, scaleY);
            bitmap = Bitmap.createBitmap(levelBitmap, 0, 0, width, height, matrix, true);
            levelBitmap = bitmap;
            remoteviews.setImageViewBitmap(R.id.nt_level, bitmap);
            // The percentage text uses the raw level, not shownLevel, so the number stays accurate
            // even when the bar was shifted.
            remoteviews.setTextViewText(R.id.nt_value, context.getString(R.string.percentage_value, new Object[] {
                Integer.valueOf(level)
            }));
            // The header reads app name followed by the current saving mode in parentheses, with
            // the defualt_mode string as the fallback when no mode is stored.
            remoteviews.setTextViewText(R.id.nt_txt_top, (new StringBuilder(String.valueOf(context.getString(R.string.app_name)))).append("(").append(PreferenceStore.getInstance(context).getCurrentSavingMode(context.getString(R.string.defualt_mode))).append(")").toString());
            remoteviews.setTextViewText(R.id.nt_txt_bottom, tipText);
            notification.contentView = remoteviews;
            notification.contentIntent = pendingintent;
            notificationmanager.notify(1, notification);
        }
    }

    /**
     * When the battery-icon preference is off, nothing is posted and the cache fields stay
     * untouched. The next enabled call is therefore still compared against the last values
     * actually drawn.
     */
    public static void showStatusNotificationIfEnabled(Context context, int level, int status, int mode, String tipText)
    {
        PreferenceStore preferencestore = PreferenceStore.getInstance(context);
        if(preferencestore.isShowBatteryIcon())
        {
            showStatusNotification(context, level, status, mode, tipText);
        }
    }

}
