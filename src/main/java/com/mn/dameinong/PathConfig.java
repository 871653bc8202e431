/*
 * Storage path constants. IMAGE_CACHE names the image loader's disk cache directory.
 */
package com.mn.dameinong;

public class PathConfig {
	public static final String SD_PATH = "/mnt/sdcard/dnm";
	public static final String ERROR_PRINT = "/dnm/error/";

	public static final String IMAGE_CACHE = "image/Cache";
}
