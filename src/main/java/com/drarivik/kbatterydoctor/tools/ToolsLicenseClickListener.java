/*
 * Opens LicStatusActivity with an INPUTKEY extra and finishes ToolsActivity so it leaves the back
 * stack; ToolsActivity attaches this listener only while the running status is trial_valid.
 */
package com.drarivik.kbatterydoctor.tools;

import android.content.Intent;
import android.view.View;

import com.drarivik.kbatterydoctor.LicStatusActivity;

final class ToolsLicenseClickListener
  implements View.OnClickListener
{
  final ToolsActivity activity;

  ToolsLicenseClickListener(ToolsActivity paramToolsActivity)
  {
    this.activity = paramToolsActivity;
  }

  public final void onClick(View paramView)
  {
    Intent localIntent = new Intent(this.activity, LicStatusActivity.class);
    localIntent.putExtra("INPUTKEY", "inputkey");
    this.activity.startActivity(localIntent);
    this.activity.finish();
  }
}
