/*
 * Base addresses: URL for API calls, and PIC_URL, which displayImage prefixes to image paths.
 */
package com.mn.dameinong;

public class HttpConfig {
	public static final String URL = "http://www.farm-mall.example:8080/axiom-mobile/";
	public static final String PIC_URL= "http://www.farm-mall.example:8080";
}
