/*
 * Builds a screen of estimated battery time per activity, all computed once in onCreate. It reads
 * the battery level and total available time from PreferenceStore and the capacity from
 * DisplayUtil. For each activity it scales a fixed minute figure by both factors and shows hours
 * plus minutes as white HTML. Rows that depend on mobile data, Wi-Fi, Bluetooth, GPS or the phone
 * radio check current device state first; when the feature is off, the row shows function_closed
 * and turns gray. Nothing refreshes after creation.
 */
package com.drarivik.kbatterydoctor;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

import com.drarivik.kbatterydoctor_jp.R;

public class BatteryAvliableTimeActivity extends Activity
{
  /**
   * Obtained in onCreate from PreferenceStore.getInstance; supplies the battery level and the
   * overall available-time figure.
   */
  private com.drarivik.kbatterydoctor.util.PreferenceStore batteryStatus;
  private TextView internet3gDurationText;
  private TextView wifiInternetDurationText;
  private TextView playMovieDurationText;
  private TextView playMusicDurationText;
  private TextView bluetoothDurationText;
  private TextView gpsDurationText;
  private TextView game3dDurationText;
  private TextView game2dDurationText;
  private TextView readingDurationText;
  private TextView internetMovieDurationText;
  private TextView internetMovieText;
  private TextView takePhotosDurationText;
  private TextView voiceDurationText;
  private TextView voiceText;
  private TextView recordVideoDurationText;
  private TextView call2gText;
  private TextView call2gDurationText;
  private TextView call3gDurationText;
  private TextView call3gText;
  private TextView internet3gText;
  private TextView wifiInternetText;
  private TextView bluetoothText;
  private TextView gpsText;
  /**
   * Battery level divided by 100; every duration row reads it, so it must be set before them.
   */
  private float levelFactor;
  /**
   * Capacity multiplier, also set before any duration row is computed.
   */
  private float scaleFactor;
  private TextView availableTimeText;

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_available_time);
    TextView customTitleText=(TextView)findViewById(R.id.custom_title_txt);
    customTitleText.setText(R.string.avilable_time);
    batteryStatus = com.drarivik.kbatterydoctor.util.PreferenceStore.getInstance(this.getApplicationContext());
    // Scales every per-use estimate by capacity against a 1500 mAh baseline, which getBatteryCapacity
    // gives as 1125 full-charge minutes. For example, 3000 mAh gives 2.0.
    scaleFactor = (float)DisplayUtil.getBatteryCapacity(this) / 1125.0F;
    // A level of 80 becomes 0.8. With scaleFactor 2.0, the 464.8-minute Wi-Fi figure gives 464.8 ×
    // 0.8 × 2.0 = 743.68 minutes, shown as 12 hours 23 minutes.
    levelFactor = (float)batteryStatus.getBatteryLevel(1) / (float)100;
    availableTimeText = (TextView)this.findViewById(R.id.available_time);
    call2gDurationText = (TextView)this.findViewById(R.id.call_2g_duration);
    call3gDurationText = (TextView)this.findViewById(R.id.call_3g_duration);
    call2gText = (TextView)this.findViewById(R.id.call_2g);
    call3gText = (TextView)this.findViewById(R.id.call_3g);
    internet3gDurationText = (TextView)this.findViewById(R.id.internet_3g_duration);
    internet3gText = (TextView)this.findViewById(R.id.internet_3g);
    wifiInternetDurationText = (TextView)this.findViewById(R.id.wifi_internet_duration);
    wifiInternetText = (TextView)this.findViewById(R.id.wifi_internet);
    playMovieDurationText = (TextView)this.findViewById(R.id.play_movie_duration);
    playMusicDurationText = (TextView)this.findViewById(R.id.play_music_duration);
    bluetoothDurationText = (TextView)this.findViewById(R.id.bluetooth_duration);
    bluetoothText = (TextView)this.findViewById(R.id.bluetooth);
    gpsDurationText = (TextView)this.findViewById(R.id.gps_duration);
    gpsText = (TextView)this.findViewById(R.id.gps);
    game3dDurationText = (TextView)this.findViewById(R.id.game_3d_duration);
    game2dDurationText = (TextView)this.findViewById(R.id.game_2d_duration);
    readingDurationText = (TextView)this.findViewById(R.id.reading_duration);
    internetMovieDurationText = (TextView)this.findViewById(R.id.internet_movie_duration);
    internetMovieText = (TextView)this.findViewById(R.id.internet_movie);
    takePhotosDurationText = (TextView)this.findViewById(R.id.take_photos_duration);
    voiceDurationText = (TextView)this.findViewById(R.id.voice_duration);
    voiceText = (TextView)this.findViewById(R.id.voice);
    recordVideoDurationText = (TextView)this.findViewById(R.id.record_video_duration);
    // Only the duration strings get this color, through HTML markup; label colors are set
    // separately with setTextColor.
    com.drarivik.kbatterydoctor.util.HtmlColor textColor=com.drarivik.kbatterydoctor.util.HtmlColor.White;
    // The available time is treated as minutes: dividing by 60 and truncating to int gives the
    // hours, and the remainder gives the minutes, so 135 becomes 2 hours 15 minutes. Units come
    // from localized strings with no zero padding.
    availableTimeText.setText(Html.fromHtml(com.drarivik.kbatterydoctor.util.HtmlColorizer.colorize(new StringBuilder(String.valueOf((int)((float) batteryStatus.getBatteryAvailableTime() / (float) 60))).append(getString(R.string.hour)).append((int)((float)batteryStatus.getBatteryAvailableTime() % (float)60)).append(getString(R.string.minute)).toString(), textColor)));
    // Mobile-data state gates the 3G internet row here and, together with Wi-Fi, the internet
    // movie row further down.
    boolean isNetworkAvailable=com.drarivik.kbatterydoctor.util.SystemInfo.isMobileConnected(this);
    if (isNetworkAvailable)
    {// change the internet3g duration and internet3g text to white ,if the internet3g is open .
      // Every row follows this pattern: the product is truncated to int before the integer
      // division by 60 for hours, while minutes are the untruncated product modulo 60, truncated
      // afterwards. So 274.6 at full level and factor 1.0 gives 4 hours 34 minutes.
      internet3gDurationText.setText(Html.fromHtml(com.drarivik.kbatterydoctor.util.HtmlColorizer.colorize(new StringBuilder(String.valueOf((int)(274.6F * this.levelFactor * this.scaleFactor) / 60)).append(getString(R.string.hour)).append((int)(274.6F * this.levelFactor * this.scaleFactor % 60.0F)).append(getString(R.string.minute)).toString(), textColor)));
      // -1 is opaque white as a color int; this colors the label, while the duration already gets
      // white from its markup.
      internet3gText.setTextColor(-1);
    }else{
      internet3gDurationText.setText(R.string.function_closed);
      // -7829368 is 0xFF888888, the value of Color.GRAY; the closed text carries no markup, so the
      // duration needs its own setTextColor.
      internet3gDurationText.setTextColor(-7829368);
      internet3gText.setTextColor(-7829368);
    }
    // Kept in a local because the internet movie row reuses it.
    boolean isWifiInternetEnable=com.drarivik.kbatterydoctor.util.DeviceUtils.isWifiEnabled(this);
    if (isWifiInternetEnable)
    {// change the textView text to white ,if the wifi internet is enabled .
      wifiInternetDurationText.setText(Html.fromHtml(com.drarivik.kbatterydoctor.util.HtmlColorizer.colorize(new StringBuilder(String.valueOf((int)(464.8F * this.levelFactor * this.scaleFactor) / 60)).append(getString(R.string.hour)).append((int)(464.8F * this.levelFactor * this.scaleFactor % 60.0F)).append(getString(R.string.minute)).toString(), textColor)));
      wifiInternetText.setTextColor(-1);
    }else{
      wifiInternetDurationText.setText(R.string.function_closed);
      wifiInternetDurationText.setTextColor(-7829368);
      wifiInternetText.setTextColor(-7829368);
    }
    // change the text color to white .
    playMovieDurationText.setText(Html.fromHtml(com.drarivik.kbatterydoctor.util.HtmlColorizer.colorize(new StringBuilder(String.valueOf((int)(464.8F * this.levelFactor * this.scaleFactor) / 60)).append(getString(R.string.hour)).append((int)(464.8F * this.levelFactor * this.scaleFactor % 60.0F)).append(getString(R.string.minute)).toString(), textColor)));
    playMusicDurationText.setText(Html.fromHtml(com.drarivik.kbatterydoctor.util.HtmlColorizer.colorize(new StringBuilder(String.valueOf((int)(1816.9F * this.levelFactor * this.scaleFactor) / 60)).append(getString(R.string.hour)).append((int)(1816.9F * this.levelFactor * this.scaleFactor % 60.0F)).append(getString(R.string.minute)).toString(), textColor)));
    // Bluetooth and GPS follow the same enabled-or-closed pattern as the network rows.
    boolean isBluetoothEnable=com.drarivik.kbatterydoctor.util.DeviceUtils.isBluetoothEnabled();
    if (isBluetoothEnable){// change the text color to white .
      bluetoothDurationText.setText(Html.fromHtml(com.drarivik.kbatterydoctor.util.HtmlColorizer.colorize(new StringBuilder(String.valueOf((int)(739.4F * this.levelFactor * this.scaleFactor) / 60)).append(getString(R.string.hour)).append((int)(739.4F * this.levelFactor * this.scaleFactor % 60.0F)).append(getString(R.string.minute)).toString(), textColor)));
      bluetoothText.setTextColor(-1);
    }else{
      bluetoothDurationText.setText(R.string.function_closed);
      bluetoothDurationText.setTextColor(-7829368);
      bluetoothText.setTextColor(-7829368);
    }
    boolean isGPSEnable=com.drarivik.kbatterydoctor.util.DeviceUtils.isGpsEnabled(this.getApplicationContext());
    if (isGPSEnable){// change the text to white.
      gpsDurationText.setText(Html.fromHtml(com.drarivik.kbatterydoctor.util.HtmlColorizer.colorize(new StringBuilder(String.valueOf((int)(147.9F * this.levelFactor * this.scaleFactor) / 60)).append(getString(R.string.hour)).append((int)(147.9F * this.levelFactor * this.scaleFactor % 60.0F)).append(getString(R.string.minute)).toString(), textColor)));
      gpsText.setTextColor(-1);
    }else{
      gpsDurationText.setText(R.string.function_closed);
      gpsDurationText.setTextColor(-7829368);
      gpsText.setTextColor(-7829368);
    }
    // change the text color to white .
    game3dDurationText.setText(Html.fromHtml(com.drarivik.kbatterydoctor.util.HtmlColorizer.colorize(new StringBuilder(String.valueOf((int)(232.4F * this.levelFactor * this.scaleFactor) / 60)).append(getString(R.string.hour)).append((int)(232.4F * this.levelFactor * this.scaleFactor % 60.0F)).append(getString(R.string.minute)).toString(), textColor)));
    game2dDurationText.setText(Html.fromHtml(com.drarivik.kbatterydoctor.util.HtmlColorizer.colorize(new StringBuilder(String.valueOf((int)(295.8F * this.levelFactor * this.scaleFactor) / 60)).append(getString(R.string.hour)).append((int)(295.8F * this.levelFactor * this.scaleFactor % 60.0F)).append(getString(R.string.minute)).toString(), textColor)));
    readingDurationText.setText(Html.fromHtml(com.drarivik.kbatterydoctor.util.HtmlColorizer.colorize(new StringBuilder(String.valueOf((int)(739.4F * this.levelFactor * this.scaleFactor) / 60)).append(getString(R.string.hour)).append((int)(739.4F * this.levelFactor * this.scaleFactor % 60.0F)).append(getString(R.string.minute)).toString(), textColor)));
    // This row closes only when both mobile data and Wi-Fi are off; either one alone keeps it
    // enabled.
    if (isWifiInternetEnable || isNetworkAvailable){// change the text to white.
      internetMovieDurationText.setText(Html.fromHtml(com.drarivik.kbatterydoctor.util.HtmlColorizer.colorize(new StringBuilder(String.valueOf((int)(359.2F * this.levelFactor * this.scaleFactor) / 60)).append(getString(R.string.hour)).append((int)(359.2F * this.levelFactor * this.scaleFactor % 60.0F)).append(getString(R.string.minute)).toString(), textColor)));
      internetMovieText.setTextColor(-1);
    }else{
      internetMovieDurationText.setText(R.string.function_closed);
      internetMovieDurationText.setTextColor(-7829368);
      internetMovieText.setTextColor(-7829368);
    }
    // Airplane mode closes three rows together: the 2G call, 3G call and voice rows.
    if (!com.drarivik.kbatterydoctor.util.DeviceUtils.isAirplaneModeOn(this.getContentResolver()))
    {// change the text to white.
      call2gDurationText.setText(Html.fromHtml(com.drarivik.kbatterydoctor.util.HtmlColorizer.colorize(new StringBuilder(String.valueOf((int)(507.0F * this.levelFactor * this.scaleFactor) / 60)).append(getString(R.string.hour)).append((int)(507.0F * this.levelFactor * this.scaleFactor % 60.0F)).append(getString(R.string.minute)).toString(), textColor)));
      call3gDurationText.setText(Html.fromHtml(com.drarivik.kbatterydoctor.util.HtmlColorizer.colorize(new StringBuilder(String.valueOf((int)(443.7F * this.levelFactor * this.scaleFactor) / 60)).append(getString(R.string.hour)).append((int)(443.7F * this.levelFactor * this.scaleFactor % 60.0F)).append(getString(R.string.minute)).toString(), textColor)));
      voiceDurationText.setText(Html.fromHtml(com.drarivik.kbatterydoctor.util.HtmlColorizer.colorize(new StringBuilder(String.valueOf((int)(633.9F * this.levelFactor * this.scaleFactor) / 60)).append(getString(R.string.hour)).append((int)(633.9F * this.levelFactor * this.scaleFactor % 60.0F)).append(getString(R.string.minute)).toString(), textColor)));
      call2gText.setTextColor(-1);
      call3gText.setTextColor(-1);
      voiceText.setTextColor(-1);
    }else{// change the text of three text color to gray if air plane mode is open.
      call2gDurationText.setText(R.string.function_closed);
      call2gDurationText.setTextColor(-7829368);
      call2gText.setTextColor(-7829368);
      call3gDurationText.setText(R.string.function_closed);
      call3gDurationText.setTextColor(-7829368);
      call3gText.setTextColor(-7829368);
      voiceDurationText.setText(R.string.function_closed);
      voiceDurationText.setTextColor(-7829368);
      voiceText.setTextColor(-7829368);
    }
    // change the text color to white .
    takePhotosDurationText.setText(Html.fromHtml(com.drarivik.kbatterydoctor.util.HtmlColorizer.colorize(new StringBuilder(String.valueOf((int)(190.1F * this.levelFactor * this.scaleFactor) / 60)).append(getString(R.string.hour)).append((int)(190.1F * this.levelFactor * this.scaleFactor % 60.0F)).append(getString(R.string.minute)).toString(), textColor)));
    recordVideoDurationText.setText(Html.fromHtml(com.drarivik.kbatterydoctor.util.HtmlColorizer.colorize(new StringBuilder(String.valueOf((int)(147.9F * this.levelFactor * this.scaleFactor) / 60)).append(getString(R.string.hour)).append((int)(147.9F * this.levelFactor * this.scaleFactor % 60.0F)).append(getString(R.string.minute)).toString(), textColor)));
  }
}
