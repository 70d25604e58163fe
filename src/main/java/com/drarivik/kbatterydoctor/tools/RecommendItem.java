/*
 * Holds the title, icon resource and download URL for one recommended app in the tools grid; the
 * constructor does not keep the activity argument.
 */
package com.drarivik.kbatterydoctor.tools;

final class RecommendItem
{
  private int iconRes;
  private String title;
  private String url;

  public RecommendItem(ToolsActivity paramToolsActivity, String paramString1, int paramInt, String paramString2)
  {
    this.title = paramString1;
    this.iconRes = paramInt;
    this.url = paramString2;
  }

  public final int getIconRes()
  {
    return this.iconRes;
  }

  public final String getTitle()
  {
    return this.title;
  }

  public final String getUrl()
  {
    return this.url;
  }
}
