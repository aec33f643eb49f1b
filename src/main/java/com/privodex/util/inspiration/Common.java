/*
 * Static settings shared by the inspiration screen. Manager's constructor fills them from the
 * launch intent's extras, so each new Manager overwrites the values every reader sees.
 */
package com.privodex.util.inspiration;

public class Common {
	
	public static String instagramUserName;
	public static String instagramTagName;
	
	public static String cacheFolderName;
	
	public static String inspirationTitle;
	
	public static int topShadowDrawable;
	public static int bottomShadowDrawable;
	public static int closeArrowDrawable;
	
	public static String errorTitle;
	public static String errorMessage;
	public static String dialogOK;
	
	public static boolean isTablet;
	
}
