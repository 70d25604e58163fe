package com.drarivik.kbatterydoctor.service;

import android.content.Context;
import android.content.Intent;

public final class ServiceStarter
{
  /**
   * Starts both services. Each intent carries the isAutoStartup extra, and its value is the same
   * string as the key.
   */
  public static void startServices(Context paramContext)
  {
    Intent localIntent = new Intent(paramContext, KBatteryDoctorService.class);
    localIntent.putExtra("isAutoStartup", "isAutoStartup");
    paramContext.startService(localIntent);
    Intent localIntent2 = new Intent(paramContext, BatteryOptService.class);
    localIntent2.putExtra("isAutoStartup", "isAutoStartup");
    paramContext.startService(localIntent2);
  }
}
