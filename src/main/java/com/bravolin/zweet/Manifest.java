/*
 * Holds the app's custom permission names as string constants, grouped in a nested permission
 * class.
 */
package com.bravolin.zweet;

@SuppressWarnings("unused")
public final class Manifest {
	public static final class permission {
		public static final String C2D_MESSAGE = "com.bravolin.zweet.app.permission.C2D_MESSAGE";
		public static final String MAPS_RECEIVE = "com.bravolin.zweet.app.permission.MAPS_RECEIVE";
	}
}
