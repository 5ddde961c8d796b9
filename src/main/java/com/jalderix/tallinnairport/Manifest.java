package com.jalderix.tallinnairport;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
	public static final class permission {
		/**
		 * Full permission string, prefixed with this app's package name.
		 */
		public static final java.lang.String C2D_MESSAGE = "com.jalderix.tallinnairport.permission.C2D_MESSAGE";
	}
}
