/*
 * Opens the tapped recommendation's URL with a VIEW intent after logging a click keyed by its
 * 1-based position, reading items from the activity's recommendItems list rather than from the
 * adapter.
 */
package com.drarivik.kbatterydoctor.tools;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;

import com.drarivik.kbatterydoctor.stat.StatReporter;

final class RecommendItemClickListener
  implements AdapterView.OnItemClickListener
{
  final ToolsActivity activity;

  RecommendItemClickListener(ToolsActivity paramToolsActivity)
  {
    this.activity = paramToolsActivity;
  }

  public final void onItemClick(AdapterView paramAdapterView, View paramView, int paramInt, long paramLong)
  {
    if (((RecommendItem)this.activity.recommendItems.get(paramInt)).getUrl() == null)
      return;
    // Position 0 is reported as POSITION_1_CLICK; an item without a URL is neither logged nor
    // opened.
    StatReporter.getInstance(this.activity).reportClick("POSITION_" + (paramInt + 1) + "_CLICK");
    Uri localUri = Uri.parse(((RecommendItem)this.activity.recommendItems.get(paramInt)).getUrl());
    Intent localIntent = new Intent("android.intent.action.VIEW", localUri);
    this.activity.startActivity(localIntent);
  }
}
