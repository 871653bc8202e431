/*
 * Shrinks images so their longer side is at most 1280 pixels and writes them as JPEG at quality
 * 80, either over the source file or into a new file in the app's thumb folder. decode reads the
 * bounds first and picks a power-of-two sample size, then saveBitmap writes the result. Both
 * public callers recycle the decoded bitmap once it is written.
 */
package com.mn.dameinong.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapHelp {
	/** 压缩后图片的最大边长 */
	private static final int MAX_SIDE = 1280;

	/**
	 * 按最大边长读取图片，不是图片时返回null
	 */
	private static Bitmap decode(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// This first pass fills only the width and height and allocates no pixel memory.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		// Doubles the sample until the scaled longer side fits; for 4000x3000, 4000/1 and
		// 4000/2=2000 are too large, 4000/4=1000 fits, so sample 4 gives about 1000x750.
		while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIDE) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}

	/**
	 * 把图片保存为jpg文件，目录不存在时创建
	 */
	public static boolean saveBitmap(Bitmap bitmap, File file) {
		try {
			// A folder that cannot be created surfaces as the FileOutputStream's IOException,
			// which is reported as false.
			file.getParentFile().mkdirs();
			FileOutputStream out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
			out.close();
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * 压缩图片，覆盖原文件
	 */
	public static void zipImage(String path) {
		Bitmap bitmap = decode(path);
		if (bitmap != null) {
			// Writes over the same file it was read from, so the full-size original is gone
			// afterwards.
			saveBitmap(bitmap, new File(path));
			bitmap.recycle();
		}
	}

	/**
	 * 把压缩后的图片另存一份，返回新文件的路径（不是图片时返回原路径）
	 */
	public static String saveToSDCard(String srcPath, Context context) {
		Bitmap bitmap = decode(srcPath);
		if (bitmap == null) {
			return srcPath;
		}
		File dir = context.getExternalFilesDir("thumb");
		if (dir == null) {
			dir = new File(context.getFilesDir(), "thumb");
		}
		try {
			// 每次一个新文件名，连续上传多张时不会互相覆盖
			dir.mkdirs();
			File file = File.createTempFile("thumb_", ".jpg", dir);
			// On a failed write the caller gets the source path back, so it always receives a path
			// it can upload.
			return saveBitmap(bitmap, file) ? file.getPath() : srcPath;
		} catch (IOException e) {
			e.printStackTrace();
			return srcPath;
		} finally {
			// Runs on every exit from the try, including after a new path has been returned.
			bitmap.recycle();
		}
	}
}
