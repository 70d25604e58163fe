/*
 * Maps a tap in the tools grid by position: 0 opens settings, 1 the guide, 2 battery maintenance,
 * and 3 logs a click and asks the parent tab activity to check for updates; other positions do
 * nothing. These positions follow the order in which ToolsActivity adds its tool items.
 */
package com.drarivik.kbatterydoctor.tools;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.drarivik.kbatterydoctor.BatteryMaintenanceActivity;
import com.drarivik.kbatterydoctor.BatteryTabActivity;
import com.drarivik.kbatterydoctor.GuideActivity;
import com.drarivik.kbatterydoctor.MainSettingActivity;
import com.drarivik.kbatterydoctor.util.DeviceUtils;

final class ToolItemClickListener
  implements AdapterView.OnItemClickListener
{
  final ToolsActivity activity;

  ToolItemClickListener(ToolsActivity paramToolsActivity)
  {
    this.activity = paramToolsActivity;
  }

  public final void onItemClick(AdapterView paramAdapterView, View paramView, int paramInt, long paramLong)
  {
    switch (paramInt)
    {
    default:
      return;
    case 0:
      this.activity.startActivity(new Intent(this.activity, MainSettingActivity.class));
      return;
    case 1:
      this.activity.startActivity(new Intent(this.activity, GuideActivity.class));
      return;
    case 2:
      this.activity.startActivity(new Intent(this.activity, BatteryMaintenanceActivity.class));
      return;
    case 3:
    }
    // Case 3 falls through to here; the activity must be hosted in a BatteryTabActivity, or the
    // cast fails.
    DeviceUtils.reportClick(this.activity.getApplicationContext(), "CLICK_SETTING_UPDATE");
    ((BatteryTabActivity)this.activity.getParent()).checkUpdateWithNetwork();
  }
}
