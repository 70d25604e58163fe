/*
 * Builds the tools screen from two fixed four-item lists, built-in tools and recommended apps,
 * each bound to its own grid through an adapter and a click listener. It starts
 * LoadProductInfoTask to fill the key status text in the background. When the stored running
 * status is trial_valid, the status title shows the trial label and tapping the status text opens
 * the license screen; otherwise that text is not clickable.
 */
package com.drarivik.kbatterydoctor.tools;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.GridView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.drarivik.kbatterydoctor.util.PreferenceStore;
import com.drarivik.kbatterydoctor_jp.R;

import java.util.ArrayList;
import java.util.List;

public class ToolsActivity extends Activity
{
  private final String dictionaryUrl = "http://download.vendor.example/apps/dictionary/download.php";
  /**
   * The index constants match the positions that addToolsItem gives each tool and that
   * ToolItemClickListener switches on: settings 0, guide 1, battery 2, update 3.
   */
  private final int guideIndex = 1;
  private final String cloudDriveUrl = "http://download.vendor.example/apps/drive/download.php";
  private final String securityUrl = "http://download.vendor.example/apps/security/download.php";
  /**
   * Written by LoadProductInfoTask on a background thread and read on the UI thread once that work
   * finishes.
   */
  String productInfo;
  /**
   * RecommendItemClickListener reads this list by grid position, so its order must match what the
   * adapter shows.
   */
  List recommendItems;
  private GridView recommendGrid;
  private ScrollView scrollLayout;
  private final int settingsIndex = 0;
  private TextView titleText;
  TextView timeContent;
  private List toolItems;
  private GridView originalGrid;
  private final int batteryIndex = 2;
  private final String officeUrl = "http://download.vendor.example/apps/office/download.php";
  private final int updateIndex = 3;

  /**
   * List order fixes each recommendation's grid position and so its POSITION_n click statistic
   * key.
   */
  private void addRecommendItem()
  {
    this.recommendItems = new ArrayList();
    this.recommendItems.add(new RecommendItem(this, getString(R.string.tools_recommend_local_mguard), R.drawable.tools_recommend_local_mguard, "http://download.vendor.example/apps/security/download.php"));
    this.recommendItems.add(new RecommendItem(this, getString(R.string.tools_recommend_local_ciba), R.drawable.tools_recommend_local_ciba, "http://download.vendor.example/apps/dictionary/download.php"));
    this.recommendItems.add(new RecommendItem(this, getString(R.string.tools_recommend_local_kuaipan), R.drawable.tools_recommend_local_kuaipan, "http://download.vendor.example/apps/drive/download.php"));
    this.recommendItems.add(new RecommendItem(this, getString(R.string.tools_recommend_local_wps), R.drawable.tools_recommend_local_wps, "http://download.vendor.example/apps/office/download.php"));
  }

  /**
   * The order here must stay settings, guide, battery, update, since ToolItemClickListener opens
   * screens by position.
   */
  private void addToolsItem()
  {
    this.toolItems = new ArrayList();
    this.toolItems.add(new ToolItem(this, getString(R.string.tools_software_settings), R.drawable.tools_settings_selector));
    this.toolItems.add(new ToolItem(this, getString(R.string.tools_beginner_guide), R.drawable.tools_guide_selector));
    this.toolItems.add(new ToolItem(this, getString(R.string.tools_battery_protect), R.drawable.tools_battery_selector));
    this.toolItems.add(new ToolItem(this, getString(R.string.tools_check_update), R.drawable.tools_update_selector));
  }

  protected void onCreate(Bundle paramBundle)
  {
    super.onCreate(paramBundle);
    // Both lists are filled before the adapters below receive them.
    addToolsItem();
    addRecommendItem();
    setContentView(R.layout.activity_tools);
    this.scrollLayout = ((ScrollView)findViewById(R.id.Tools_scroll_layout));
    this.titleText = ((TextView)findViewById(R.id.custom_title_txt));
    this.titleText.setText(R.string.tools_title);
    // Hides the two title-bar shortcuts on this screen.
    findViewById(R.id.goto_battery_info).setVisibility(View.GONE);
    findViewById(R.id.goto_battery_setting).setVisibility(View.GONE);
    this.originalGrid = ((GridView)findViewById(R.id.tools_original));
    this.recommendGrid = ((GridView)findViewById(R.id.tools_software_recommend));
    // A fully transparent ColorDrawable removes the grids' tap highlight.
    this.originalGrid.setSelector(new ColorDrawable(0));
    this.recommendGrid.setSelector(new ColorDrawable(0));
    this.scrollLayout.scrollTo(0, 0);
    ToolItemAdapter localToolItemAdapter = new ToolItemAdapter(this);
    localToolItemAdapter.setItems(this.toolItems);
    this.originalGrid.setAdapter(localToolItemAdapter);
    this.originalGrid.setOnItemClickListener(new ToolItemClickListener(this));
    RecommendItemAdapter localRecommendItemAdapter = new RecommendItemAdapter(this);
    localRecommendItemAdapter.setItems(this.recommendItems);
    this.recommendGrid.setAdapter(localRecommendItemAdapter);
    this.recommendGrid.setOnItemClickListener(new RecommendItemClickListener(this));
    // timeContent must be set before the task starts, because its onPostExecute writes into it.
    this.timeContent = ((TextView)findViewById(R.id.tools_time_content));
    // doInBackground ignores the three null arguments.
    new LoadProductInfoTask(this).execute(new Void[] { null, null, null });
    // Same view as timeContent, looked up again by its id.
    TextView localTextView = (TextView)findViewById(R.id.tools_time_content);
    if (TextUtils.equals(PreferenceStore.getInstance(getApplicationContext()).getRunningStatus(), "trial_valid"))
    {
      ((TextView)findViewById(R.id.tools_time_title)).setText(R.string.tools_key_title_trial);
      localTextView.setOnClickListener(new ToolsLicenseClickListener(this));
      return;
    }
    localTextView.setClickable(false);
  }
}
