/*
 * Starts KBatteryDoctorService and then BatteryOptService, each with an isAutoStartup string extra
 * whose value is the same text as its key.
 */
package com.drarivik.kbatterydoctor.service;

import android.content.Context;
import android.content.Intent;

public final class ServiceStarter
{
  public static void startServices(Context paramContext)
  {
    Intent doctorServiceIntent = new Intent(paramContext, KBatteryDoctorService.class);
    doctorServiceIntent.putExtra("isAutoStartup", "isAutoStartup");
    paramContext.startService(doctorServiceIntent);
    Intent optServiceIntent = new Intent(paramContext, BatteryOptService.class);
    optServiceIntent.putExtra("isAutoStartup", "isAutoStartup");
    paramContext.startService(optServiceIntent);
  }
}
