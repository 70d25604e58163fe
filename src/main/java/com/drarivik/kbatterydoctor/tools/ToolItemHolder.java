/*
 * Caches one tool cell's icon and title views, kept as the cell's tag.
 */
package com.drarivik.kbatterydoctor.tools;

import android.widget.ImageView;
import android.widget.TextView;

final class ToolItemHolder
{
  ImageView icon;
  TextView title;
}
