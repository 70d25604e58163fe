/*
 * Feeds ToolItem entries to the built-in tools grid, caching each inflated cell's views in a
 * ToolItemHolder tag so recycled cells skip findViewById. setItems must be called first, because
 * getCount and getView use the list and the inflater it sets.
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

final class ToolItemAdapter extends BaseAdapter
{
  private LayoutInflater inflater;
  private List items;
  final ToolsActivity activity;

  ToolItemAdapter(ToolsActivity paramToolsActivity)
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
   * Inflating with no parent means the layout root's own layout parameters are not applied when
   * the cell is created.
   */
  public final View getView(int paramInt, View paramView, ViewGroup paramViewGroup)
  {
    ToolItemHolder localToolItemHolder;
    if (paramView == null)
    {
      paramView = this.inflater.inflate(R.layout.activity_tools_griditem, null);
      localToolItemHolder = new ToolItemHolder();
      localToolItemHolder.icon = ((ImageView)paramView.findViewById(R.id.grid_itemImage));
      localToolItemHolder.title = ((TextView)paramView.findViewById(R.id.grid_itemText));
      paramView.setTag(localToolItemHolder);
    }
    else
    {
      localToolItemHolder = (ToolItemHolder)paramView.getTag();
    }
    ToolItem localToolItem = (ToolItem)this.items.get(paramInt);
    if (localToolItem != null)
    {
      localToolItemHolder.title.setText(localToolItem.getTitle());
      // The icon goes on the ImageView's background, not its image content as in the
      // recommendation grid.
      localToolItemHolder.icon.setBackgroundResource(localToolItem.getIconRes());
    }
    return paramView;
  }

  public final void setItems(List paramList)
  {
    this.items = paramList;
    this.inflater = ((LayoutInflater)this.activity.getSystemService("layout_inflater"));
  }
}
