/*
 * Holds the folder path and file-name prefix for finance-service images.
 */
package com.mn.dameinong.financeservice;

public class FinanceServiceConstant {
	/** 图片存储路径 */
	public static final String FSIMAGEPATH = "/dameinong/fs/";

	public static final String FSIMAGEPREFIX = "fs_";

}
