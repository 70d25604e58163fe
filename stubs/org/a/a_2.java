// Stand-in for the obfuscated chart library org.a.* (no registry serves it): the chart factory.
// Only what ChargerecordInfoActivity calls.
package org.a;

import android.content.Context;

public class a_2 {

	/** A bar chart view of the dataset drawn with the renderer; DEFAULT puts the series side by side. */
	public static b_2 a(Context context, org.a.b.b dataset, org.a.c.d renderer, org.a.a.c type) {
		return new b_2(context, dataset, renderer);
	}
}
