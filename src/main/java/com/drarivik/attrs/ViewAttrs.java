/*
 * Holds three fixed int arrays of attribute ids with one, two and five entries, plus an empty
 * constructor.
 */
package com.drarivik.attrs;

public final class ViewAttrs
{

  public static final int[] singleAttrIds={
      2130771973
  };
  public static final int[] pairAttrIds={
      2130771974, 2130771975
  };
  public static final int[] groupAttrIds={
      2130771968, 2130771969, 2130771970, 2130771971, 2130771972
  };
  public ViewAttrs()
  {
  }
}
