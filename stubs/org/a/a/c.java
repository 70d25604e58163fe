// Stand-in for the obfuscated chart library org.a.* (no registry serves it): the bar-chart type.
// Only what ChargerecordInfoActivity calls.
package org.a.a;

public enum c {
	/** Bars of several series side by side (the only type the app asks for). */
	DEFAULT
}
