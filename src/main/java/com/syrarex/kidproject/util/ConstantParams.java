package com.syrarex.kidproject.util;

/**
 * Where the app keeps its files. The three directories are filled in by DemoApplication when the
 * process starts (under the app's external files folder, or its internal one without an SD
 * card); each ends with "/", so callers append a file name directly. Until then they are "".
 */
public class ConstantParams {

	/** Voice clips: recordings made here and those downloaded from the watch, by file name. */
	public static String audioPath = "";

	/** Head pictures of the children, one file per device id. */
	public static String imagePath = "";

	/** Camera shots and crop results while a head picture is being chosen. */
	public static String tempPath = "";

	/** Prefix of a head picture's object name on the server, followed by the device id. */
	public static String imagePrefix = "head_";
}
