package com.dravevia;

/** 
 * 	Automatically generated file. DO NOT MODIFY
 */
public final class Manifest { 
	public static final class permission { 
		/**
		 * Permission string declared by the app package; code that sends or receives
		 * cloud-to-device messages refers to it by this name.
		 */
		public final static String C2D_MESSAGE="com.dravevia.permission.C2D_MESSAGE";
	}
}
