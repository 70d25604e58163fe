/*
 * Feeds RecommendItem entries to the recommendation grid, reusing each recycled cell's
 * RecommendItemHolder so view lookups happen once per inflated cell. setItems must run before the
 * grid asks for data, since it supplies both the list and the inflater that getView uses.
 */
package com.drarivik.kbatterydoctor.tools;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarivik.kbatterydoctor_jp.R;

import java.util.List;

final class RecommendItemAdapter extends BaseAdapter
{
  private LayoutInflater inflater;
  private List items;
  final ToolsActivity activity;

  RecommendItemAdapter(ToolsActivity paramToolsActivity)
  {
    this.activity = paramToolsActivity;
  }

  public final int getCount()
  {
    return this.items.size();
  }

  public final Object getItem(int paramInt)
  {
    return this.items.get(paramInt);
  }

  public final long getItemId(int paramInt)
  {
    return paramInt;
  }

  /**
   * A null convertView gets a fresh cell whose holder is stored as its tag; a recycled one reads
   * that tag back, so only cells made here may be passed in.
   */
  public final View getView(int paramInt, View paramView, ViewGroup paramViewGroup)
  {
    RecommendItemHolder localRecommendItemHolder;
    if (paramView == null)
    {
      paramView = this.inflater.inflate(R.layout.activity_tools_griditem, null);
      localRecommendItemHolder = new RecommendItemHolder();
      localRecommendItemHolder.icon = ((ImageView)paramView.findViewById(R.id.grid_itemImage));
      localRecommendItemHolder.title = ((TextView)paramView.findViewById(R.id.grid_itemText));
      paramView.setTag(localRecommendItemHolder);
    }
    else
    {
      localRecommendItemHolder = (RecommendItemHolder)paramView.getTag();
    }
    RecommendItem localRecommendItem = (RecommendItem)this.items.get(paramInt);
    if (localRecommendItem != null)
    {
      localRecommendItemHolder.title.setText(localRecommendItem.getTitle());
      // The icon is set as the image content, whereas the tool grid sets its icons as a
      // background.
      localRecommendItemHolder.icon.setImageResource(localRecommendItem.getIconRes());
    }
    return paramView;
  }

  public final void setItems(List paramList)
  {
    this.items = paramList;
    this.inflater = ((LayoutInflater)this.activity.getSystemService("layout_inflater"));
  }
}
