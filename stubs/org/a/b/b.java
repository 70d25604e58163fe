// Stand-in for the obfuscated chart library org.a.* (no registry serves it): a dataset of several
// series. Only what ChargerecordInfoActivity calls.
package org.a.b;

import java.util.ArrayList;

public class b {
	final ArrayList<a_2> series = new ArrayList<a_2>();

	public void a(a_2 s) {
		series.add(s);
	}

	public int getSeriesCount() {
		return series.size();
	}

	public String getTitle(int index) {
		return series.get(index).title;
	}

	public double[] getValues(int index) {
		ArrayList<Double> list = series.get(index).values;
		double[] out = new double[list.size()];
		for (int i = 0; i < out.length; i++) {
			out[i] = list.get(i);
		}
		return out;
	}
}
