/*
 * Stands in for the framework's preference activity by using a ListActivity.
 * addPreferencesFromResource parses the xml into a PreferenceScreen attached to this activity's
 * PreferenceManager, then shows the screen's direct children as list rows through RowAdapter.
 * Subclasses call it after onCreate, because the manager is created there. Row clicks come back
 * through onListItemClick, and any change in the shared preferences redraws the list until
 * onDestroy unregisters the listener.
 */
package com.drarivik.kbatterydoctor.kpref;

import android.app.ListActivity;
import android.content.SharedPreferences;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Xml;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.drarivik.kbatterydoctor_jp.R;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of settings rows built from a preference xml whose root is a kpref PreferenceScreen.
 * A row click does the row's own work (toggle, list dialog) and then comes to
 * onPreferenceTreeClick.
 */
public class PreferenceActivity extends ListActivity {
	private static final int FIRST_REQUEST_CODE = 100;
	private PreferenceManager preferenceManager;
	private PreferenceScreen preferenceScreen;
	private final RowAdapter adapter = new RowAdapter();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kpref_list_content);
		preferenceManager = new PreferenceManager(this, FIRST_REQUEST_CODE);
	}

	@Override
	protected void onDestroy() {
		if (preferenceScreen != null) {
			preferenceScreen.getSharedPreferences().unregisterOnSharedPreferenceChangeListener(adapter);
		}
		super.onDestroy();
	}

	public void addPreferencesFromResource(int preferencesResId) {
		XmlResourceParser parser = getResources().getXml(preferencesResId);
		try {
			AttributeSet attrs = Xml.asAttributeSet(parser);
			List<android.preference.PreferenceGroup> groups = new ArrayList<android.preference.PreferenceGroup>();
			int type;
			// Walks the tags in document order. groups is a stack whose top entry receives each
			// new row, with the root screen at the bottom.
			while ((type = parser.next()) != XmlPullParser.END_DOCUMENT) {
				if (type == XmlPullParser.END_TAG) {
					// An end tag pops a nested group when its depth equals the stack size. A group
					// opened at depth 2 is pushed as the second entry, so its own end tag, also at
					// depth 2, pops it. Leaf end tags never match, and the root is never popped.
					if (groups.size() > 1 && parser.getDepth() == groups.size()) {
						groups.remove(groups.size() - 1);
					}
					continue;
				}
				if (type != XmlPullParser.START_TAG) {
					continue;
				}
				// The first start tag becomes the root whatever its name, and every later row goes
				// under it.
				if (preferenceScreen == null) {
					preferenceScreen = new PreferenceScreen(this, attrs);
					preferenceScreen.attachToManager(preferenceManager);
					groups.add(preferenceScreen);
					continue;
				}
				String name = parser.getName();
				// Unqualified tag names resolve to framework classes, so this package's rows must
				// be written in the xml with their full class name.
				if (name.indexOf('.') < 0) {
					name = "android.preference." + name;
				}
				// Each row class needs a public (Context, AttributeSet) constructor. Any failure
				// in lookup or creation is wrapped in the RuntimeException below, together with
				// the resource name.
				android.preference.Preference preference = (android.preference.Preference) Class.forName(name)
						.getConstructor(android.content.Context.class, AttributeSet.class).newInstance(this, attrs);
				groups.get(groups.size() - 1).addPreference(preference);
				if (preference instanceof android.preference.PreferenceGroup) {
					groups.add((android.preference.PreferenceGroup) preference);
				}
			}
		} catch (Exception e) {
			throw new RuntimeException("Cannot inflate preferences " + getResources().getResourceName(preferencesResId), e);
		} finally {
			parser.close();
		}
		setListAdapter(adapter);
		preferenceScreen.getSharedPreferences().registerOnSharedPreferenceChangeListener(adapter);
	}

	public PreferenceScreen getPreferenceScreen() {
		return preferenceScreen;
	}

	public android.preference.Preference findPreference(CharSequence key) {
		return preferenceScreen == null ? null : preferenceScreen.findPreference(key);
	}

	/** Told after a row of this package is clicked; true when the click is handled. */
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
		return false;
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// List positions map one to one onto the screen's direct children, the same indexing
		// RowAdapter uses.
		android.preference.Preference preference = preferenceScreen.getPreference(position);
		// the row's own click: a check box toggles, a list shows its dialog
		preference.performClick(null);
		if (preference instanceof Preference) {
			onPreferenceTreeClick(preferenceScreen, (Preference) preference);
		}
	}

	/** The rows of the screen; redrawn whenever a stored value changes. */
	private class RowAdapter extends BaseAdapter implements SharedPreferences.OnSharedPreferenceChangeListener {
		public int getCount() {
			return preferenceScreen == null ? 0 : preferenceScreen.getPreferenceCount();
		}

		public Object getItem(int position) {
			return preferenceScreen.getPreference(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// rows differ in layout, so each is built anew
			return preferenceScreen.getPreference(position).getView(null, parent);
		}

		/**
		 * Any key change redraws every row, even when no row shows that key.
		 */
		public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
			notifyDataSetChanged();
		}
	}
}
