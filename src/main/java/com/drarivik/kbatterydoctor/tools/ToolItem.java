/*
 * Title and icon resource for one built-in tool in the tools grid; the constructor does not keep
 * the activity argument.
 */
package com.drarivik.kbatterydoctor.tools;

final class ToolItem
{
  private int iconRes;
  private String title;

  public ToolItem(ToolsActivity paramToolsActivity, String paramString, int paramInt)
  {
    this.title = paramString;
    this.iconRes = paramInt;
  }

  public final int getIconRes()
  {
    return this.iconRes;
  }

  public final String getTitle()
  {
    return this.title;
  }
}
