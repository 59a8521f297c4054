/*
 * Int codes for alert categories. CURRENT_TYPE is a mutable static holding the selected code and
 * starts at INIT.
 */
package com.telvarix.radaralert.utils;

public class AlertType {

	public static final int TOATE = 0;
	public static final int RADAR = 1;
	public static final int CONTROL = 2;
	public static final int ALTELE = 3;
	public static final int INIT = 4;

	public static int CURRENT_TYPE = INIT;

}
