/*
 * Caches one recommendation cell's icon and title views, stored as the cell's tag.
 */
package com.drarivik.kbatterydoctor.tools;

import android.widget.ImageView;
import android.widget.TextView;

final class RecommendItemHolder
{
  ImageView icon;
  TextView title;
}
