/*
 * Builds a MyAlertDialog through a fluent Builder that mirrors AlertDialog.Builder. Each setter
 * only stores its value and returns the builder. Nothing touches a dialog until create, which
 * makes a fresh MyAlertDialog and applies the title, message, list or custom view, the two buttons
 * and cancelability. Calling create twice gives two independent dialogs built from the same
 * settings.
 */
package com.drarivik.kbatterydoctor.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * The app's alert dialog. Its Builder collects the same parts as AlertDialog.Builder and
 * creates a MyAlertDialog from them, so callers can keep the dialog under this type.
 */
public class MyAlertDialog extends AlertDialog {

	public MyAlertDialog(Context context) {
		super(context);
	}

	public static class Builder {
		private final Context context;
		private CharSequence title;
		private CharSequence message;
		private View view;
		private ListAdapter adapter;
		private DialogInterface.OnClickListener adapterListener;
		private CharSequence positiveText;
		private DialogInterface.OnClickListener positiveListener;
		private CharSequence negativeText;
		private DialogInterface.OnClickListener negativeListener;
		/**
		 * Cancelable unless the caller says otherwise, the same default as the platform builder.
		 */
		private boolean cancelable = true;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setTitle(int titleId) {
			// Resource ids are resolved at once with the builder's context, so a later call to the
			// CharSequence overload replaces the text.
			return setTitle(context.getText(titleId));
		}

		public Builder setTitle(CharSequence title) {
			this.title = title;
			return this;
		}

		public Builder setMessage(int messageId) {
			return setMessage(context.getText(messageId));
		}

		public Builder setMessage(CharSequence message) {
			this.message = message;
			return this;
		}

		public Builder setView(View view) {
			this.view = view;
			return this;
		}

		/**
		 * The listener later receives the dialog and the tapped position, as with the platform
		 * builder.
		 */
		public Builder setAdapter(ListAdapter adapter, DialogInterface.OnClickListener listener) {
			this.adapter = adapter;
			this.adapterListener = listener;
			return this;
		}

		public Builder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
			return setPositiveButton(context.getText(textId), listener);
		}

		public Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
			positiveText = text;
			positiveListener = listener;
			return this;
		}

		public Builder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
			return setNegativeButton(context.getText(textId), listener);
		}

		public Builder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
			negativeText = text;
			negativeListener = listener;
			return this;
		}

		public Builder setCancelable(boolean cancelable) {
			this.cancelable = cancelable;
			return this;
		}

		public MyAlertDialog create() {
			// Fields left null are skipped below, so the dialog keeps what the base class shows by
			// default.
			final MyAlertDialog dialog = new MyAlertDialog(context);
			if (title != null) {
				dialog.setTitle(title);
			}
			if (message != null) {
				dialog.setMessage(message);
			}
			// A list adapter takes precedence: if both an adapter and a view were set, the view is
			// ignored.
			if (adapter != null) {
				ListView list = new ListView(context);
				list.setAdapter(adapter);
				list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					// dialog is final so that this anonymous listener can pass it to the callback
					// and dismiss it.
					public void onItemClick(AdapterView<?> parent, View item, int position, long id) {
						if (adapterListener != null) {
							adapterListener.onClick(dialog, position);
						}
						// Dismisses after every item tap, even with no listener, so picking a row
						// always closes the dialog.
						dialog.dismiss();
					}
				});
				dialog.setView(list);
			} else if (view != null) {
				dialog.setView(view);
			}
			if (positiveText != null) {
				// A null listener still gives a working button, because AlertDialog buttons close
				// the dialog after their click.
				dialog.setButton(BUTTON_POSITIVE, positiveText, positiveListener);
			}
			if (negativeText != null) {
				dialog.setButton(BUTTON_NEGATIVE, negativeText, negativeListener);
			}
			dialog.setCancelable(cancelable);
			return dialog;
		}
	}
}
