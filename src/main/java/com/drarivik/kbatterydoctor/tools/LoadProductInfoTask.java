/*
 * Reads the license key status on a background thread into the activity's productInfo field, then
 * on the UI thread shows it in timeContent unless it is null or empty, so the activity must set
 * timeContent before executing the task.
 */
package com.drarivik.kbatterydoctor.tools;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.drarivik.kbatterydoctor.util.LicenseManager;

final class LoadProductInfoTask extends AsyncTask<Void, Void, Void>
{
  final ToolsActivity activity;

  LoadProductInfoTask(ToolsActivity paramToolsActivity)
  {
    this.activity = paramToolsActivity;
  }

  protected final Void doInBackground(Void[] paramArrayOfVoid)
  {
    this.activity.productInfo = LicenseManager.getInstance(this.activity.getApplicationContext()).getKeyStatus();
    return null;
  }

  protected final void onPostExecute(Void paramVoid)
  {
    if (!TextUtils.isEmpty(this.activity.productInfo))
      this.activity.timeContent.setText(this.activity.productInfo);
  }
}
