/*
 * Serializable record of one image, so lists of them can travel in intent extras between the
 * picker, the grid adapters and the viewer.
 */
package com.mn.dameinong.widget.photopicker;

import java.io.Serializable;

/**
 * 一张待上传的图片
 */
public class ImageItem implements Serializable {
	private static final long serialVersionUID = 1L;
	// 图库中的图片id
	public String imageId;
	// 缩略图路径
	public String thumbnailPath;
	// 原图路径
	public String sourcePath;
	// 是否已选中
	public boolean isSelected = false;
}
