/*
 * Click listener that opens a fixed web address through an ACTION_VIEW intent, which the system
 * routes to a browser or another matching app.
 */
package com.drarivik.kbatterydoctor;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

final class BuyClickListener implements View.OnClickListener {
	final LicStatusActivity activity;

	BuyClickListener(LicStatusActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		Uri uri = Uri
				.parse("https://pay.shop.example/shopping/products/list.php?category_id=19");
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		// With no app able to handle the intent, startActivity throws ActivityNotFoundException.
		activity.startActivity(intent);
	}
}
