// Stand-in for the obfuscated chart library org.a.* (no registry serves it): a category series,
// one value per category. Only what ChargerecordInfoActivity calls.
package org.a.b;

import java.util.ArrayList;

public class a_2 {
	final String title;
	final ArrayList<Double> values = new ArrayList<Double>();

	public a_2(String title) {
		this.title = title;
	}

	/** Adds the value of the next category. */
	public void a(double value) {
		values.add(value);
	}

	/** The values as a series for a dataset; category k is drawn at x = k + 1. */
	public a_2 a() {
		a_2 series = new a_2(title);
		series.values.addAll(values);
		return series;
	}
}
