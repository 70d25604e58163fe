/*
 * Shows one row of the power-usage list in detail. onCreate reads everything from the launching
 * intent: the title, the percent, an icon taken from a package or a resource id, and the parallel
 * types/values arrays, which it turns into one text line each through formatValue. Each entry of
 * types is a string resource id. It serves both as the label of the line and as the key
 * formatValue switches on. showInstalledAppDetails is a separate static helper for callers that
 * want the system settings page of a package.
 */
package com.drarivik.kbatterydoctor.powermanager;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.format.DateUtils;
import android.text.format.Formatter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarivik.kbatterydoctor_jp.R;

import java.text.DecimalFormat;

/**
 * Details of one row of the power-usage list: icon, name, share of the total, then one line per
 * usage type sent in the "types"/"values" extras.
 */
public class PowerUsageDetail extends Activity {

    /**
     * What a BatterySipper is charged for. BatterySipper maps these to and from the codes 0..6.
     */
    public enum DrainType {
        IDLE, CELL, PHONE, WIFI, BLUETOOTH, SCREEN, APP
    }

    /**
     * Opens the system's app-details screen for the package.
     */
    public static void showInstalledAppDetails(Activity caller, String packageName) {
        // The package: URI with a null fragment tells the settings screen which app to show. No
        // result is expected back.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", packageName, null));
        caller.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.activity_power_usage_detail);
        Intent intent = getIntent();
        ((TextView) findViewById(R.id.title)).setText(intent.getStringExtra("title"));
        ((TextView) findViewById(R.id.percent)).setText(getString(R.string.percentage_value,
                new DecimalFormat("##0.0").format(intent.getDoubleExtra("percent", 0))));

        ImageView iconView = (ImageView) findViewById(R.id.icon);
        String iconPackage = intent.getStringExtra("iconPackage");
        int iconId = intent.getIntExtra("iconId", 0);
        // The generic app icon is set first, so the view keeps an icon when the package lookup
        // fails or no icon extra is sent.
        iconView.setImageResource(android.R.drawable.sym_def_app_icon);
        if (iconPackage != null) {
            try {
                // A package name wins over iconId. If the package is not installed, the exception
                // is swallowed and the default icon stays.
                iconView.setImageDrawable(getPackageManager().getApplicationIcon(iconPackage));
            } catch (PackageManager.NameNotFoundException e) {
            }
        } else if (iconId > 0) {
            // Only a positive id is used, because getIntExtra returns 0 when iconId is missing.
            iconView.setImageResource(iconId);
        }

        // types and values are parallel arrays: entry i of values belongs to the label resource in
        // types[i].
        int[] types = intent.getIntArrayExtra("types");
        double[] values = intent.getDoubleArrayExtra("values");
        LinearLayout details = (LinearLayout) findViewById(R.id.details);
        for (int i = 0; i < types.length; i++) {
            TextView line = new TextView(this);
            // For example, a data-send type with value 2048 goes through the size formatter, while
            // a duration type with 90000 shows as 01:30.
            line.setText(getString(types[i]) + ": " + formatValue(types[i], values[i]));
            details.addView(line);
        }
    }

    /**
     * Bytes for the data lines, a percent for no-coverage, a duration (values in ms) for the rest.
     */
    private String formatValue(int type, double value) {
        // Byte counts are cast to long, dropping any fraction, before the size formatter picks the
        // unit.
        if (type == R.string.usage_type_data_send || type == R.string.usage_type_data_recv) {
            return Formatter.formatFileSize(this, (long) value);
        } else if (type == R.string.usage_type_no_coverage) {
            // No-coverage values are already percentages, so the ##0.0 pattern only rounds them:
            // 12.34 becomes 12.3.
            return getString(R.string.percentage_value, new DecimalFormat("##0.0").format(value));
        }
        // formatElapsedTime takes seconds, so the millisecond value is divided by 1000 and
        // truncated: 61999 becomes 61 s, shown as 01:01.
        return DateUtils.formatElapsedTime((long) (value / 1000));
    }
}
