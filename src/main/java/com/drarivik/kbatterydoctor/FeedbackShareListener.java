/*
 * Handles a pick from a feedback chooser list and launches the chosen channel: a mail compose
 * screen, two microblog clients, or a forum page in the browser. The list's layout depends on
 * activity.gmailInstalled: with it, index 0 is mail and indexes 1 to 3 follow, and without it
 * every later choice moves up one place, so index 0 is the first microblog. Each microblog branch
 * opens the installed app's compose screen when the package manager finds it, and otherwise falls
 * back to a web share page. Message texts are string resources filled with the app version,
 * Build.MODEL and Build.VERSION.RELEASE.
 */
package com.drarivik.kbatterydoctor;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.widget.Toast;

import com.drarivik.kbatterydoctor.util.SystemInfo;
import com.drarivik.kbatterydoctor_jp.R;

import java.net.URLEncoder;

final class FeedbackShareListener implements DialogInterface.OnClickListener {
    final BatteryTabActivity activity;

    FeedbackShareListener(BatteryTabActivity batteryTabActivity) {
        activity = batteryTabActivity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        // Example: with the mail client present, a pick of 2 reaches the second microblog branch;
        // without it, that same app sits at index 1.
        if (activity.gmailInstalled) {
            if (i == 0) {
                // An explicit component for the Gmail compose activity plus the SEND action and
                // subject and body extras prefills a new message.
                ComponentName componentName = new ComponentName("com.google.android.gm", "com.google.android.gm.ComposeActivityGmail");
                Intent intent = new Intent();
                intent.setAction("android.intent.action.SEND");
                intent.setComponent(componentName);
                // The subject carries the version name, and the body carries the device model and
                // OS release so each report identifies the device.
                intent.putExtra("android.intent.extra.SUBJECT", activity.getString(R.string.feedback_subject, new Object[]{SystemInfo.getVersionName(activity)}));
                intent.putExtra("android.intent.extra.TEXT", activity.getString(R.string.feedback_message, new Object[]{Build.MODEL, Build.VERSION.RELEASE}));
                try {
                    activity.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // This is thrown when the component cannot be started even though
                    // gmailInstalled was true, and the user gets a short toast instead of a crash.
                    Toast.makeText(activity.getApplicationContext(), R.string.cannot_find_gmail_client, Toast.LENGTH_SHORT).show();
                }
            } else if (i == 1) {
                // getLaunchIntentForPackage returns null when the package is not installed or has
                // no launcher entry, and that null selects the web fallback below.
                Intent launchIntent = activity.getPackageManager().getLaunchIntentForPackage("com.sina.weibo");
                if (launchIntent == null) {
                    // Fallback: the message is URL-encoded into the title query parameter of a web
                    // share page and opened with VIEW, then the method returns.
                    launchIntent = new Intent("android.intent.action.VIEW", Uri.parse("http://v.t.sina.com.cn/share/share.php?title=" + URLEncoder.encode(activity.getString(R.string.feedback_message_weibo, new Object[]{SystemInfo.getVersionName(activity), Build.MODEL, Build.VERSION.RELEASE}))));
                    activity.startActivity(launchIntent);
                    return;
                }
                // The launcher intent is reused but redirected: its action becomes SEND and its
                // component the app's compose activity, so the text extra prefills a new post.
                launchIntent.setAction("android.intent.action.SEND");
                launchIntent.setComponent(new ComponentName("com.sina.weibo", "com.sina.weibo.EditActivity"));
                launchIntent.putExtra("android.intent.extra.TEXT", activity.getString(R.string.feedback_message_weibo, new Object[]{SystemInfo.getVersionName(activity), Build.MODEL, Build.VERSION.RELEASE}));
                try {
                    activity.startActivity(launchIntent);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(activity, activity.getString(R.string.activity_not_found), Toast.LENGTH_SHORT).show();
                }
            } else if (i == 2) {
                Intent launchIntent = activity.getPackageManager().getLaunchIntentForPackage("com.tencent.WBlog");
                if (launchIntent == null) {
                    launchIntent = new Intent("android.intent.action.VIEW", Uri.parse("http://v.t.qq.com/share/share.php?title=" + URLEncoder.encode(activity.getString(R.string.feedback_message_weibo, new Object[]{SystemInfo.getVersionName(activity), Build.MODEL, Build.VERSION.RELEASE}))));
                    activity.startActivity(launchIntent);
                    return;
                }
                launchIntent.setAction("android.intent.action.SEND");
                launchIntent.setComponent(new ComponentName("com.tencent.WBlog", "com.tencent.WBlog.activity.MicroblogInput"));
                launchIntent.putExtra("android.intent.extra.TEXT", activity.getString(R.string.feedback_message_weibo, new Object[]{SystemInfo.getVersionName(activity), Build.MODEL, Build.VERSION.RELEASE}));
                activity.startActivity(launchIntent);
            } else if (i == 3) {
                // The forum intent is also stored in activity.launchIntent, unlike the local
                // intents used by the other branches.
                activity.launchIntent = new Intent("android.intent.action.VIEW", Uri.parse("http://forum.example/forum.php?mod=forumdisplay&fid=6461&mobile=yes"));
                activity.startActivity(activity.launchIntent);
            }
        } else if (i == 0) {
            Intent launchIntent = activity.getPackageManager().getLaunchIntentForPackage("com.sina.weibo");
            if (launchIntent == null) {
                launchIntent = new Intent("android.intent.action.VIEW", Uri.parse("http://v.t.sina.com.cn/share/share.php?title=" + URLEncoder.encode(activity.getString(R.string.feedback_message_weibo, new Object[]{SystemInfo.getVersionName(activity), Build.MODEL, Build.VERSION.RELEASE}))));
                activity.startActivity(launchIntent);
                return;
            }
            launchIntent.setAction("android.intent.action.SEND");
            launchIntent.setComponent(new ComponentName("com.sina.weibo", "com.sina.weibo.EditActivity"));
            launchIntent.putExtra("android.intent.extra.TEXT", activity.getString(R.string.feedback_message_weibo, new Object[]{SystemInfo.getVersionName(activity), Build.MODEL, Build.VERSION.RELEASE}));
            try {
                activity.startActivity(launchIntent);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(activity, activity.getString(R.string.activity_not_found), Toast.LENGTH_SHORT).show();
            }
        } else if (i == 1) {
            Intent launchIntent = activity.getPackageManager().getLaunchIntentForPackage("com.tencent.WBlog");
            if (launchIntent == null) {
                launchIntent = new Intent("android.intent.action.VIEW", Uri.parse("http://v.t.qq.com/share/share.php?title=" + URLEncoder.encode(activity.getString(R.string.feedback_message_weibo, new Object[]{SystemInfo.getVersionName(activity), Build.MODEL, Build.VERSION.RELEASE}))));
                activity.startActivity(launchIntent);
                return;
            }
            launchIntent.setAction("android.intent.action.SEND");
            launchIntent.setComponent(new ComponentName("com.tencent.WBlog", "com.tencent.WBlog.activity.MicroblogInput"));
            launchIntent.putExtra("android.intent.extra.TEXT", activity.getString(R.string.feedback_message_weibo, new Object[]{SystemInfo.getVersionName(activity), Build.MODEL, Build.VERSION.RELEASE}));
            activity.startActivity(launchIntent);
        } else if (i == 2) {
            activity.launchIntent = new Intent("android.intent.action.VIEW", Uri.parse("http://forum.example/forum.php?mod=forumdisplay&fid=6461&mobile=yes"));
            activity.startActivity(activity.launchIntent);
        }
    }
}
