/*
 * Holds the icon, title, checkbox and package name of one whitelist row, so a recycled row and its
 * checkbox tag can find the app it shows.
 */
package com.drarivik.kbatterydoctor;

import android.widget.ImageView;
import android.widget.TextView;

import com.drarivik.kbatterydoctor.ui.DontPressWithParentCheckBox;

/**
 * saving current checkbox item data
 */
final class AppViewHolder{
    final CleanWhiteListActivity activity;
     ImageView icon;
     TextView title;

     DontPressWithParentCheckBox checkBox;
     String packageName;
     
     AppViewHolder(CleanWhiteListActivity activity){
    	 this.activity=activity;
     }
}
